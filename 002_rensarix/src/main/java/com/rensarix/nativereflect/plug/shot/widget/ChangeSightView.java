package com.rensarix.nativereflect.plug.shot.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatTextView;

import com.android.ex.R;
import com.rensarix.nativereflect.MyApplication;

import d.b.a.a.d_2;
import d.b.a.a.e_2;
import lib.core.app.feature.detect.model.DistinguishResult;
import lib.core.app.util.DimenUtil;
import lib.core.sdk.helper.RotationUtil;

public class ChangeSightView extends AppCompatTextView {
    public float downX;
    public float downY;
    public long downTime = 0L;
    public WindowManager.LayoutParams layoutParams;
    public float offsetX;
    public float offsetY;
    public float touchX;
    public float touchY;
    public int touchSlop = 12;
    public boolean moved = false;

    public boolean[] changeSightArray = new boolean[2];
    public boolean changeSight = false;

    public int screenWidth = 0;
    public int screenHeight = 0;
    public int viewHeight = 0;
    public int viewWidth = 0;
    public SparseArray<Boolean> sixSightStates = new SparseArray<>();
    public SparseArray<Boolean> eightSightStates = new SparseArray<>();
    public int sightType;
    public int sightIndex = 0;

    public ChangeSightView(Context context) {
        super(context);
        setBackgroundResource(R.drawable.shape_bg_circle);
        getPaint().setTextSize(DimenUtil.dp2px(context, 18));
        setTextColor(Color.WHITE);
        setWillNotDraw(true);
        setGravity(Gravity.CENTER);
        screenWidth = e_2.b();
        screenHeight = e_2.a();
    }

    /**
     * Flips the zoom state of the current 6x or 8x sight and returns the number to show.
     */
    public int toggleSight() {
        int zoom = 6;
        if (sightType == 6) {
            boolean sixSwitched = sixSightStates.get(sightIndex, false);
            if (!sixSwitched) {
                zoom = 3;
            }
            changeSightArray[1] = !sixSwitched;
            sixSightStates.put(sightIndex, !sixSwitched);
        } else {
            zoom = sightType;
        }
        if (sightType == 8) {
            boolean eightSwitched = eightSightStates.get(sightIndex, false);
            zoom = eightSwitched ? 8 : 4;
            changeSightArray[0] = !eightSwitched;
            eightSightStates.put(sightIndex, !eightSwitched);
        }
        return zoom;
    }

    public boolean isChangeSight() {
        return this.changeSight;
    }

    public boolean[] getChangeSightArray() {
        return changeSightArray;
    }

    public WindowManager.LayoutParams getLp() {
        if (layoutParams == null) {
            String position = d_2.a().a("SP_BAG_SIGHT_POSITION", "");
            int x = MyApplication.getInstance().getFloatViewManager().getScreenWidth() / 5;
            int y = MyApplication.getInstance().getFloatViewManager().getScreenHeight() / 4;
            if (!TextUtils.isEmpty(position) && !"0_0".equals(position)) {
                x = Integer.parseInt(position.substring(0, position.indexOf("_")));
                y = Integer.parseInt(position.substring(position.indexOf("_") + 1));
            }
            layoutParams = new WindowManager.LayoutParams();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            int rotation = RotationUtil.getInstance().getRotation(MyApplication.getInstance());
            if (rotation == 90 || rotation == 270) {
                layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            } else {
                layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            this.layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            this.layoutParams.width = DimenUtil.dpToPx(40.0f);
            this.layoutParams.height = DimenUtil.dpToPx(40.0f);
            this.layoutParams.x = x;
            this.layoutParams.y = y;
            this.layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            this.layoutParams.format = PixelFormat.RGBA_8888;
        }
        return this.layoutParams;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (this.viewHeight != getMeasuredHeight()) {
            this.viewHeight = getMeasuredHeight();
        }
        if (this.viewWidth != getMeasuredWidth()) {
            this.viewWidth = getMeasuredWidth();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        this.touchX = motionEvent.getRawX();
        this.touchY = motionEvent.getRawY();
        int action = motionEvent.getAction();
        if (action != MotionEvent.ACTION_DOWN) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                // a short tap without dragging toggles the sight
                if (System.currentTimeMillis() - this.downTime < 1000 && !this.moved) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(toggleSight());
                    setText(stringBuilder.toString());
                    changeSight = true;
                    DistinguishResult result = MyApplication.getInstance().getFloatViewManager().getDistinguishResult();
                    result.update(result.getGunIndex(), result.getSight(), result.getFight(), result.getPress());
                }
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(layoutParams.x);
                stringBuilder.append("_");
                stringBuilder.append(layoutParams.y);
                d_2.a().b("SP_BAG_SIGHT_POSITION", stringBuilder.toString());
                this.moved = false;
                return super.onTouchEvent(motionEvent);
            } else if (action == MotionEvent.ACTION_MOVE) {
                float dx = downX - touchX;
                float dy = downY - touchY;
                if (!(Math.abs(dx) >= touchSlop) && !(Math.abs(dy) >= touchSlop)) {
                    return super.onTouchEvent(motionEvent);
                }
                this.moved = true;
                int newX = (int) (touchX + offsetX);
                int newY = (int) (touchY + offsetY);
                if (newX + viewWidth > screenWidth) {
                    newX = screenWidth - viewWidth;
                } else if (newX < 0) {
                    newX = 0;
                }
                if (newY + viewHeight > screenHeight) {
                    newY = screenHeight - viewHeight;
                } else if (newY < 0) {
                    newY = 0;
                }
                layoutParams.x = newX;
                layoutParams.y = newY;
                MyApplication.getInstance().getFloatViewManager().updateViewLayout(this, layoutParams);
                return super.onTouchEvent(motionEvent);
            } else if (action != MotionEvent.ACTION_POINTER_DOWN) {
                return super.onTouchEvent(motionEvent);
            }
        }
        this.downTime = System.currentTimeMillis();
        this.downX = motionEvent.getRawX();
        this.downY = motionEvent.getRawY();
        this.offsetX = this.layoutParams.x - this.downX;
        this.offsetY = this.layoutParams.y - this.downY;
        return super.onTouchEvent(motionEvent);
    }

    public void setChangeSight(boolean changeSight) {
        this.changeSight = changeSight;
    }

    public void setSight(int sightType, int sightIndex) {
        int zoom;
        this.sightIndex = sightIndex;
        this.sightType = sightType;
        if (sightType == 6) {
            boolean sixSwitched = sixSightStates.get(sightIndex, false);
            changeSightArray[1] = sixSwitched;
            zoom = sixSwitched ? 3 : 6;
        } else {
            zoom = sightType;
        }
        if (sightType == 8) {
            Boolean eightSwitched = eightSightStates.get(sightIndex, false);
            changeSightArray[0] = eightSwitched;
            zoom = eightSwitched ? 4 : 8;
        }
        setText("" + zoom);
    }

    public ChangeSightView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public ChangeSightView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
