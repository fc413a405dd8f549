package com.rensarix.nativereflect.plug.shot.widget

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatTextView
import com.android.ex.R
import com.rensarix.nativereflect.MyApplication
import core.support.ui.screen.ScreenUtil
import core.client.main.plug.shot.sight.SightAdjustManager
import core.client.common.device.RotationUtil
import kotlin.math.abs
import kotlin.math.max

class AdjustFrameView : AppCompatTextView {

    // 开始触摸的坐标，移动时候距离需要
    private var downRawX: Float = 0.toFloat()
    private var downRawY: Float = 0.toFloat()
    // 当前触摸的坐标
    private var rawX: Float = 0.toFloat()
    private var rawY: Float = 0.toFloat()
    // 初始位置到手指偏移量
    private var offsetX: Float = 0.toFloat()
    private var offsetY: Float = 0.toFloat()
    // 判断移动距离常量
    private val touchSlop = 2
    // 屏幕尺寸
    private var screenWidth: Int = 0
    private var screenHeight: Int = 0


    constructor(ctx: Context) : super(ctx) {
        setBackgroundResource(R.drawable.shape_sight_adjust_bg_click)
        screenWidth = ScreenUtil.getScreenWidth()
        screenHeight = ScreenUtil.getScreenHeight()
    }

    private val barLayoutParams: WindowManager.LayoutParams by lazy {
        WindowManager.LayoutParams()
    }

    fun buildLayoutParams(sideMargin: Int, rowMargin: Int): WindowManager.LayoutParams {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            barLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            barLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE
        }

        var currentDeviceOrientationAngle =
            RotationUtil.getInstance().getRotationAngle(MyApplication.getApplication())
        if (currentDeviceOrientationAngle == 90 || currentDeviceOrientationAngle == 270) {
            //横向
            barLayoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        } else {
            barLayoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE
        }
        barLayoutParams.gravity = Gravity.TOP or Gravity.START

        barLayoutParams.x = max(ScreenUtil.getScreenHeight(), ScreenUtil.getScreenWidth()) + sideMargin
        barLayoutParams.y = rowMargin
        barLayoutParams.width = width
        barLayoutParams.height = height
        //不影响屏幕点击操作
        barLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        barLayoutParams.format = PixelFormat.RGBA_8888;
        return barLayoutParams
    }

    fun offsetLayoutParams(offsetX: Int, offsetY: Int): WindowManager.LayoutParams {
        barLayoutParams.x += offsetX
        barLayoutParams.y += offsetY
        return barLayoutParams
    }

    fun moveLayoutParams(x: Int, y: Int): WindowManager.LayoutParams {
        barLayoutParams.x = x
        barLayoutParams.y = y
        return barLayoutParams
    }

    private var clicked: Boolean = false
    private var width: Int = 0
    private var height: Int = 0

    fun isClicked(): Boolean {
        return clicked;
    }

    fun setClick(isClicked: Boolean) {
        clicked = isClicked
        if (isClicked) {
            setBackgroundResource(R.drawable.shape_sight_adjust_bg)
        } else {
            setBackgroundResource(R.drawable.shape_sight_adjust_bg_click)
        }
    }

    fun getLp(): WindowManager.LayoutParams {
        return barLayoutParams;
    }


    private var lastHeight: Int = 0
    private var lastWidth: Int = 0
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (lastHeight != measuredHeight) {
            lastHeight = measuredHeight
        }
        if (lastWidth != measuredWidth) {
            lastWidth = measuredWidth;
        }
    }

    private var startX: Int = 0
    private var startY: Int = 0


    override fun onTouchEvent(event: MotionEvent): Boolean {
        rawX = event.rawX
        rawY = event.rawY
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {

                downRawX = event.rawX
                downRawY = event.rawY
                startX = barLayoutParams.x
                startY = barLayoutParams.y
                offsetX = barLayoutParams.x - downRawX
                offsetY = barLayoutParams.y - downRawY

                SightAdjustManager.instance.selectFrame(this)
            }
            MotionEvent.ACTION_MOVE -> {
                val distanceX = downRawX - rawX
                val distanceY = downRawY - rawY
                if (abs(distanceX) >= touchSlop || abs(distanceY) >= touchSlop) {

                    var targetX = (offsetX + rawX).toInt()
                    var targetY = (offsetY + rawY).toInt()
                    // 拖动的时候不能超出屏幕
                    if (targetX + lastWidth > screenWidth) {
                        targetX = screenWidth - lastWidth
                    } else if (targetX < 0) {
                        targetX = 0
                    }
                    if (targetY + lastHeight > screenHeight) {
                        targetY = screenHeight - lastHeight;
                    } else if (targetY < 0) {
                        targetY = 0;
                    }
                    barLayoutParams.x = targetX;
                    barLayoutParams.y = targetY;
                    MyApplication.getApplication().plugManager.updateViewLayout(this, barLayoutParams)
                }
            }
            MotionEvent.ACTION_UP -> {

                SightAdjustManager.instance.onFrameDragged(barLayoutParams.x - startX, barLayoutParams.y - startY)
            }
        }
        return false
    }

    fun setPosition(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    fun setHighlighted(highlighted: Boolean) {
        this.clicked = highlighted;
        if (clicked) {
            setBackgroundResource(R.drawable.shape_sight_adjust_bg);
        } else {
            setBackgroundResource(R.drawable.shape_sight_adjust_bg_click)
        }
    }
}
