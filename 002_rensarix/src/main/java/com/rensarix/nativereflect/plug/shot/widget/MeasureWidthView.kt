/*
 * Checks whether an overlay window set to MATCH_PARENT actually spans the full screen width. The
 * view is added through the WindowManager given to the constructor, using buildLayoutParams. On
 * the first layout pass it compares its width with ScreenUtil's width, reports the result to
 * plugStateManager.setWidthMatched, and removes itself from that same WindowManager.
 */
package com.rensarix.nativereflect.plug.shot.widget

import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import com.rensarix.nativereflect.MyApplication
import support.base.common.util.ScreenUtil
import support.app.device.display.RotationUtil

class MeasureWidthView : View {
    /**
     * Must be the manager the view was added to, because onGlobalLayout removes the view through
     * it.
     */
    private val windowManager: WindowManager

    constructor(ctx: Context, wm: WindowManager) : super(ctx) {
        windowManager = wm
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Captured at attach time, so the comparison uses the screen width at that moment.
        val screenWidth = ScreenUtil.getWidth()
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Unregistering first makes the check and the removal run only once per attach.
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                 MyApplication.getApplication().plugStateManager?.setWidthMatched( screenWidth == width)
                windowManager.removeView(this@MeasureWidthView)
            }
        })
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        println("onDetachedFromWindow")
    }

    fun buildLayoutParams(): WindowManager.LayoutParams {
        val localLayoutParams = WindowManager.LayoutParams()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            localLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            localLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE
        }

        when (RotationUtil.getInstance().getRotation(MyApplication.getApplication())) {
            90, 270 -> localLayoutParams.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN)
            else -> localLayoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Lets the window extend into a display cutout on the short edges, so the cutout does
            // not keep it from covering the full width.
            localLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        localLayoutParams.gravity = Gravity.CENTER
        localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        // A 1px-high strip is enough to measure width while covering almost nothing;
        // FLAG_NOT_FOCUSABLE keeps it from taking key input.
        localLayoutParams.height = 1
        localLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        localLayoutParams.format = PixelFormat.RGBA_8888
        return localLayoutParams
    }
}
