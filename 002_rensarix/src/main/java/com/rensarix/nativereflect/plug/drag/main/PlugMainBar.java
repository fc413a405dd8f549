/*
 * Shows a floating bar as an overlay window through PlugManager and routes its touches. The touch
 * listener on the ball tracks drags and moves the window by rewriting mBarLayoutParams. It also
 * sets isMove, so the click and long-click handlers can tell that the gesture was a drag and do
 * nothing. isEdit records whether the key views and the menu are shown, and switchEdit() flips
 * both together. The same layout params object is used for addView and for every later updateview.
 */
package com.rensarix.nativereflect.plug.drag.main;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.ScreenUtils;
import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.plug.PlugManager;
import com.rensarix.nativereflect.plug.drag.QuiceConfigView;
import com.rensarix.nativereflect.plug.guide.WindowGuideView;
import com.rensarix.nativereflect.utils.Utils;
import com.rensarix.sdk.util.HSTouchMapKeyManager;

/**
 * Floating main bar of the plug: a draggable ball and a menu. A tap on the ball switches the key
 * edit mode on and off (with quick switch on, it opens the quick config list instead and a long
 * press switches the edit mode). The menu opens the save-config and choose-config panels.
 */
public class PlugMainBar extends LinearLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
    /**
     * Set as the view tag and passed to WindowGuideView.show, so the guide step can name the bar.
     */
    public static final String TAG = PlugMainBar.class.getName();
    private ImageView mBarView;
    private View mMenuView;
    private View mAddConfigView;
    private View mChoiceConfigView;
    private WindowManager.LayoutParams mBarLayoutParams;
    /**
     * Starts false to match the menu, which the constructor hides.
     */
    private boolean isEdit = false;
    /**
     * Reset on ACTION_DOWN and set once the finger leaves the slop square. onClick and onLongClick
     * read it, and they run after the touch listener because it returns false.
     */
    private boolean isMove = false;
    private float startX;
    private float startY;
    /**
     * Offset from the finger's raw position to the window origin, so the bar keeps the point where
     * it was grabbed.
     */
    private float spaceX;
    private float spaceY;
    /**
     * The 24 is only a start value. The constructor replaces it with the system touch slop.
     */
    private int moveSlop = 24;

    public PlugMainBar(Context context) {
        super(context);
        setTag(TAG);
        inflate(context, R.layout.plug_main_bar, this);
        mBarView = findViewById(R.id.bar);
        mMenuView = findViewById(R.id.menu);
        mAddConfigView = findViewById(R.id.add_config);
        mChoiceConfigView = findViewById(R.id.choice_config);
        mMenuView.setVisibility(GONE);
        moveSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mBarView.setOnTouchListener(this);
        mBarView.setOnClickListener(this);
        mBarView.setOnLongClickListener(this);
        mAddConfigView.setOnClickListener(this);
        mChoiceConfigView.setOnClickListener(this);
        // The ball starts in the current SDK connection state. Later changes come in through
        // setConnect().
        setConnect(MyApplication.getApplication().getmSdkManager().isConnect());
        initLayoutParams();
    }

    private void initLayoutParams() {
        mBarLayoutParams = new WindowManager.LayoutParams();
        // From Android O on, overlay windows must use TYPE_APPLICATION_OVERLAY. TYPE_PHONE is only
        // used below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBarLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            mBarLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        int rotation = HSTouchMapKeyManager.getInstance().getScreenRotation(MyApplication.getApplication());
        // At 90 or 270 degrees (landscape) the bar's window also hides the navigation and status
        // bars. In portrait only the immersive flag is set.
        if (rotation == 90 || rotation == 270) {
            mBarLayoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        } else {
            mBarLayoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE;
        }
        mBarLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        mBarLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mBarLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The bar never takes key focus, so keys and text input stay with the window underneath.
        mBarLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mBarLayoutParams.format = PixelFormat.RGBA_8888;
        // Same place as the bar in the first guide step (40dp from the top-left corner).
        mBarLayoutParams.x = Utils.dp2px(40);
        mBarLayoutParams.y = Utils.dp2px(40);
    }

    /**
     * Adds the bar; the first time, the guide pointing at the bar follows once it is laid out.
     */
    public void show() {
        MyApplication.getApplication().getPlugManager().addView(this, mBarLayoutParams);
        // Posting waits until the ball has been laid out and drawn, so the drawing cache holds the
        // ball's image for the guide.
        mBarView.post(new Runnable() {
            @Override
            public void run() {
                mBarView.setDrawingCacheEnabled(true);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(mBarView.getDrawingCache());
                WindowGuideView.show(MyApplication.getApplication(), bitmapDrawable, 0, TAG);
            }
        });
    }

    public void setConnect(boolean connect) {
        // The connection is shown only through the ball's selected state.
        mBarView.setSelected(connect);
    }

    private void switchEdit() {
        PlugManager plugManager = MyApplication.getApplication().getPlugManager();
        // The key views and the menu are always shown or hidden together, so the menu is visible
        // exactly while isEdit is true.
        if (isEdit) {
            plugManager.hideKeyViews();
            mMenuView.setVisibility(GONE);
            isEdit = false;
        } else {
            plugManager.showKeyViews();
            mMenuView.setVisibility(VISIBLE);
            isEdit = true;
        }
    }

    /**
     * The quick list opens on the side of the screen where the bar is: 0 left, 1 right.
     */
    private void showQuickConfig() {
        int position = 0;
        // Compares the bar's centre with the screen's centre. For example, on a 1080 px wide
        // screen with x 600 and width 120, the centre is 600 + 60 = 660, which is more than 540,
        // so the list opens on the right.
        if (mBarLayoutParams.x + getWidth() / 2 > ScreenUtils.getScreenWidth() / 2) {
            position = 1;
        }
        QuiceConfigView quiceConfigView = new QuiceConfigView(getContext(), position);
        // PlugManager is put into edit state before the quick list is added.
        MyApplication.getApplication().getPlugManager().setInEdit(true);
        MyApplication.getApplication().getPlugManager().addView(quiceConfigView, quiceConfigView.getmyLayoutParams(position));
    }

    @Override
    public void onClick(View v) {
        if (v == mBarView) {
            // After a drag, the click that Android still delivers on lift is ignored.
            if (isMove) {
                return;
            }
            // In edit mode a tap always leaves edit mode, even with the quick switch on.
            if (!isEdit && MyApplication.getApplication().getPlugManager().isOpenquick()) {
                showQuickConfig();
            } else {
                switchEdit();
            }
        } else if (v == mAddConfigView) {
            // A new panel is built on each tap and added through PlugManager with the panel's own
            // layout params.
            PlugAddConfig plugAddConfig = new PlugAddConfig(getContext());
            MyApplication.getApplication().getPlugManager().addView(plugAddConfig, plugAddConfig.getLayoutParams());
        } else if (v == mChoiceConfigView) {
            PlugChoiceConfig plugChoiceConfig = new PlugChoiceConfig(getContext());
            MyApplication.getApplication().getPlugManager().addView(plugChoiceConfig, plugChoiceConfig.getLayoutParams());
        }
    }

    /**
     * With the quick switch on, a tap opens the quick list; the edit mode, and with it the menu
     * whose config panel holds the quick switch, is reached only by this long press.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v == mBarView && !isMove && MyApplication.getApplication().getPlugManager().isOpenquick()) {
            switchEdit();
            // Returning true consumes the press, so no click follows it.
            return true;
        }
        // When false is returned (quick switch off), the press is not consumed and the lift still
        // counts as a click, which switches the edit mode.
        return false;
    }

    /**
     * Drags the bar. Once the finger has left the slop square, the touch is no click and no long
     * press.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Events whose pointer id is 6 or higher are consumed here and never move the bar or reach
        // click handling.
        if (event.getPointerId(event.getActionIndex()) >= 6) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isMove = false;
                startX = event.getRawX();
                startY = event.getRawY();
                // For example, with the window at x 100 and the finger at raw x 130, spaceX is
                // -30. When the finger reaches 200, the bar moves to x 170.
                spaceX = mBarLayoutParams.x - startX;
                spaceY = mBarLayoutParams.y - startY;
                break;
            case MotionEvent.ACTION_MOVE:
                float nowX = event.getRawX();
                float nowY = event.getRawY();
                // Until the first move leaves the slop square on either axis, the bar stays put
                // and a tap or long press is still possible.
                if (!isMove && Math.abs(startX - nowX) < moveSlop && Math.abs(startY - nowY) < moveSlop) {
                    break;
                }
                if (!isMove) {
                    isMove = true;
                    // Cancelling stops the pending long press from firing during the drag.
                    v.cancelLongPress();
                }
                mBarLayoutParams.x = (int) (spaceX + nowX);
                mBarLayoutParams.y = (int) (spaceY + nowY);
                // The window is moved by passing the same updated params object back to
                // PlugManager.
                MyApplication.getApplication().getPlugManager().updateview(this, mBarLayoutParams);
                break;
            default:
                break;
        }
        // Returning false lets the view's own handling still detect clicks and long presses, which
        // then check isMove.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The same pointer filter is applied for the whole bar. Returning true routes these events
        // to the bar itself instead of its children, such as the menu buttons.
        if (ev.getPointerId(ev.getActionIndex()) >= 6) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
