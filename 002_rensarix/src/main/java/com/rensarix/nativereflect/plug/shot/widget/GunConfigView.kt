package com.rensarix.nativereflect.plug.shot.widget

import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import base.common.util.prefs.SpHelper
import base.core.app.data.ShotDataRepo
import base.core.app.plug.PlugStateManager
import base.core.app.plug.shot.distinguish.ConfigRecordManager
import base.core.app.plug.shot.distinguish.ShotOverlayManager
import base.core.app.util.DeviceType
import base.core.app.util.DimenUtil
import base.core.sdk.util.RotationUtil
import com.android.ex.R
import com.google.gson.Gson
import com.rensarix.nativereflect.MyApplication
import com.rensarix.nativereflect.bean.GunBean
import com.rensarix.nativereflect.plug.shot.manager.GunArrayWrapper
import com.rensarix.sdk.bean.HSBaseKeyBean
import com.rensarix.sdk.bean.HSKeyData
import kotlin.math.max
import kotlin.math.min

/**
 * 枪械配置弹窗视图
 */
class GunConfigView(
    context: Context,
    var gunIndex: Int,
    //姿势 0站立 1蹲下 2趴着
    var posture: Int,
    var mirror: Boolean,
    private val overlayType: Int
) : RelativeLayout(context), View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    //倍镜角标
    var sightIndex = 0

    private lateinit var clGunConfig: ConstraintLayout
    private lateinit var tvCancel: TextView
    private lateinit var tvSure: TextView
    private lateinit var tvRecoverStandard: TextView
    private lateinit var tvSightNone: TextView
    private lateinit var tvSightRedDot: TextView
    private lateinit var tvSight2x: TextView
    private lateinit var tvSight3x: TextView
    private lateinit var tvSight4x: TextView
    private lateinit var tvSight6x: TextView
    private lateinit var tvSight8x: TextView
    private lateinit var cbFireL1: CheckBox
    private lateinit var cbFireR1: CheckBox
    private lateinit var cbFireL2: CheckBox
    private lateinit var cbFireR2: CheckBox
    private lateinit var cbMulSet: CheckBox
    private lateinit var cbPressGun: CheckBox
    private lateinit var cbSight: CheckBox
    private lateinit var cbPosture: CheckBox
    private lateinit var cbInfo: CheckBox
    private lateinit var cbBagSight: CheckBox
    private lateinit var cbLock: CheckBox
    private lateinit var tvAdjust: TextView
    private lateinit var seekReduce: RelativeLayout
    private lateinit var seekAdd: RelativeLayout
    private lateinit var seekbar: SeekBar
    private lateinit var seekProgress: TextView
    private lateinit var pressReduce: RelativeLayout
    private lateinit var pressAdd: RelativeLayout
    private lateinit var pressSeekText: TextView
    private lateinit var pressSeekbar: SeekBar
    private lateinit var tvDiscernGunName: TextView

    private val gson by lazy { Gson() }
    private val gunJson by lazy {
        val isChinese = MyApplication.getApplication().isChinese
        if (isChinese) {
            //中文再读取中文方式
          gson.fromJson("{ \"weapons\": [ { \"id\": -3, \"name\": \"枪械无弹药\" }, { \"id\": -2, \"name\": \"枪械未知\" }, { \"id\": -1, \"name\": \"枪械识别未开启\" }, { \"id\": 0, \"name\": \"AWM狙击枪\" }, { \"id\": 1, \"name\": \"M762突击步枪\" }, { \"id\": 2, \"name\": \"UMP45冲锋枪\" }, { \"id\": 3, \"name\": \"Kar98K狙击枪\" }, { \"id\": 4, \"name\": \"SLR射手步枪\" }, { \"id\": 5, \"name\": \"DP-28轻机枪\" }, { \"id\": 6, \"name\": \"Mk47突击步枪\" }, { \"id\": 7, \"name\": \"十字弩\" }, { \"id\": 8, \"name\": \"Mk14射手步枪\" }, { \"id\": 9, \"name\": \"M24狙击枪\" }, { \"id\": 10, \"name\": \"GROZA突击步枪\" }, { \"id\": 11, \"name\": \"SKS射手步枪\" }, { \"id\": 12, \"name\": \"AKM突击步枪\" }, { \"id\": 13, \"name\": \"M249轻机枪\" }, { \"id\": 14, \"name\": \"AUG突击步枪\" }, { \"id\": 15, \"name\": \"QBZ突击步枪\" }, { \"id\": 16, \"name\": \"Mini14射手步枪\" }, { \"id\": 17, \"name\": \"QBU射手步枪\" }, { \"id\": 18, \"name\": \"G36C突击步枪\" }, { \"id\": 19, \"name\": \"M416突击步枪\" }, { \"id\": 20, \"name\": \"SCAR-L突击步枪\" }, { \"id\": 21, \"name\": \"M16A4突击步枪\" }, { \"id\": 22, \"name\": \"DBS霰弹枪\" }, { \"id\": 23, \"name\": \"S12K霰弹枪\" }, { \"id\": 24, \"name\": \"S1897霰弹枪\" }, { \"id\": 25, \"name\": \"S686霰弹枪\" }, { \"id\": 26, \"name\": \"VSS射手步枪\" }, { \"id\": 27, \"name\": \"MP5K冲锋枪\" }, { \"id\": 28, \"name\": \"野牛冲锋枪\" }, { \"id\": 29, \"name\": \"Vector冲锋枪\" }, { \"id\": 30, \"name\": \"UZI冲锋枪\" }, { \"id\": 31, \"name\": \"Win94狙击枪\" }, { \"id\": 32, \"name\": \"汤姆逊冲锋枪\" }, { \"id\": 33, \"name\": \"Mk12狙击枪\" }, { \"id\": 34, \"name\": \"P90冲锋枪\" }, { \"id\": 35, \"name\": \"沙漠之鹰\" }, { \"id\": 36, \"name\": \"蝎式手枪\" }, { \"id\": 37, \"name\": \"P1911\" }, { \"id\": 38, \"name\": \"P18C\" }, { \"id\": 39, \"name\": \"R45\" }, { \"id\": 40, \"name\": \"R1895\" } ] }",
                GunBean::class.java)

        }else {
        gson.fromJson("{ \"weapons\": [ { \"id\": -3, \"name\": \"No bullet\" }, { \"id\": -2, \"name\": \"unknown weapon\" }, { \"id\": -1, \"name\": \"Recognition not open\" }, { \"id\": 0, \"name\": \"AWM\" }, { \"id\": 1, \"name\": \"M762\" }, { \"id\": 2, \"name\": \"UMP45\" }, { \"id\": 3, \"name\": \"Kar98K\" }, { \"id\": 4, \"name\": \"SLR\" }, { \"id\": 5, \"name\": \"DP-28\" }, { \"id\": 6, \"name\": \"Mk47\" }, { \"id\": 7, \"name\": \"CrossBow\" }, { \"id\": 8, \"name\": \"Mk14\" }, { \"id\": 9, \"name\": \"M24\" }, { \"id\": 10, \"name\": \"GROZA\" }, { \"id\": 11, \"name\": \"SKS\" }, { \"id\": 12, \"name\": \"AKM\" }, { \"id\": 13, \"name\": \"M249\" }, { \"id\": 14, \"name\": \"AUG\" }, { \"id\": 15, \"name\": \"QBZ\" }, { \"id\": 16, \"name\": \"Mini14\" }, { \"id\": 17, \"name\": \"QBU\" }, { \"id\": 18, \"name\": \"G36C\" }, { \"id\": 19, \"name\": \"M416\" }, { \"id\": 20, \"name\": \"SCAR-L\" }, { \"id\": 21, \"name\": \"M16A4\" }, { \"id\": 22, \"name\": \"DBS\" }, { \"id\": 23, \"name\": \"S12K\" }, { \"id\": 24, \"name\": \"S1897\" }, { \"id\": 25, \"name\": \"S686\" }, { \"id\": 26, \"name\": \"VSS\" }, { \"id\": 27, \"name\": \"MP5K\" }, { \"id\": 28, \"name\": \"Bizon\" }, { \"id\": 29, \"name\": \"Vector\" }, { \"id\": 30, \"name\": \"UZI\" }, { \"id\": 31, \"name\": \"Win94\" }, { \"id\": 32, \"name\": \"Thompson SMG\" }, { \"id\": 33, \"name\": \"Mk12\" }, { \"id\": 34, \"name\": \"P90\" }, { \"id\": 35, \"name\": \"Desert Eagle\" }, { \"id\": 36, \"name\": \"Skprpion\" }, { \"id\": 37, \"name\": \"P1911\" }, { \"id\": 38, \"name\": \"P18C\" }, { \"id\": 39, \"name\": \"R45\" }, { \"id\": 40, \"name\": \"R1895\" } ] }",
            GunBean::class.java)
        }
    }

    private val defineHashMap by lazy { MyApplication.getApplication().hsKeyBeanManager.getDefineKeyMap() }

    private val plugManager by lazy { MyApplication.getApplication().plugManager }

    init {
        val view = inflate(context, R.layout.layout_choice_gun_config, this)
        clGunConfig = view.findViewById(R.id.cl_gun_config)
        tvCancel = view.findViewById(R.id.tv_gun_config_cancel)
        tvSure = view.findViewById(R.id.tv_gun_config_sure)
        tvRecoverStandard = view.findViewById(R.id.tv_recover_standard)
        tvSightNone = view.findViewById(R.id.tv_sight_none)
        tvSightRedDot = view.findViewById(R.id.tv_sight_red_dot)
        tvSight2x = view.findViewById(R.id.tv_sight_2x)
        tvSight3x = view.findViewById(R.id.tv_sight_3x)
        tvSight4x = view.findViewById(R.id.tv_sight_4x)
        tvSight6x = view.findViewById(R.id.tv_sight_6x)
        tvSight8x = view.findViewById(R.id.tv_sight_8x)
        cbFireL1 = view.findViewById(R.id.cb_fire_l1)
        cbFireR1 = view.findViewById(R.id.cb_fire_r1)
        cbFireL2 = view.findViewById(R.id.cb_fire_l2)
        cbFireR2 = view.findViewById(R.id.cb_fire_r2)
        cbMulSet = view.findViewById(R.id.cb_mul_set)
        cbPressGun = view.findViewById(R.id.cb_yq)
        cbSight = view.findViewById(R.id.cb_sight)
        cbPosture = view.findViewById(R.id.cb_posture)
        cbInfo = view.findViewById(R.id.cb_info)
        cbBagSight = view.findViewById(R.id.cb_bag_sight)
        cbLock = view.findViewById(R.id.cb_lock)
        tvAdjust = view.findViewById(R.id.tv_adjust)
        seekReduce = view.findViewById(R.id.seek_reduce)
        seekAdd = view.findViewById(R.id.seek_add)
        seekbar = view.findViewById(R.id.seekbar)
        seekProgress = view.findViewById(R.id.seekprogress)
        pressReduce = view.findViewById(R.id.press_reduce)
        pressAdd = view.findViewById(R.id.press_add)
        pressSeekText = view.findViewById(R.id.press_seek)
        pressSeekbar = view.findViewById(R.id.press_seekbar)
        tvDiscernGunName = view.findViewById(R.id.tv_discern_gun_name)

        //添加下划线
        tvRecoverStandard.paint.isUnderlineText = true
        if (MyApplication.getApplication().versionType == DeviceType.MUJA) {
            cbFireL2.visibility = View.VISIBLE
            cbFireR2.visibility = View.VISIBLE
        }else if(MyApplication.getApplication().versionType == DeviceType.PRO){
            cbFireL2.visibility = View.VISIBLE
            cbFireR2.visibility = View.VISIBLE
        }

        val set = ConstraintSet()

        //类型1时取消、确定按钮并排放在姿势开关下方
        if (overlayType == 1) {
            set.clone(clGunConfig)
            set.connect(tvCancel.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            set.connect(tvCancel.id, ConstraintSet.RIGHT, tvSure.id, ConstraintSet.LEFT)
            set.connect(
                tvCancel.id,
                ConstraintSet.TOP,
                cbPosture.id,
                ConstraintSet.BOTTOM
            )
            set.connect(tvSure.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
            set.connect(tvSure.id, ConstraintSet.LEFT, tvCancel.id, ConstraintSet.RIGHT)
            set.connect(tvSure.id, ConstraintSet.TOP, cbPosture.id, ConstraintSet.BOTTOM)
            set.applyTo(clGunConfig)

        }
        initListener()
        initData()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        MyApplication.getApplication().plugManager.setSightFrame(MyApplication.getApplication().plugManager.sightFrame)
    }

    fun initListener() {
        tvCancel.setOnClickListener(this)
        tvSure.setOnClickListener(this)
        tvSightNone.setOnClickListener(this)
        tvSightRedDot.setOnClickListener(this)
        tvSight2x.setOnClickListener(this)
        tvSight3x.setOnClickListener(this)
        tvSight4x.setOnClickListener(this)
        tvSight6x.setOnClickListener(this)
        tvSight8x.setOnClickListener(this)
        tvAdjust.setOnClickListener(this)
        pressAdd.setOnClickListener(this)
        pressReduce.setOnClickListener(this)
        seekReduce.setOnClickListener(this)
        seekAdd.setOnClickListener(this)
        tvRecoverStandard.setOnClickListener(this)
        seekbar.setOnSeekBarChangeListener(this)
        pressSeekbar.setOnSeekBarChangeListener(this)

        cbFireL1.setOnCheckedChangeListener(this)
        cbFireR1.setOnCheckedChangeListener(this)
        cbFireL2.setOnCheckedChangeListener(this)
        cbFireR2.setOnCheckedChangeListener(this)
        cbSight.setOnCheckedChangeListener(this)
        cbPosture.setOnCheckedChangeListener(this)
        cbPressGun.setOnCheckedChangeListener(this)
        cbMulSet.setOnCheckedChangeListener(this)
        cbLock.setOnCheckedChangeListener(this)
    }

    fun initData() {

        tvRecoverStandard.paint.isUnderlineText = true
        //初始化为无倍镜
        tvSightNone.performClick()

        cbLock.isChecked = MyApplication.getApplication().plugManager.isLockEnabled

        // 初始化背后倍镜独立开关状态
        cbBagSight.isChecked = SpHelper.getInstance().getBoolean("SP_BAG_SIGHT_ENABLE")

        //设置标题枪械名称,姿势
        updateTitle()

        val plug = plugManager

        var keyCode = SpHelper.getInstance().getInt("DISTINGUISH_SELECT_KEYCODE")

        // MINI/SMART 设备将已保存的 L2(6)/R2(8) 归一化为 R1(7)
        val type = MyApplication.getApplication().versionType
        if (type == DeviceType.MINI || type == DeviceType.SMART) {
            if (keyCode == 6 || keyCode == 8) {
                keyCode = 7
                SpHelper.getInstance().putInt("DISTINGUISH_SELECT_KEYCODE", keyCode)
            }
        }

        if (keyCode != 0) {
            cbFireL1.isChecked = keyCode == 5
            cbFireR1.isChecked = keyCode == 7
            cbFireL2.isChecked = keyCode == 6
            cbFireR2.isChecked = keyCode == 8
        } else {

            //设置选中
            cbFireL1.isChecked = plug.selectedKeyCode == 5
            cbFireR1.isChecked = plug.selectedKeyCode == 7
            cbFireL2.isChecked = plug.selectedKeyCode == 6
            cbFireR2.isChecked = plug.selectedKeyCode == 8
        }

        //设置信息开关状态
        cbInfo.isChecked = plugManager.isInfoEnabled

        restoreKeyState(cbFireL1, 5)
        restoreKeyState(cbFireR1, 7)
        restoreKeyState(cbFireL2, 6)
        restoreKeyState(cbFireR2, 8)
    }

    override fun onClick(v: View) {

        when (v.id) {
            R.id.tv_adjust -> {
                //关闭悬浮层并移除当前视图
                ShotOverlayManager.getInstance().dismiss()
                MyApplication.getApplication().plugManager.removeView(this)

            }
            R.id.press_add -> {
                pressSeekbar.progress += 1
            }
            R.id.seek_reduce -> {
                seekbar.progress -= 1
            }
            R.id.press_reduce -> {
                pressSeekbar.progress -= 1
            }
            R.id.seek_add -> {
                seekbar.progress += 1
            }
            R.id.tv_sight_none -> {
                this.highlightSight(
                    v as TextView,
                    R.color.colorMain,
                    R.color.bg_quick_setup
                )
            }
            R.id.tv_sight_red_dot -> {
                this.highlightSight(
                    v as TextView,
                    R.color.colorMain,
                    R.color.bg_quick_setup
                )
            }
            R.id.tv_sight_2x -> {
                this.highlightSight(v as TextView, R.color.colorMain, R.color.bg_quick_setup)
            }
            R.id.tv_sight_3x -> {
                this.highlightSight(v as TextView, R.color.colorMain, R.color.bg_quick_setup)
            }
            R.id.tv_sight_4x -> {
                this.highlightSight(v as TextView, R.color.colorMain, R.color.bg_quick_setup)
            }
            R.id.tv_sight_6x -> {
                this.highlightSight(v as TextView, R.color.colorMain, R.color.bg_quick_setup)
            }
            R.id.tv_sight_8x -> {
                this.highlightSight(v as TextView, R.color.colorMain, R.color.bg_quick_setup)
            }
            R.id.tv_recover_standard -> updateSightProgress(
                cbSight.isChecked,
                cbPosture.isChecked,
                true
            )

            R.id.tv_gun_config_cancel -> {
                plugManager.removeView(this)
                plugManager.isConfigShowing = false
            }
            R.id.tv_gun_config_sure -> {
                if (plugManager.isConfigOpen) {
                    plugManager.removeView(this)
                    plugManager.isConfigShowing = false
                    val infoOpen = cbInfo.isChecked
                    plugManager.isInfoEnabled = infoOpen
                    if (infoOpen) {
                        if (plugManager.getDistinguishShowView() != null) {
                            val view = plugManager.getDistinguishShowView()
                            if (!view.isAttachedToWindow) {
                                MyApplication.getApplication().plugManager.addView(
                                    plugManager.getDistinguishShowView(),
                                    plugManager.getDistinguishShowView().createLayoutParams(DimenUtil.dp2px(50f))
                                )
                            }
                        } else {
                            MyApplication.getApplication().plugManager.showDistinguish()
                            MyApplication.getApplication().plugManager.addView(
                                plugManager.getDistinguishShowView(),
                                plugManager.getDistinguishShowView().createLayoutParams(DimenUtil.dp2px(50f))
                            )
                        }
                    } else {
                        if (plugManager.getDistinguishShowView() != null) {
                            val view = plugManager.getDistinguishShowView()
                            if (view.isAttachedToWindow) {
                                MyApplication.getApplication().plugManager.removeView(plugManager.getDistinguishShowView())
                                MyApplication.getApplication().plugManager.resetDistinguish()
                            }
                        }
                    }
                    saveConfig()
                }


            }
        }
    }

    /**
     * 高亮显示选中的倍镜
     *
     * @param select 选择按钮
     * @param color  颜色
     * @param res    背景
     */
    fun highlightSight(select: TextView, @ColorRes color: Int, res: Int) {

        if (select == tvSightNone) {
            tvSightNone.setBackgroundResource(res)
            tvSightNone.setTextColor(this.resources.getColor(color))
            sightIndex = 0
        } else {
            tvSightNone.setBackgroundResource(android.R.color.transparent)
            tvSightNone.setTextColor(Color.WHITE)
        }

        if (select == tvSightRedDot) {
            tvSightRedDot.setBackgroundResource(res)
            tvSightRedDot.setTextColor(this.resources.getColor(color))
            sightIndex = 1
        } else {
            tvSightRedDot.setBackgroundResource(android.R.color.transparent)
            tvSightRedDot.setTextColor(Color.WHITE)
        }

        if (select == tvSight2x) {
            tvSight2x.setBackgroundResource(res)
            tvSight2x.setTextColor(this.resources.getColor(color))
            sightIndex = 2
        } else {
            tvSight2x.setBackgroundResource(android.R.color.transparent)
            tvSight2x.setTextColor(Color.WHITE)
        }

        if (select == tvSight3x) {
            tvSight3x.setBackgroundResource(res)
            tvSight3x.setTextColor(this.resources.getColor(color))
            sightIndex = 3
        } else {
            tvSight3x.setBackgroundResource(android.R.color.transparent)
            tvSight3x.setTextColor(Color.WHITE)
        }

        if (select == tvSight4x) {
            tvSight4x.setBackgroundResource(res)
            tvSight4x.setTextColor(this.resources.getColor(color))
            sightIndex = 4
        } else {
            tvSight4x.setBackgroundResource(android.R.color.transparent)
            tvSight4x.setTextColor(Color.WHITE)
        }

        if (select == tvSight6x) {
            tvSight6x.setBackgroundResource(res)
            tvSight6x.setTextColor(this.resources.getColor(color))
            sightIndex = 5
        } else {
            tvSight6x.setBackgroundResource(android.R.color.transparent)
            tvSight6x.setTextColor(Color.WHITE)
        }

        if (select == tvSight8x) {
            tvSight8x.setBackgroundResource(res)
            tvSight8x.setTextColor(this.resources.getColor(color))
            sightIndex = 6
        } else {
            tvSight8x.setBackgroundResource(android.R.color.transparent)
            tvSight8x.setTextColor(Color.WHITE)
        }
        //刷新压枪度数
        updateSightProgress(cbSight.isChecked, cbPosture.isChecked, false)
    }

    /**
     * 更新压枪度数
     *
     * @param sight   开镜瞄
     * @param byPosture 是否按当前姿势取值
     * @param isReset 是否恢复标准
     */
    fun updateSightProgress(
        sight: Boolean,
        byPosture: Boolean,
        isReset: Boolean = false,
    ) {
        val keyCode = MyApplication.getApplication().plugManager.selectedKeyCode

        val fightIndex = if (byPosture) posture else 0
        //倍镜角标
        val sightPos = sightIndex
        if (gunIndex < 3) {
            pressSeekbar.progress = 0
            return
        }
        if (cbPressGun.isChecked) {
            if (isReset) {      //如果点击恢复标准
                pressSeekbar.progress =
                    plugManager.defaultDegree[gunIndex - 3][fightIndex][sightPos]
            } else {
                val pressProgress: Int
                if (keyCode == 5) {
                    pressProgress = PlugStateManager.degree5[gunIndex - 3][fightIndex][sightPos]
                } else if (keyCode == 7) {
                    pressProgress = PlugStateManager.degree7[gunIndex - 3][fightIndex][sightPos]
                } else if (keyCode == 6) {
                    pressProgress = PlugStateManager.degree6[gunIndex - 3][fightIndex][sightPos]
                } else if (keyCode == 8) {
                    pressProgress = PlugStateManager.degree8[gunIndex - 3][fightIndex][sightPos]
                } else {
                    pressProgress = 0
                }
                pressSeekbar.progress = pressProgress
            }
        }
    }


    /**
     * 保存枪械配置
     */
    fun saveConfig() {
        //保存当前枪械配置
        if (gunIndex in 3..43) {
            val frameA = MyApplication.getApplication().plugManager.frameMinA
            val frameB = MyApplication.getApplication().plugManager.frameMinB
            val frameC = MyApplication.getApplication().plugManager.frameMinC

            val frameMin = min(frameA, frameB)
            val frameMax = max(frameC, frameMin)

            ShotDataRepo.getInstance().save(
                gunIndex - 3,
                sightIndex,
                posture,
                frameMax,
                pressSeekbar.progress,
                seekbar.progress
            )
        }

// 存储背后倍镜独立开关状态
        SpHelper.getInstance().putBoolean("SP_BAG_SIGHT_ENABLE", cbBagSight.isChecked)
        MyApplication.getApplication().plugManager.saveSightConfig()
// 应用背后倍镜独立开关状态到插件层
        MyApplication.getApplication().plugManager?.setBagSightEnabled(cbBagSight.isChecked)

        MyApplication.getApplication().plugManager.isLockEnabled = cbLock.isChecked
        ConfigRecordManager.getInstance().setLockEnabled(cbLock.isChecked)

        val frame = MyApplication.getApplication().plugManager.sightFrame
        when (frame) {
            0 -> {
                //获取当前显示的是几号框
                val showFrame = MyApplication.getApplication().plugManager.frameMode
                if (showFrame != 0) {
                    when (showFrame) {
                        1 -> //记录1号框倍镜
                            SpHelper.getInstance()
                                .putInt("SP_FRAME_ONE_SIGHT", sightIndex)

                        2 -> //记录2号框倍镜
                            SpHelper.getInstance()
                                .putInt("SP_FRAME_TWO_SIGHT", sightIndex)

                    }
                }
            }

            1 -> //1号框保存当前倍镜
                SpHelper.getInstance().putInt("SP_FRAME_ONE_SIGHT", sightIndex)

            2 -> //2号框保存当前倍镜
                SpHelper.getInstance().putInt("SP_FRAME_TWO_SIGHT", sightIndex)

        }

        //获取枪械识别线程
        val result = MyApplication.getApplication().plugManager.handleDistinguishThread
        //如果倍镜不为空
        if (result != null && sightIndex != 0) {
            //更新倍镜映射并重新保存识别结果
            GunArrayWrapper.getInstance().putConvertIndex(
                MyApplication.getApplication().plugManager.sightFrame,
                sightIndex
            )

            result.save(
                result.sightX,
                result.sightY,
                result.sightZoom,
                result.isSightEnabled
            )
        }
        //保存所有按键配置
        saveKeyConfig(cbFireL1, 5)
        saveKeyConfig(cbFireR1, 7)
        saveKeyConfig(cbFireL2, 6)
        saveKeyConfig(cbFireR2, 8)

        //如果按键配置有，根据选择的配置更新识别视图
        val keyManager = MyApplication.getApplication().hsKeyBeanManager
        if (keyManager.contains(MyApplication.getApplication().plugManager.selectedKeyCode)) {
            val view = MyApplication.getApplication().plugManager.distinguishShowView
            if (view != null) {
                //获取当前按键选择压枪度数
                val degree: Int = if (gunIndex in 3..43) {
                    //是枪
                    val fightIndex: Int = if (mirror) sightIndex else 0

                    when (MyApplication.getApplication().plugManager.selectedKeyCode) {
                        5 -> {
                            PlugStateManager.degree5[gunIndex - 3][posture][fightIndex]
                        }

                        6 -> {
                            PlugStateManager.degree6[gunIndex - 3][posture][fightIndex]
                        }

                        7 -> {
                            PlugStateManager.degree7[gunIndex - 3][posture][fightIndex]
                        }

                        8 -> {
                            PlugStateManager.degree8[gunIndex - 3][posture][fightIndex]
                        }

                        else -> 0
                    }
                } else {
                    0
                }

                val gunName = gunJson.weapons[gunIndex].name
                view.updateState(
                    gunName, mirror, posture  == 1, posture  == 2, degree, -1
                )
            }
        }
    }

    /**
     * 保存按键配置
     *
     * @param checkBox 按键cb
     * @param keyCode  按键码
     */
    fun saveKeyConfig(checkBox: CheckBox, keyCode: Int) {
        //判断开关状态
        if (checkBox.isChecked) {
            SpHelper.getInstance().putInt("DISTINGUISH_SELECT_KEYCODE", keyCode)
        } else {
            return
        }
        //配置该按键
        val keyBeans = defineHashMap[keyCode]

        if (!keyBeans.isNullOrEmpty()) {

            //是否连点
            if (cbMulSet.isChecked) {
                keyBeans[0].hsKeyData.setKeyType(1)
            } else {
                keyBeans[0].hsKeyData.setKeyType(0)
            }

            //点点结合块模式
            keyBeans[0].hsKeyData.setClickwithpress((cbMulSet.isChecked && cbPressGun.isChecked))

            //是否压枪
            keyBeans[0].hsKeyData.setPressGun(cbPressGun.isChecked)
            //是否开镜瞄
            keyBeans[0].hsKeyData.setSight(cbSight.isChecked)
            //射击模式
            keyBeans[0].hsKeyData.setFight(cbPosture.isChecked)
            //倍镜角标
            keyBeans[0].hsKeyData.setSightIndex(sightIndex)
            if (cbMulSet.isChecked) {
                //连点度数
                keyBeans[0].hsKeyData.setMultClickDegree(seekbar.progress)
                MyApplication.getApplication().plugManager.multClickMap.put(keyCode, seekbar.progress)
                MyApplication.getApplication().plugManager.seekMap.put(gunIndex - 3, seekbar.progress)
            } else {
                keyBeans[0].hsKeyData.setMultClickDegree(0)
            }

            if (!cbPosture.isChecked) {
                posture = 0
            }
            if (gunIndex >= 3) {

                if (keyCode == 5) {
                    PlugStateManager.degree5[gunIndex - 3][posture][sightIndex] =
                        pressSeekbar.progress
                    keyBeans[0].hsKeyData.setPressGunDegree(
                        PlugStateManager.degree5[gunIndex - 3][posture][sightIndex]
                    )
                } else if (keyCode == 7) {
                    PlugStateManager.degree7[gunIndex - 3][posture][sightIndex] =
                        pressSeekbar.progress
                    keyBeans[0].hsKeyData.setPressGunDegree(
                        PlugStateManager.degree7[gunIndex - 3][posture][sightIndex]
                    )
                } else if (keyCode == 6) {
                    PlugStateManager.degree6[gunIndex - 3][posture][sightIndex] =
                        pressSeekbar.progress
                    keyBeans[0].hsKeyData.setPressGunDegree(
                        PlugStateManager.degree6[gunIndex - 3][posture][sightIndex]
                    )
                } else if (keyCode == 8) {
                    PlugStateManager.degree8[gunIndex - 3][posture][sightIndex] =
                        pressSeekbar.progress
                    keyBeans[0].hsKeyData.setPressGunDegree(
                        PlugStateManager.degree8[gunIndex - 3][posture][sightIndex]
                    )
                }
            }

            //计入压枪
            plugManager.defaultOpenPress.put(keyCode, cbPressGun.isChecked)
            //计入开镜瞄准
            plugManager.defaultOpenSight.put(keyCode, cbSight.isChecked)
            //计入开镜趴射
            plugManager.defaultOpenFight.put(keyCode, cbPosture.isChecked)


        }
    }

    /**
     * 根据识别结果更新当前枪械、姿势和开镜状态
     *
     * @param gun    枪械角标
     * @param down   是否蹲下
     * @param lie    是否趴下
     * @param mirror 是否开镜
     */
    fun updateGunSelection(gun: Int, down: Boolean, lie: Boolean, mirror: Boolean) {
        val changeMirror = cbSight.isChecked && mirror != this.mirror
        if (changeMirror) {
            this.mirror = mirror
        }
        val previousPosture = this.posture

        var changePosture = false
        if (cbPosture.isChecked) {
            if (down && this.posture != 1) {
                this.posture = 1
            }
            if (lie && this.posture != 2) {
                this.posture = 2
            }
            if (!down && !lie) {
                this.posture = 0
            }

            if (previousPosture != this.posture) {
                changePosture = true
            }
        }

        var changeGun = false
        if (gunIndex != gun) {
            gunIndex = gun
            changeGun = true
        }
        val keyCode = MyApplication.getApplication().plugManager.selectedKeyCode

        if (changeMirror || changeGun || changePosture) {
            //镜面、姿势或枪械改变,重新设置当前压枪度数
            updateSightProgress(cbSight.isChecked, cbPosture.isChecked)

            //判断当前枪是否在识别配置内
            if (plugManager.handleDistinguishThread.containsGun(gunIndex)) {
                val mulClickAllowed = plugManager.handleDistinguishThread.isGunEnabled(gunIndex)
                if (cbMulSet.isChecked != mulClickAllowed) {
                    cbMulSet.postDelayed({
                        cbMulSet.isChecked = mulClickAllowed
                        if (!mulClickAllowed) {
                            seekbar.progress = 0
                            seekProgress.text = "0"
                        } else {
                            var multiDegree = 0
                            val keyBeans = defineHashMap[keyCode]
                            if (!keyBeans.isNullOrEmpty()) {
                                multiDegree = keyBeans[0].hsKeyData.getMultClickDegree()
                            }
                            seekbar.progress = multiDegree
                            seekProgress.text = multiDegree.toString()
                        }
                    }, 50)
                }
            } else {
                //不在识别结果里面，需要跟着当前枪械按键绑定
                if (gun < 3 || gun > 43) {
                    //不是枪，清空连点与压枪
                    cbMulSet.postDelayed({
                        cbMulSet.isChecked = false
                        seekbar.progress = 0
                        seekProgress.text = "0"
                        pressSeekText.text = "0"
                        pressSeekbar.progress = 0

                        val keyBeans = defineHashMap[keyCode]
                        var keyData: HSKeyData? = null

                        if (!keyBeans.isNullOrEmpty()) {
                            keyData = keyBeans[0].hsKeyData
                        }
                        keyData?.let {
                            //连点数
                            it.setKeyType(0)
                            //多点压枪
                            it.setClickwithpress(false)
                            //压枪度数
                            it.setPressGunDegree(0)
                        }
                    }, 50)
                } else {
                    //枪械按键设置
                    val keyBeans = defineHashMap[keyCode]
                    var keyData: HSKeyData? = null
                    var mulClick = false
                    if (!keyBeans.isNullOrEmpty()) {
                        keyData = keyBeans[0].hsKeyData
                        mulClick = keyData.getKeyType() == 1
                    }
                    if (cbMulSet.isChecked != mulClick) {
                        cbMulSet.postDelayed({
                            cbMulSet.isChecked = mulClick
                            if (!mulClick) {
                                seekbar.progress = 0
                                seekProgress.text = "0"
                            } else {
                                var multiDegree = 0
                                if (!keyBeans.isNullOrEmpty()) {
                                    multiDegree = keyBeans[0].hsKeyData.getMultClickDegree()
                                }
                                seekbar.progress = multiDegree
                                seekProgress.text = multiDegree.toString()

                            }
                        }, 50)
                    }
                }
            }


            //刷新标题
            updateTitle()


            //刷新倍镜
            post {
                initSight()
            }
        }
    }

    /**
     * 设置姿势+枪名
     */
    fun updateTitle() {
        //枪械设置
        val stringBuilder = StringBuilder()
        val gunName = gunJson.weapons[gunIndex].name
        stringBuilder.append(gunName)
        if (posture == 1) {
            stringBuilder.append("[${
                this.resources.getString(
                    R.string.squat_down
                )
            }]")
        } else if (posture == 2) {
            stringBuilder.append("[${
                this.resources.getString(
                    R.string.get_down
                )
            }]")
        }
        if (mirror) {
            stringBuilder.append("[${
                this.resources.getString(
                    R.string.open_mirror
                )
            }]")
        }
        if (plugManager.isConfigOpen) {
            if (tvDiscernGunName.text != stringBuilder.toString()) {
                tvDiscernGunName.postDelayed({
                    tvDiscernGunName.text = stringBuilder.toString()
                }, 50)
            }
        } else {
            if (tvDiscernGunName.text != stringBuilder.toString()) {
                tvDiscernGunName.postDelayed({
                    tvDiscernGunName.text = gunJson.weapons[2].name
                }, 50)
            }
        }
    }

    /**
     * @param cb         按键
     * @param keyCode    按键码
     */
    fun restoreKeyState(cb: CheckBox, keyCode: Int) {
        //恢复cb按钮状态
        if (cb.isChecked) {
            val keyBeans = defineHashMap[keyCode]

            if (keyBeans != null) {
                if (keyBeans.size > 0) {
                    //存在这个配置,给定开关状态，刷新数据状态
                    val keyBean = keyBeans[0]
                    applyKeyBean(keyBean, keyCode)
                }
            } else {
                //没有这个配置,则关闭该按钮 置为false
                /** 多点压 */
                cbMulSet.isChecked = false
                /** 压枪 */
                cbPressGun.isChecked = false
                /** 开镜瞄 */
                cbSight.isChecked = false
                /** 趴射 */
                cbPosture.isChecked = false
                /** 连点速度 */
                seekbar.progress = 0
                seekProgress.text = "0"
                //压枪数值
                pressSeekbar.progress = 0
                pressSeekText.text = "0"
            }
        }
    }

    fun applyKeyBean(keyBean: HSBaseKeyBean, keyCode: Int) {
        /** 多点压 */
        cbMulSet.isChecked = (keyBean.hsKeyData.getKeyType() == 1)
        /** 压枪 */
        cbPressGun.isChecked = plugManager.defaultOpenPress[keyCode] || keyBean.hsKeyData.isPressGun
        /** 开镜瞄准 */
        cbSight.isChecked = plugManager.defaultOpenSight[keyCode] || keyBean.hsKeyData.isSight
        /** 趴射 */
        cbPosture.isChecked = plugManager.defaultOpenFight[keyCode] || keyBean.hsKeyData.isFight

        //初始化瞄准镜
        initSight()

        if (cbPressGun.isChecked) {
            if (gunIndex >= 3) {
                //没有枪械则没有数据
                if (keyCode == 5) {
                    //左1
                    pressSeekbar.progress =
                        PlugStateManager.degree5[gunIndex - 3][posture][sightIndex]
                    pressSeekText.text =
                        PlugStateManager.degree5[gunIndex - 3][posture][sightIndex].toString()
                } else if (keyCode == 7) {
                    //右1
                    pressSeekbar.progress =
                        PlugStateManager.degree7[gunIndex - 3][posture][sightIndex]
                    pressSeekText.text =
                        PlugStateManager.degree7[gunIndex - 3][posture][sightIndex].toString()
                } else if (keyCode == 6) {
                    //左2
                    pressSeekbar.progress =
                        PlugStateManager.degree6[gunIndex - 3][posture][sightIndex]
                    pressSeekText.text =
                        PlugStateManager.degree6[gunIndex - 3][posture][sightIndex].toString()
                } else if (keyCode == 8) {
                    //右2
                    pressSeekbar.progress =
                        PlugStateManager.degree8[gunIndex - 3][posture][sightIndex]
                    pressSeekText.text =
                        PlugStateManager.degree8[gunIndex - 3][posture][sightIndex].toString()
                }
            }
        } else {
            pressSeekbar.progress = 0
            pressSeekText.text = "0"
        }
        if (plugManager.handleDistinguishThread != null) {
            if (plugManager.handleDistinguishThread.containsGun(gunIndex)) {
                if (plugManager.handleDistinguishThread.isGunEnabled(gunIndex)) {
                    if (!cbMulSet.isChecked) {
                        cbMulSet.isChecked =
                            plugManager.handleDistinguishThread.isGunEnabled(gunIndex)
                    }
                }
            } else {
                if (cbMulSet.isChecked) {
                    cbMulSet.isChecked = false
                }
                seekbar.progress = 0
                seekProgress.text = (0).toString()
            }
        }

        if (cbMulSet.isChecked) {
            val value: Int = MyApplication.getApplication().plugManager.seekMap[gunIndex - 3, 15]
            seekbar.progress = value
            seekProgress.text = value.toString()
        }
    }


    /**
     * 初始化瞄准镜信息*
     */
    private fun initSight() {
        val p = MyApplication.getApplication().plugManager

        val frame = MyApplication.getApplication().plugManager.sightFrame
        var sight = 0
        if (frame == 1) {
            sight = if (p.isDistinguishing) {
                //根据识别结果获取瞄准镜状态
                val result = p.handleDistinguishThread
                getSightIndex(result.isSightEnabled, 1)
            } else {
                SpHelper.getInstance().getInt("SP_FRAME_ONE_SIGHT", 0)
            }
        } else if (frame == 2) {
            sight = if (p.isDistinguishing) {
                //根据识别结果显示倍镜状态
                val result = p.handleDistinguishThread
                getSightIndex(result.isSightEnabled, 2)
            } else {
                SpHelper.getInstance().getInt("SP_FRAME_TWO_SIGHT", 0)
            }
        }
        sightIndex = sight
        //选中对应倍镜
        when (sight) {
            0 -> tvSightNone.performClick()
            1 -> tvSightRedDot.performClick()
            2 -> tvSight2x.performClick()
            3 -> tvSight3x.performClick()
            4 -> tvSight4x.performClick()
            5 -> tvSight6x.performClick()
            6 -> tvSight8x.performClick()
        }
    }

    /**
     * 获取当前倍镜状态
     *
     * @param checked 识别到的开镜瞄准数据
     * @param frame   框号
     * @return 倍镜角标
     */
    fun getSightIndex(checked: Boolean, frame: Int): Int {

        //识别线程
        val result = MyApplication.getApplication().plugManager.handleDistinguishThread

        //记录的倍镜
        var index = GunArrayWrapper.getInstance().get(frame)

        if (checked) {
            if (index == 0) {
                //开镜，但上次没倍镜，显示红点
                index = 1
            } else if (index == 5) {
                if (result.postureFlags[1]) {
                    index = 3
                }
            } else if (index == 6) {
                if (result.postureFlags[0]) {
                    index = 4
                }
            }

        } else {
            index = 0
        }
        return index
    }

    /**
     * 创建悬浮窗布局参数
     *
     * @param orientation 0时靠左上，否则靠右上
     * @param x 初始X坐标
     * @param y 初始Y坐标
     */
    fun createWindowParams(orientation: Int, x: Int, y: Int): WindowManager.LayoutParams {
        return WindowManager.LayoutParams().apply {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            } else {
                type = WindowManager.LayoutParams.TYPE_PHONE
            }
            //取当前设备旋转角度
            val rotation = RotationUtil.getInstance().getRotation(MyApplication.getApplication())
            systemUiVisibility = if (rotation == 90 || rotation == 270) {
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            } else {
                View.SYSTEM_UI_FLAG_IMMERSIVE
            }

            gravity = if (orientation == 0) {
                Gravity.START or Gravity.TOP
            } else {
                Gravity.RIGHT or Gravity.TOP
            }
            this.x = x
            this.y = y
            width = DimenUtil.dp2px(440f)
            height = WindowManager.LayoutParams.WRAP_CONTENT
            //触摸外部可以穿透
            flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            format = PixelFormat.RGBA_8888
        }
    }

    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (seekBar.id == R.id.seekbar) {
            //连点速度
            seekProgress.text = progress.toString()
        } else if (seekBar.id == R.id.press_seekbar) {
            //压枪度数
            pressSeekText.text = progress.toString()
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}

    /**
     * 勾选状态变化
     *
     * @param buttonView 按钮视图
     * @param isChecked  按钮状态
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        when (buttonView.id) {
            R.id.cb_fire_l1 -> {
                //开启后触发自动选中走配置
                if (isChecked) {
                    plugManager.selectedKeyCode = 5
                    //恢复按键记忆
                    restoreKeyState(cbFireL1, 5)

                    cbFireR1.isChecked = false
                    cbFireL2.isChecked = false
                    cbFireR2.isChecked = false
                }
            }

            R.id.cb_fire_r1 -> {
                //开启后触发自动选中走配置
                if (isChecked) {
                    plugManager.selectedKeyCode = 7
                    //恢复按键记忆
                    restoreKeyState(cbFireR1, 7)
                    //其余关闭
                    cbFireL1.isChecked = false
                    cbFireL2.isChecked = false
                    cbFireR2.isChecked = false

                }
            }

            R.id.cb_fire_l2 -> {
                //开启后触发自动选中走配置
                if (isChecked) {
                    plugManager.selectedKeyCode = 6
                    //恢复按键记忆
                    restoreKeyState(cbFireL2, 6)
                    //其余关闭
                    cbFireL1.isChecked = false
                    cbFireR1.isChecked = false
                    cbFireR2.isChecked = false

                }
            }

            R.id.cb_fire_r2 -> {
                //开启后触发自动选中走配置
                if (isChecked) {
                    plugManager.selectedKeyCode = 8
                    //恢复按键记忆
                    restoreKeyState(cbFireR2, 8)
                    //其余关闭
                    cbFireL1.isChecked = false
                    cbFireR1.isChecked = false
                    cbFireL2.isChecked = false

                }
            }

            R.id.cb_yq -> {
                if (isChecked) {
                    updateSightProgress(cbSight.isChecked, cbPosture.isChecked)
                }
            }

            R.id.cb_sight -> {
                if (!isChecked) {
                    tvSightNone.performClick()
                    updateSightProgress(false, cbPosture.isChecked)
                } else {
                    updateSightProgress(true, cbPosture.isChecked)
                }
            }

            R.id.cb_posture -> {
                if (isChecked) {
                    updateSightProgress(cbSight.isChecked, true)

                } else {
                    updateSightProgress(cbSight.isChecked, false)
                }
            }
        }
    }

    fun setErrorInfo() {
        tvDiscernGunName.postDelayed({
            //gunJson[0]表示无弹药，gunJson[1]表示未知枪械，gunJson[2]表示未开启识别
            tvDiscernGunName.text = gunJson.weapons[1].name

        }, 50)
    }
}
