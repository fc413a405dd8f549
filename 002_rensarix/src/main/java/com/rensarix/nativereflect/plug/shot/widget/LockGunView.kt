/*
 * Shows a 40dp icon as a floating overlay window that the user can drag around the screen, and
 * remembers where it was left. getCurrentLayoutParams builds the window parameters from a position
 * saved as "x_y" in SpUtil. It returns a single LayoutParams instance, which onTouchEvent later
 * moves. Each drag is clamped to the screen, applied through plugStateManager.updateViewLayout and
 * saved again when the finger lifts. Dragging happens only while canMove is true, and every up
 * event clears that flag.
 */
package com.rensarix.nativereflect.plug.shot.widget

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatImageView
import com.android.ex.R
import com.rensarix.nativereflect.MyApplication
import support.base.common.util.ScreenUtil
import support.base.common.util.SpUtil
import support.app.core.util.DimenUtil
import support.app.device.display.RotationUtil
import kotlin.math.abs

class LockGunView(ctx: Context) : AppCompatImageView(ctx) {

    /**
     * Gates dragging in ACTION_MOVE. This class only ever clears it (on each up event), so each
     * drag needs it set true again from outside.
     */
    var canMove = false

    /**
     * touch_down
     */
    var downRawX: Float = 0f
    var downRawY: Float = 0f

    /**
     * Raw screen position of the latest touch event, updated at the start of every onTouchEvent
     * call.
     */
    var rawX: Float = 0f
    var rawY: Float = 0f

    /**
     * Window position minus the finger's down position. Adding the current raw position gives a
     * new window position that keeps the grabbed point under the finger.
     */
    var offsetX: Float = 0f
    var offsetY: Float = 0f


    /**
     * Measured size cached by onMeasure and used to keep the window inside the screen while
     * dragging.
     */
    private var viewHeight = 0
    private var viewWidth = 0
    /**
     * One instance shared by getCurrentLayoutParams and onTouchEvent, so drags update the same
     * object that getCurrentLayoutParams returned.
     */
    private val mBarLayoutParams: WindowManager.LayoutParams by lazy { WindowManager.LayoutParams() }


    /**
     * Minimum travel in pixels from the down point, on either axis, before a move drags the
     * window.
     */
    private val touchSlop = 12

    /**
     * Screen size, read once in init and used as the drag bounds.
     */
    var screenWidth = 0
    var screenHeight = 0

    init {
        setBackgroundResource(R.drawable.ic_unlock)
        screenWidth = ScreenUtil.getWidth()
        screenHeight = ScreenUtil.getHeight()
    }

    fun getCurrentLayoutParams(): WindowManager.LayoutParams {
        // The up handler saves this as "x_y" in whole pixels, e.g. "120_340" gives x=120, y=340.
        // An empty value falls back to 50dp from the top-left corner.
        val content = SpUtil.getInstance().getString("SP_LOCK_POSITION", "")
        var x = DimenUtil.dp2px(50f)
        var y = DimenUtil.dp2px(50f)
        if (!TextUtils.isEmpty(content)) {
            x = content.substring(0, content.indexOf("_")).toInt()
            y = content.substring(content.indexOf("_") + 1).toInt()
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBarLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            mBarLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE
        }
        // In 90 or 270 rotation the overlay asks for sticky immersive fullscreen with the
        // navigation bar hidden; in any other rotation only immersive.
        when (RotationUtil.getInstance().getRotation(MyApplication.getApplication())) {
            90, 270 -> mBarLayoutParams.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN)
            else -> mBarLayoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE
        }
        // LEFT|TOP gravity makes x and y pixel offsets from the top-left corner, matching the raw
        // coordinates used in onTouchEvent.
        mBarLayoutParams.gravity = Gravity.LEFT or Gravity.TOP
        mBarLayoutParams.x = x
        mBarLayoutParams.y = y
        mBarLayoutParams.width = DimenUtil.dp2px(40f)
        mBarLayoutParams.height = DimenUtil.dp2px(40f)
        // Lets touches outside the 40dp window pass to windows behind it.
        mBarLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        mBarLayoutParams.format = PixelFormat.RGBA_8888
        return mBarLayoutParams
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (viewHeight != measuredHeight) {
            viewHeight = measuredHeight
        }
        if (viewWidth != measuredWidth) {
            viewWidth = measuredWidth
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        rawX = event.rawX
        rawY = event.rawY
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> {
                downRawX = event.rawX
                downRawY = event.rawY
                // Example: window x=100 and finger down at rawX=130 give offsetX=-30; a move to
                // rawX=200 then puts the window at x=170.
                offsetX = mBarLayoutParams.x - downRawX
                offsetY = mBarLayoutParams.y - downRawY
            }

            MotionEvent.ACTION_MOVE -> {
                if (canMove) {
                    val dX = downRawX - rawX
                    val dY = downRawY - rawY
                    // Distance is measured from the down point, not the previous move, so moves
                    // that stay within 12px of it on both axes leave the window where it is.
                    if (abs(dX) < touchSlop && abs(dY) < touchSlop) {
                        return super.onTouchEvent(event)
                    }
                    var targetX = (offsetX + rawX).toInt()
                    var targetY = (offsetY + rawY).toInt()
                    // Clamp so the whole view stays on screen: with screenWidth 1080 and viewWidth
                    // 120, targetX 1000 becomes 960 and -15 becomes 0.
                    if (targetX + viewWidth > screenWidth) {
                        targetX = screenWidth - viewWidth
                    } else if (targetX < 0) {
                        targetX = 0
                    }
                    if (targetY + viewHeight > screenHeight) {
                        targetY = screenHeight - viewHeight
                    } else if (targetY < 0) {
                        targetY = 0
                    }
                    mBarLayoutParams.x = targetX
                    mBarLayoutParams.y = targetY
                    // The window has to be re-laid out through plugStateManager for the new x and
                    // y to take effect.
                    MyApplication.getApplication().plugStateManager.updateViewLayout(this, mBarLayoutParams)
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP -> {
                canMove = false
                // Same "x_y" format that getCurrentLayoutParams parses on its next call.
                val content = mBarLayoutParams.x.toString() + "_" + mBarLayoutParams.y
                SpUtil.getInstance().putString("SP_LOCK_POSITION", content)
            }

        }
        return super.onTouchEvent(event)
    }
}
