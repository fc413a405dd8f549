/*
 * Floating prompt with two buttons, shown as an overlay window in the middle of the screen. The
 * constructor inflates layout_recover_tip into this layout and wires its buttons to ShotHelper:
 * confirm calls reset and then dismiss, while cancel only calls dismiss. getCurrentLayoutParams
 * sizes the window relative to the screen width.
 */
package com.rensarix.nativereflect.plug.shot.widget

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import com.android.ex.R
import com.rensarix.nativereflect.MyApplication
import support.base.common.util.ScreenUtil
import support.app.device.display.RotationUtil
import support.app.core.plug.shot.control.ShotHelper

class RecoverTipView(ctx: Context) : RelativeLayout(ctx) {
    /**
     * Created lazily once; every getCurrentLayoutParams call updates and returns this same object.
     */
    private val mBarLayoutParams: WindowManager.LayoutParams by lazy { WindowManager.LayoutParams() }

    init {
        val view = inflate(ctx, R.layout.layout_recover_tip, this)
        bindButtons(view)
    }

    fun bindButtons(root: View) {
        root.findViewById<TextView>(R.id.tv_recover_sure).setOnClickListener {
            ShotHelper.instance.reset()
            ShotHelper.instance.dismiss()
        }

        root.findViewById<TextView>(R.id.tv_recover_cancel).setOnClickListener {
            ShotHelper.instance.dismiss()
        }
    }


    fun getCurrentLayoutParams(): WindowManager.LayoutParams {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBarLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            mBarLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE
        }
        when (RotationUtil.getInstance().getRotation(MyApplication.getApplication())) {
            90, 270 -> mBarLayoutParams.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN)
            else -> mBarLayoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE
        }
        mBarLayoutParams.gravity = Gravity.CENTER
        val width = ScreenUtil.getWidth() / 4
        // Width is a quarter of the screen, and height keeps a 16:9 ratio using integer division:
        // a 1080px screen gives 270 x 151.
        val height = width * 9 / 16
        mBarLayoutParams.width = width
        mBarLayoutParams.height = height
        mBarLayoutParams.format = PixelFormat.RGBA_8888
        // Touches outside the window still reach windows behind it.
        mBarLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        return mBarLayoutParams
    }
}
