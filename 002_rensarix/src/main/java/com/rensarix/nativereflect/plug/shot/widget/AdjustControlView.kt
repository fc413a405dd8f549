package com.rensarix.nativereflect.plug.shot.widget

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.android.ex.R
import com.rensarix.nativereflect.MyApplication
import core.client.main.plug.shot.sight.SightAdjustManager
import core.client.main.util.DimenUtil
import core.client.common.device.RotationUtil

class AdjustControlView : RelativeLayout, View.OnClickListener {
    override fun onClick(v: View) {


        when (v.id) {
            R.id.fl_left_arrow -> SightAdjustManager.instance.moveSelectedFrame(-1, 0)
            R.id.fl_right_arrow -> SightAdjustManager.instance.moveSelectedFrame(1, 0)
            R.id.fl_top_arrow -> SightAdjustManager.instance.moveSelectedFrame(0, -1)
            R.id.fl_bottom_arrow -> SightAdjustManager.instance.moveSelectedFrame(0, 1)
            R.id.tv_save -> SightAdjustManager.instance.save()
            R.id.tv_close -> SightAdjustManager.instance.close()
            R.id.tv_recover -> SightAdjustManager.instance.recover()
        }
    }


    lateinit var saveView: TextView
    lateinit var closeView: TextView
    lateinit var recoverView: TextView

    lateinit var leftArrowView: FrameLayout
    lateinit var rightArrowView: FrameLayout
    lateinit var topArrowView: FrameLayout
    lateinit var bottomArrowView: FrameLayout

    lateinit var oneSightView: TextView
    lateinit var twoSightView: TextView


    constructor(ctx: Context) : super(ctx) {
        val view = View.inflate(ctx, R.layout.layout_adjust_control, this)
        saveView = view.findViewById(R.id.tv_save)
        closeView = view.findViewById(R.id.tv_close)
        recoverView = view.findViewById(R.id.tv_recover)
        leftArrowView = view.findViewById(R.id.fl_left_arrow)
        rightArrowView = view.findViewById(R.id.fl_right_arrow)
        topArrowView = view.findViewById(R.id.fl_top_arrow)
        bottomArrowView = view.findViewById(R.id.fl_bottom_arrow)
        oneSightView = view.findViewById(R.id.tv_firearms_one_sight)
        twoSightView = view.findViewById(R.id.tv_firearms_two_sight)
        bindClickListeners()
    }

    private fun bindClickListeners() {
        leftArrowView.setOnClickListener(this)
        rightArrowView.setOnClickListener(this)
        topArrowView.setOnClickListener(this)
        bottomArrowView.setOnClickListener(this)
        saveView.setOnClickListener(this)
        closeView.setOnClickListener(this)
        recoverView.setOnClickListener(this)
    }


    fun getCurrentLayoutParams(): WindowManager.LayoutParams {
        val layoutParams = WindowManager.LayoutParams()


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE

        }
        var currentDeviceOrientationAngle = RotationUtil.getInstance().getRotationAngle(MyApplication.getApplication())
        if (currentDeviceOrientationAngle == 90 || currentDeviceOrientationAngle == 270) {
            //横向
            layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        } else {
            layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE
        }
        layoutParams.gravity = Gravity.LEFT

        layoutParams.x = DimenUtil.dpToPxInt(100f)

        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        //不影响屏幕点击操作
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.format = PixelFormat.RGBA_8888;
        return layoutParams
    }

    fun updateSightText(iSight: Int, iSecondSight: Int) {
        oneSightView.text = resources?.getString(getSightTextRes(iSight))
        twoSightView.text = resources?.getString(getSightTextRes(iSecondSight))
    }

    /**
     * 获取瞄具对应的中文名
     * @param iSight 瞄具的索引
     * @return 瞄具的字符串资源id
     */
    private fun getSightTextRes(iSight: Int): Int {
        when (iSight) {
            -1 -> return R.string.sight_no
            0 -> return R.string.red_dot_sight
            1 -> return R.string.double_sight
            2 -> return R.string.three_sight
            3 -> return R.string.four_sight
            4 -> return R.string.six_sight
            5 -> return R.string.eight_sight
        }
        return R.string.sight_no
    }
}
