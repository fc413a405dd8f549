/*
 * Runs a numbered guide in an overlay card that has the user place five DistinguishTransparentView
 * regions on screen, test two of them with a timed recognition run, and save the layout. The
 * positive button draws the screen for the current step through updateStep and then advances step.
 * The back button rewinds step and replays a positive click, skipping the two check screens.
 * Screens 3 and 6 hand region positions to the plug state manager, start recognition and judge the
 * result in a delayed callback. On success that callback writes the region's window offset back
 * into the coordinate fields. setDefaultPosition fills those fields from the JSON saved on screen
 * 8 under DISTINGUISH_POSITION, or from screen-centre values, and is expected to run before the
 * overlays are first placed on screen 2.
 */
package com.rensarix.nativereflect.plug.shot.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.ex.R;
import com.google.gson.Gson;
import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.bean.DistinguishPositionBean;
import com.rensarix.nativereflect.plug.drag.main.PlugMainBar;

import common.base.screen.util.ScreenUtil;
import common.device.core.manager.PlugStateManager;
import common.device.core.manager.distinguish.result.DistinguishResult;
import common.device.core.util.SpUtil;
import common.device.core.util.DimenUtil;
import common.device.support.util.RotationUtil;

/**
 * step holds the number of the next screen to draw: updateStep draws screen k while step is k and
 * the positive click then makes it k+1, so the screen on view is step - 1. The exception is after
 * a failed check, when the delayed callback has already taken step back by one and the screen on
 * view equals step. The opening text from initViews is screen -1, shown with step 0.
 */
public class DistinguishGuideView extends RelativeLayout implements View.OnClickListener {

    private LinearLayout parentLayout;
    /**
     * Its text doubles as state: onClick compares it with distinguish_guide_re to tell that a
     * check failed and step was already taken back.
     */
    private TextView positiveButton;
    private ImageView statusImage;
    /**
     * Hidden together with dividerView from screen 8 on, leaving only the positive button to reach
     * screen 9.
     */
    private TextView negativeButton;
    private TextView skipButton;
    private ImageView shrinkImage;
    private View dividerView;
    private TextView tipText;

    //当前步骤
    private int step = 0;
    /**
     * Used for this card and for all five overlays; it stays null when an instance comes from the
     * XML constructors.
     */
    private WindowManager windowManager;
    /**
     * Assigned only by createLayoutParams.
     */
    private WindowManager.LayoutParams layoutParams;
    private int screenWidth;
    private int screenHeight;

    /**
     * Kind 0 and kind 4 regions, sized targetWidth by targetHeight; only the first is placed and
     * checked on screens 2 and 3, while the second appears only on screen 7.
     */
    private DistinguishTransparentView firstTransparentView;
    private DistinguishTransparentView secondTransparentView;

    /**
     * Kind 1 and kind 2 regions, drawn as shotSize squares and added only on screen 7.
     */
    private DistinguishTransparentView lieTransparentView;
    private DistinguishTransparentView squatTransparentView;

    /**
     * Kind 3 region, a shotSize square placed on screen 5 and checked on screen 6.
     */
    private DistinguishTransparentView shotTransparentView;

    //目标范围
    private int targetWidth;
    private int targetHeight;

    //第一个/第二个目标中心
    private int centerX;
    /**
     * centerX is the left offset that centres a targetWidth-wide region, e.g. a 2400 px wide
     * screen and a 200 px target give 1200 - 100 = 1100; centerY is half the screen height, with
     * no correction for targetHeight.
     */
    private int centerY;

    //射击球大小
    private int shotSize;

    //射击球中心
    private int shotCenterX;
    /**
     * Same rule for the shot square: a 2400 px wide screen and shotSize 100 give 1200 - 50 = 1150.
     */
    private int shotCenterY;

    //识别区域纵向偏移
    private int margin;

    //获取定位信息
    private Gson gson = new Gson();
    /**
     * Holds the layout last read by setDefaultPosition; screen 8 saves through its own local bean
     * instead.
     */
    private DistinguishPositionBean positionBean;

    //开始定位
    private int oneX;
    /**
     * For the first region the names are swapped: oneY is its x and oneX its y, while twoX/twoY
     * and the squat, lie and shot pairs hold x then y. Each y is passed to buildLayoutParams minus
     * margin, and the checks add margin back when reading layoutParams.y, so the round trip keeps
     * the stored value.
     */
    private int oneY;
    private int twoX;
    private int twoY;

    //开始蹲的定位
    private int squatX;
    private int squatY;
    //开始躺的定位
    private int lieX;
    private int lieY;
    //开始射击的定位
    private int shotX;
    private int shotY;

    //缩放状态
    private boolean shrunk = false;

    //刘海高度
    private int notchHeight;

    /**
     * The only constructor that builds the guide. It inflates the card, reads region and shot
     * sizes from the plug state manager, and creates the five overlays without adding them. If the
     * state manager is null, the sizes and centres stay 0. Positions are loaded later by
     * setDefaultPosition.
     */
    public DistinguishGuideView(Context context, WindowManager windowManager) {
        super(context);
        margin = DimenUtil.dp2px(15);
        initViews();
        this.windowManager = windowManager;
        //获取屏幕宽高
        screenWidth = ScreenUtil.getScreenWidth();
        screenHeight = ScreenUtil.getScreenHeight();
        //设置第一/二个范围
        PlugStateManager stateManager = MyApplication.getInstance().getPlugStateManager();
        if (stateManager != null) {
            targetWidth = stateManager.getDistinguishWidth();
            targetHeight = stateManager.getDistinguishHeight();
            shotSize = stateManager.getShotSize();

            centerX = screenWidth / 2 - targetWidth / 2;
            centerY = screenHeight / 2;


            shotCenterX = screenWidth / 2 - shotSize / 2;
            shotCenterY = screenHeight / 2;
        }

        //创建透明视图，第三个参数为识别区域类型
        firstTransparentView = new DistinguishTransparentView(getContext(), this.windowManager, 0, screenWidth, screenHeight);
        secondTransparentView = new DistinguishTransparentView(getContext(), this.windowManager, 4, screenWidth, screenHeight);


        squatTransparentView = new DistinguishTransparentView(getContext(), this.windowManager, 2, screenWidth, screenHeight);
        lieTransparentView = new DistinguishTransparentView(getContext(), this.windowManager, 1, screenWidth, screenHeight);

        shotTransparentView = new DistinguishTransparentView(getContext(), this.windowManager, 3, screenWidth, screenHeight);
    }

    /**
     * These constructors skip initViews and leave the window manager and overlays null; the guide
     * flow needs the two-argument constructor.
     */
    public DistinguishGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DistinguishGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Raises the guide-showing flag; onDetachedFromWindow clears it, so the flag follows whether
     * the card is in a window, whichever path removes it.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MyApplication.getInstance().getPlugStateManager().setGuideShowing(true);
    }

    /**
     * Inflates with this view as the root, so the layout's children become this RelativeLayout's
     * children. The card's own params are then replaced with a centred 300dp-wide FrameLayout box.
     * The starting text matches screen -1, which updateStep draws again when the user steps back
     * to it.
     */
    public void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_distinguish_guide, this);
        parentLayout = view.findViewById(R.id.ll_distinguish_guide_parent);
        FrameLayout frameLayout = view.findViewById(R.id.fl_parent);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DimenUtil.dp2px(300), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = DimenUtil.dp2px(10);
        layoutParams.leftMargin = DimenUtil.dp2px(10);
        layoutParams.bottomMargin = DimenUtil.dp2px(10);
        layoutParams.rightMargin = DimenUtil.dp2px(10);
        layoutParams.gravity = Gravity.CENTER;
        parentLayout.setLayoutParams(layoutParams);
        tipText = view.findViewById(R.id.tv_context);
        negativeButton = view.findViewById(R.id.tv_negative);
        shrinkImage = view.findViewById(R.id.iv_shrink);
        dividerView = view.findViewById(R.id.v_divider_select);
        skipButton = view.findViewById(R.id.tv_skip);

        statusImage = view.findViewById(R.id.iv_distinguish_status);
        positiveButton = view.findViewById(R.id.tv_positive);
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
        shrinkImage.setOnClickListener(this);
        skipButton.setOnClickListener(this);
        tipText.setText(R.string.distinguish_guide_start);
        positiveButton.setText(R.string.next);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Drawing first and advancing second leaves step one past the screen on view; the
            // delayed checks in updateStep rely on this when they take step back by one.
            case R.id.tv_positive:
                updateStep();
                step++;
                break;
            case R.id.tv_negative:
                //点击上一步
                if (step == 0) {
                    windowManager.removeView(this);
                    finishGuide();
                    return;
                }
                // Going back two and replaying the positive click redraws the previous screen. For
                // example, after screen 5 is shown step is 6, becomes 4, and the click shows
                // screen 4 and leaves step at 5.
                // After a failed check step already went back by one (see screens 3 and 6).
                if (getContext().getString(R.string.distinguish_guide_re).contentEquals(positiveButton.getText())) {
                    step++;
                }
                step -= 2;
                //跳过识别步骤
                if (step == 3 || step == 6) {
                    step--;
                }

                // Reuses the positive path, so updateStep draws the chosen screen and step ends
                // one past it again.
                positiveButton.performClick();
                break;
            case R.id.tv_skip:
                // Takes down all five overlays before the card itself.
                removeShotView();
                windowManager.removeView(this);
                finishGuide();
                break;
            case R.id.iv_shrink:
                //缩小 或放大
                if (shrunk) {
                    shrinkImage.setImageResource(R.drawable.ic_guide_shrink);
                    parentLayout.setVisibility(VISIBLE);
                } else {
                    shrinkImage.setImageResource(R.drawable.ic_guide_unshrink);
                    parentLayout.setVisibility(GONE);
                }
                shrunk = !shrunk;
                break;
            default:
                break;
        }
    }

    /**
     * Shared end of the cancel, skip and final-screen paths; each caller removes this view from
     * the window manager just before calling it.
     */
    private void finishGuide() {
        MyApplication.getInstance().getPlugStateManager().exitGuide();
        PlugMainBar mainBar = MyApplication.getInstance().getPlugStateManager().getPlugMainBar();
        if (mainBar != null) {
            mainBar.show();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MyApplication.getInstance().getPlugStateManager().setGuideShowing(false);
    }

    /**
     * Draws screen step. Most branches only set text, images and overlays. Screens 3 and 6 start a
     * recognition run and judge it in a callback posted to this view, and screen 8 saves the
     * layout. Each branch sets the back text again because stepping back can arrive from any later
     * screen.
     */
    private void updateStep() {
        if (step == -1) {/*启动流程*/
            statusImage.setVisibility(GONE);
            negativeButton.setText(R.string.cancel);
            tipText.setText(R.string.distinguish_guide_start);
            positiveButton.setText(R.string.next);
        } else if (step == 0) {/*灵敏度提示*/
            negativeButton.setText(R.string.before);
            tipText.setText(R.string.distinguish_guide_sensitivity);
            statusImage.setVisibility(GONE);
            positiveButton.setText(R.string.next);
        } else if (step == 1) {/*检测枪械位置是否已校准*/
            negativeButton.setText(R.string.before);
            tipText.setText(R.string.distinguish_guide_click_gun);
            statusImage.setVisibility(VISIBLE);
            statusImage.setBackgroundResource(R.drawable.ic_gun_check);
            positiveButton.setText(R.string.next);
            // Stepping back from screen 2 leaves the first overlay attached; this clears it along
            // with any other overlay.
            removeShotView();
        } else if (step == 2) {/*开始设置枪械识别区域*/
            negativeButton.setText(R.string.before);
            tipText.setText(R.string.distinguish_guide_gun);
            positiveButton.setText(R.string.distinguish_start);
            statusImage.setVisibility(VISIBLE);
            statusImage.setBackgroundResource(R.drawable.ic_gun_check_in);
            // Ends the recognition run started on screen 3 when coming back from it.
            MyApplication.getInstance().getPlugStateManager().stopDistinguish();
            // The attached check avoids adding the same view twice when screen 2 is reached again
            // from screen 3, where the overlay is still up.
            if (!firstTransparentView.isAttachedToWindow()) {
                windowManager.addView(firstTransparentView, firstTransparentView.buildLayoutParams(targetWidth, targetHeight, oneY, oneX - margin));
            }
        } else if (step == 3) {/*检测枪械位置是否定位正确*/
            negativeButton.setText(R.string.before);
            tipText.setGravity(Gravity.CENTER);

            //直接添加两处位置记录
            MyApplication.getInstance().getPlugStateManager().setDistinguishOnePosition(firstTransparentView.getPosition());
            MyApplication.getInstance().getPlugStateManager().setDistinguishTwoPosition(secondTransparentView.getPosition());

            //直接添加蹲起，躺下，以及射击球位置
            MyApplication.getInstance().getPlugStateManager().setSquatPosition(squatTransparentView.getPosition());
            MyApplication.getInstance().getPlugStateManager().setLiePosition(lieTransparentView.getPosition());
            MyApplication.getInstance().getPlugStateManager().setShotPosition(shotTransparentView.getPosition());

            // The run is read 2000 ms later. The buttons are disabled meanwhile, so step, already
            // moved to 4 by onClick, is still 4 when the callback may take it back to 3.
            MyApplication.getInstance().getPlugStateManager().startDistinguish();
            tipText.setText(R.string.distinguish_ing);
            setStepEnable(false);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setStepEnable(true);
                    statusImage.setVisibility(VISIBLE);
                    DistinguishResult result = MyApplication.getInstance().getPlugStateManager().getDistinguishResult();
                    // A missing result counts as 100, which lies outside the accepted range and so
                    // reads as a failure.
                    int score;
                    if (result != null) {
                        score = result.getMatchScore();
                    } else {
                        score = 100;
                    }
                    tipText.setGravity(Gravity.CENTER);
                    //识别值在有效范围内即成功
                    if (score >= 3 && score <= 43) {
                        statusImage.setBackgroundResource(R.drawable.ic_true);
                        positiveButton.setText(R.string.next);
                        tipText.setText(R.string.distinguish_guide_success);
                        // oneY takes the window's x offset and oneX its y offset plus the margin,
                        // as setDefaultPosition reads them. Steps 2 and 7 pass oneY before
                        // oneX - margin to buildLayoutParams, so keep this pairing.
                        oneY = firstTransparentView.layoutParams.x;
                        oneX = firstTransparentView.layoutParams.y + margin;
                    } else {
                        statusImage.setBackgroundResource(R.drawable.ic_error);
                        positiveButton.setText(R.string.distinguish_guide_re);
                        tipText.setText(R.string.distinguish_guide_failure);
                        // step goes from 4 to 3 here, so the retry button reruns this check;
                        // onClick's back path adds the one back.
                        step--;
                    }
                }
            }, 2000L);
        } else if (step == 4) {/*开始检测镜头是否定位*/
            negativeButton.setText(R.string.before);
            tipText.setGravity(Gravity.LEFT);
            // Ends the screen 3 run and clears every overlay, including the first one left up on
            // screens 2 and 3.
            MyApplication.getInstance().getPlugStateManager().stopDistinguish();
            removeShotView();
            statusImage.setVisibility(VISIBLE);
            statusImage.setBackgroundResource(R.drawable.ic_shot_check);
            tipText.setText(R.string.distinguish_guide_open_mirror);
            positiveButton.setText(R.string.next);
        } else if (step == 5) {/*展开视图*/
            // removeTransparentViews leaves the shot overlay alone, so stepping back from screen 6
            // or 7 keeps it while the other four from screen 7 go.
            removeTransparentViews();
            negativeButton.setText(R.string.before);
            // Ends the recognition run started on screen 6 when coming back from it.
            MyApplication.getInstance().getPlugStateManager().stopDistinguish();
            if (!shotTransparentView.isAttachedToWindow()) {
                // Placed at shotX and shotY - margin, taken from setDefaultPosition or from the
                // last passed check on screen 6.
                windowManager.addView(shotTransparentView, shotTransparentView.buildLayoutParams(shotSize, shotSize, shotX, shotY - margin));
            }

            statusImage.setVisibility(VISIBLE);
            statusImage.setBackgroundResource(R.drawable.ic_shot_check_in);
            tipText.setText(R.string.distinguish_guide_mirror);
            positiveButton.setText(R.string.distinguish_start);
        } else if (step == 6) {/*是否正确*/
            negativeButton.setText(R.string.before);
            tipText.setGravity(Gravity.CENTER);

            MyApplication.getInstance().getPlugStateManager().setShotPosition(shotTransparentView.getPosition());
            MyApplication.getInstance().getPlugStateManager().startDistinguish();
            tipText.setText(R.string.distinguish_ing);
            // The wait here is 1000 ms rather than 2000. As on screen 3, the disabled buttons keep
            // step at 7 until the callback runs.
            setStepEnable(false);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setStepEnable(true);
                    DistinguishResult result = MyApplication.getInstance().getPlugStateManager().getDistinguishResult();
                    //是否射击中心
                    boolean isSuccess = result != null && result.isShotMatched();
                    tipText.setGravity(Gravity.CENTER);
                    statusImage.setVisibility(VISIBLE);
                    if (isSuccess) {
                        statusImage.setBackgroundResource(R.drawable.ic_true);
                        tipText.setText(R.string.distinguish_guide_success);
                        positiveButton.setText(R.string.next);
                        // Unlike the first region, x and y keep their own names here, and y again
                        // has margin added back.
                        shotX = shotTransparentView.layoutParams.x;
                        shotY = shotTransparentView.layoutParams.y + margin;
                    } else {
                        statusImage.setBackgroundResource(R.drawable.ic_error);
                        tipText.setText(R.string.distinguish_guide_failure);
                        positiveButton.setText(R.string.distinguish_guide_re);
                        // step goes from 7 to 6 so the retry button reruns this check.
                        step--;
                    }
                }
            }, 1000L);

        } else if (step == 7) {/*展开全部识别区域*/
            negativeButton.setText(R.string.before);
            MyApplication.getInstance().getPlugStateManager().stopDistinguish();
            statusImage.setVisibility(GONE);
            tipText.setGravity(Gravity.LEFT);
            tipText.setText(R.string.distinguish_guide_end);
            positiveButton.setText(R.string.enable);
            // Each overlay is added only if absent. After a passed check the shot overlay is still
            // up from screen 5, and the other four are added at their stored positions.
            if (!firstTransparentView.isAttachedToWindow()) {
                windowManager.addView(firstTransparentView, firstTransparentView.buildLayoutParams(targetWidth, targetHeight, oneY, oneX - margin));
            }
            if (!secondTransparentView.isAttachedToWindow()) {
                windowManager.addView(secondTransparentView, secondTransparentView.buildLayoutParams(targetWidth, targetHeight, twoX, twoY - margin));
            }
            if (!shotTransparentView.isAttachedToWindow()) {
                windowManager.addView(shotTransparentView, shotTransparentView.buildLayoutParams(shotSize, shotSize, shotX, shotY - margin));
            }

            if (!lieTransparentView.isAttachedToWindow()) {
                windowManager.addView(lieTransparentView, lieTransparentView.buildLayoutParams(shotSize, shotSize, lieX, lieY - margin));
            }
            if (!squatTransparentView.isAttachedToWindow()) {
                windowManager.addView(squatTransparentView, squatTransparentView.buildLayoutParams(shotSize, shotSize, squatX, squatY - margin));
            }
        } else if (step == 8) {
            /*保存识别位置并启用识别*/
            negativeButton.setText(R.string.before);
            // All overlays are taken off screen first. The same five positions then go to the
            // state manager and into the saved JSON, together with the current rotation.
            removeShotView();
            MyApplication.getInstance().getPlugStateManager().setDistinguishOnePosition(firstTransparentView.getPosition());
            MyApplication.getInstance().getPlugStateManager().setDistinguishTwoPosition(secondTransparentView.getPosition());

            MyApplication.getInstance().getPlugStateManager().setSquatPosition(squatTransparentView.getPosition());
            MyApplication.getInstance().getPlugStateManager().setLiePosition(lieTransparentView.getPosition());
            MyApplication.getInstance().getPlugStateManager().setShotPosition(shotTransparentView.getPosition());
            MyApplication.getInstance().getPlugStateManager().startDistinguish();
            //保存匹配信息
            DistinguishPositionBean positionBean = new DistinguishPositionBean();
            positionBean.setDistinguishOnePosi(firstTransparentView.getPosition());
            positionBean.setDistinguishTwoPosi(secondTransparentView.getPosition());
            positionBean.setSquatPosi(squatTransparentView.getPosition());
            positionBean.setLiePosi(lieTransparentView.getPosition());
            positionBean.setShotPosi(shotTransparentView.getPosition());
            // setDefaultPosition compares this saved rotation with the one at load time when
            // deciding whether to keep the notch offset.
            positionBean.setRotation(MyApplication.getInstance().getPlugStateManager().getRotation());
            String json = gson.toJson(positionBean);
            // setDefaultPosition reads this same key, so the two must match.
            SpUtil.getInstance().putString("DISTINGUISH_POSITION", json);

            //直接使能分析
            SpUtil.getInstance().putBoolean("DISTINGUISH_ENABLE", true);
            MyApplication.getInstance().getPlugStateManager().setDistinguishEnable(true);


            //显示悬浮球
            DistinguishShowView shotView = MyApplication.getInstance().getPlugStateManager().getDistinguishShowView();
            // Added only when the state manager has a floating ball and it is not already in a
            // window, so a second addView is avoided.
            if (shotView != null && !shotView.isAttachedToWindow()) {
                //展开悬浮球
                windowManager.addView(shotView, shotView.createLayoutParams(DimenUtil.dp2px(50)));
            }

            dividerView.setVisibility(GONE);
            negativeButton.setVisibility(GONE);

            positiveButton.setText(R.string.distinguish_guide_end_guide);
            // The string is parsed as HTML so its markup shows as formatted text.
            tipText.setText(Html.fromHtml(getContext().getString(R.string.distinguish_guide_floating_ball)));
        } else if (step == 9) {
            // As on the cancel and skip paths, finishGuide exits the guide and shows the main bar.
            // onDetachedFromWindow clears the guide-showing flag.
            step = 0;
            windowManager.removeView(this);
            finishGuide();
        }
    }

    /*删除射击球*/
    private void removeShotView() {
        // Removes all five overlays, the four from removeTransparentViews and then the shot one;
        // each removal is guarded because removeView on a view that is not attached throws.
        removeTransparentViews();
        if (shotTransparentView.isAttachedToWindow()) {
            windowManager.removeView(shotTransparentView);
        }
    }


    /**
     * Covers the four overlays other than the shot one; screen 5 relies on this to keep the shot
     * overlay up.
     */
    private void removeTransparentViews() {
        if (squatTransparentView.isAttachedToWindow()) {
            windowManager.removeView(squatTransparentView);
        }

        if (firstTransparentView.isAttachedToWindow()) {
            windowManager.removeView(firstTransparentView);
        }

        if (secondTransparentView.isAttachedToWindow()) {
            windowManager.removeView(secondTransparentView);
        }
        if (lieTransparentView.isAttachedToWindow()) {
            windowManager.removeView(lieTransparentView);
        }
    }

    /**
     * Only back and next are disabled while a check runs; skip and shrink stay usable.
     */
    private void setStepEnable(boolean enable) {
        negativeButton.setEnabled(enable);
        positiveButton.setEnabled(enable);
    }

    /**
     * Builds the window params for this card and also keeps them in the layoutParams field.
     */
    public WindowManager.LayoutParams createLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        // Overlay windows need TYPE_APPLICATION_OVERLAY from Android O on, and older releases use
        // TYPE_SYSTEM_ALERT; both require the overlay permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        //旋转角度，单位为度
        int rotation = RotationUtil.getInstance().getRotation(MyApplication.getInstance());
        // At 90 or 270 degrees the navigation and status bars are hidden as well; other rotations
        // ask only for immersive mode.
        if (rotation == 90 || rotation == 270)
            layoutParams.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_IMMERSIVE |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        else
            layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From Android P on, the window may extend into a display cutout on the short edges.
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Not focusable: the window behind keeps key input, and touches outside the card pass
        // through to it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // RGBA_8888 keeps any translucent parts of the layout.
        layoutParams.format = PixelFormat.RGBA_8888;
        return layoutParams;
    }

    /**
     * Fills the ten position fields before the overlays are placed. They come from the layout
     * saved on screen 8 or, if none is saved, from the centre values computed in the constructor.
     * Screens 2, 5 and 7 read whatever this leaves, and all ten stay 0 if it never runs.
     */
    public void setDefaultPosition() {
        String value = SpUtil.getInstance().getString("DISTINGUISH_POSITION");
        if (!TextUtils.isEmpty(value)) {
            // Each position string has its own separator ('x', '/', '-', '_' or '*'). The text
            // before it is the first number; the text after it, minus the final character, is the
            // second.
            positionBean = gson.fromJson(value, DistinguishPositionBean.class);
            String shotOnePosi = positionBean.getDistinguishOnePosi();
            String shotTwoPosi = positionBean.getDistinguishTwoPosi();
            String squatPosi = positionBean.getSquatPosi();
            String lieDownPosi = positionBean.getLiePosi();
            String shotingPosi = positionBean.getShotPosi();
            // This saved notch height is subtracted from the first number of every position unless
            // it is zeroed below.
            notchHeight = SpUtil.getInstance().getInt("NOTCH_P_HEIGHT");
            int rotation = MyApplication.getInstance().getPlugStateManager().getRotation();
            // Together these checks drop the offset when the notch is hidden, or when the device
            // is now at ROTATION_270 and the layout was saved at that rotation; otherwise it
            // stays.
            if ((rotation == Surface.ROTATION_270 && positionBean.getRotation() == rotation) || MyApplication.getInstance().getPlugStateManager().isNotchHidden()) {
                notchHeight = 0;
            } else if (rotation == Surface.ROTATION_90 && positionBean.getRotation() == rotation && MyApplication.getInstance().getPlugStateManager().isNotchHidden()) {
                notchHeight = 0;
            }
            // The first number goes to oneY and the second to oneX, matching the swap used on
            // screens 2, 3 and 7. For example, 100, 'x', 250 and one trailing character with
            // notchHeight 40 give oneY 60 and oneX 250.
            oneY = Integer.parseInt(shotOnePosi.substring(0, shotOnePosi.indexOf("x"))) - notchHeight;
            oneX = Integer.parseInt(shotOnePosi.substring(shotOnePosi.indexOf("x") + 1, shotOnePosi.length() - 1));
            // The other four positions follow the plain x-then-y order.
            twoX = Integer.parseInt(shotTwoPosi.substring(0, shotTwoPosi.indexOf("/"))) - notchHeight;
            twoY = Integer.parseInt(shotTwoPosi.substring(shotTwoPosi.indexOf("/") + 1, shotTwoPosi.length() - 1));

            squatX = Integer.parseInt(squatPosi.substring(0, squatPosi.indexOf("-"))) - notchHeight;
            squatY = Integer.parseInt(squatPosi.substring(squatPosi.indexOf("-") + 1, squatPosi.length() - 1));

            lieX = Integer.parseInt(lieDownPosi.substring(0, lieDownPosi.indexOf("_"))) - notchHeight;
            lieY = Integer.parseInt(lieDownPosi.substring(lieDownPosi.indexOf("_") + 1, lieDownPosi.length() - 1));

            shotX = Integer.parseInt(shotingPosi.substring(0, shotingPosi.indexOf("*"))) - notchHeight;
            shotY = Integer.parseInt(shotingPosi.substring(shotingPosi.indexOf("*") + 1, shotingPosi.length() - 1));
        } else {
            // Defaults keep the swap: the first region gets x = centerX and y = centerY, so it is
            // placed at centerY - margin. With a 2400 by 1080 screen and a 200 px target, that is
            // x 1100 and y 540 - margin. The second region starts at the same spot, and the shot,
            // squat and lie regions share the shot centre.
            oneY = centerX;
            oneX = centerY;
            twoX = centerX;
            twoY = centerY;
            shotX = shotCenterX;
            shotY = shotCenterY;

            squatX = shotCenterX;
            squatY = shotCenterY;

            lieX = shotCenterX;
            lieY = shotCenterY;
        }
    }
}
