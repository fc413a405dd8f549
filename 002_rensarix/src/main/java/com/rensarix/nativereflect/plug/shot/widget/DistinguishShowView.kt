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
import core.client.common.device.RotationUtil

class DistinguishShowView : RelativeLayout {

    lateinit var gunNameView: TextView
    lateinit var squatView: TextView
    lateinit var shotView: TextView
    lateinit var lieView: TextView
    lateinit var pressView: TextView
    private var squatting: Boolean = false
    private var lying: Boolean = false
    private var gunName: String? = null
    private var defaultText: String? = null
    private var mainColor: Int = 0
    private var normalColor: Int = 0

    constructor(context: Context) : super(context) {
        val view = View.inflate(context, R.layout.layout_distinguish_show, this)
        gunName = ""
        defaultText = this.resources.getString(R.string.open_mirror)
        mainColor = this.resources.getColor(R.color.colorMain)
        normalColor = this.resources.getColor(R.color.distinguish_txt)
        gunNameView = view.findViewById(R.id.tv_gun_name)
        squatView = view.findViewById(R.id.tv_squat)
        shotView = view.findViewById(R.id.tv_shot)
        lieView = view.findViewById(R.id.tv_lie)
        pressView = view.findViewById(R.id.tv_press)


    }

    fun createLayoutParams(top: Int): WindowManager.LayoutParams {

        val wmParams = WindowManager.LayoutParams()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            wmParams.type = WindowManager.LayoutParams.TYPE_PHONE

        }

        var currentDeviceOrientationAngle = RotationUtil.getInstance().getRotationAngle(MyApplication.getApplication())
        if (currentDeviceOrientationAngle == 90 || currentDeviceOrientationAngle == 270) {
            //横向
            wmParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        } else {
            wmParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE
        }
        wmParams.gravity = Gravity.BOTTOM or Gravity.START
        wmParams.x = top
        //设置悬浮窗口长宽数据
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        wmParams.format = PixelFormat.RGBA_8888;
        return wmParams

    }
    @Synchronized
    fun updateState(gunName: String, isValidShot: Boolean, isSquat: Boolean, islie: Boolean, iRecoil: Int, ilevel: Int) {
        post ({
            if (gunName != this.gunName) {
                this.gunName = gunName
                gunNameView!!.text = gunName
            }


            if (isValidShot) {
                shotView!!.text = defaultText!! + getStateText(ilevel)
                shotView!!.setTextColor(mainColor)
            } else {
                shotView!!.text = defaultText
                shotView!!.setTextColor(normalColor)
            }
            // Update state
            if (isSquat != squatting) {
                squatting = isSquat
                if (isSquat)
                    squatView!!.setTextColor(mainColor)
                else
                    squatView!!.setTextColor(normalColor)
            }
            if (islie != lying) {
                lying = islie
                if (islie)
                    lieView.setTextColor(mainColor)
                else
                    lieView.setTextColor(normalColor)
            }
            var recoil = iRecoil
            if (iRecoil == -1) {
                recoil = 0
            }
            pressView.setText(recoil.toString())
        })
    }

    fun getStateText(ilevel: Int): String {
        var level = ilevel
        if (level == -1) {
            return ""
        }
        val mPlug = MyApplication.getApplication().plugManager
        if (mPlug!!.isDistinguishRunning()) {
            val distinguish = mPlug!!.handleDistinguishThread
            val sightFlags = distinguish.currentSightFlags()
            if (sightFlags != null) {
                if (sightFlags[0] && level == 6) {
                    level = 7//替换为8-4状态
                } else if (sightFlags[1] && level == 5) {
                    level = 8//6-3
                }
            }


            when (level) {
                0, 1 -> {
                    return "(1)"
                }

                2 -> {
                    return "(2)"
                }
                3 -> {
                    return "(3)"
                }
                4 -> {
                    return "(4)"
                }
                5 -> {
                    return "(6)"
                }
                6 -> {
                    return "(8)"
                }
                7 -> {
                    return "(8->4)"
                }
                8 -> {
                    return "(6->3)"
                }
            }
        }
        return ""

    }

}
