/*
 * Provides a draggable text marker for one of seven numbered controls, drawn as a centered label
 * on a background shape in its own overlay window. The position index picks the label and the
 * separator that getPosition puts between x and y. buildLayoutParams creates the parameters that
 * onTouchEvent and getPosition later read and change, so it has to be called first. For positions
 * 0 and 4, an offset derived from a stored real screen size is subtracted from y when the window
 * is placed and added back when the position is exported. Dragging keeps the whole measured view
 * inside maxWidth by maxHeight.
 */
package com.rensarix.nativereflect.plug.shot.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.ex.R;
import com.rensarix.nativereflect.MyApplication;

import d.b.a.a.SettingsStore;
import d.d.a.j.SpUtil;

public class DistinguishView extends TextView {
    public WindowManager.LayoutParams layoutParams;
    public final WindowManager windowManager;
    public float rawX;
    public float rawY;
    public float downRawX;
    public float downRawY;
    public float offsetX;
    public float offsetY;
    /**
     * A move event starts dragging only after the finger has travelled 8 px on one axis.
     */
    public int touchSlop = 8;
    public int maxWidth = 0;
    public int maxHeight = 0;
    /**
     * 0 to 6 select label and separator; other values leave the text unset and the separator "x".
     */
    public int position;
    public boolean notchFlag;
    public int notchHeight;
    /**
     * Size from the latest measure pass, used by the drag clamp; both stay 0 until the view is
     * first measured.
     */
    public int measuredHeight = 0;
    public int measuredWidth = 0;
    /**
     * Half the difference between the stored real screen size and the shorter of maxWidth and
     * maxHeight.
     */
    public int notchOffset = 0;

    public DistinguishView(Context context, WindowManager windowManager, int position, int maxWidth, int maxHeight) {
        super(context);
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.windowManager = windowManager;
        setBackgroundResource(R.drawable.shape_bg);
        setGravity(Gravity.CENTER);
        setTextColor(getResources().getColor(R.color.colorMain));
        this.position = position;
        if (this.position == 0) {
            setText(R.string.firearms_one);
        } else if (this.position == 1) {
            setText(R.string.get_down);
        } else if (this.position == 2) {
            setText(R.string.squat_down);
        } else if (this.position == 3) {
            setText(R.string.open_mirror);
        } else if (this.position == 4) {
            setText(R.string.firearms_two);
        } else if (this.position == 5) {
            setText(R.string.left_probe);
        } else if (this.position == 6) {
            setText(R.string.right_probe);
        }
        notchFlag = SpUtil.getInstance().getBoolean("notchflag");
        notchHeight = SpUtil.getInstance().getInt("NOTCH_P_HEIGHT");
        // Example: a stored size of 1080 with maxWidth 2340 and maxHeight 1000 gives (1080 - 1000)
        // / 2 = 40. Integer division drops any half pixel, and a missing setting reads as 0, which
        // makes the offset negative.
        notchOffset = (SettingsStore.getInstance().getInt("SP_REAL_SCREEN_SIZE", 0) - Math.min(this.maxWidth, this.maxHeight)) / 2;
    }

    /**
     * Only positions 0 and 4 are shifted: with notchOffset 40, a requested y of 500 places the
     * window at 460.
     */
    public WindowManager.LayoutParams buildLayoutParams(int width, int height, int x, int y) {

        // positions 0 and 4 are shifted by the real screen size offset
        if (this.position == 0 || this.position == 4) {
            y -= notchOffset;
        }
        layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0新特性
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        int defaultDisplayRotation = windowManager.getDefaultDisplay().getRotation();
        int flag;
        // Immersive flags follow the default display's rotation at call time, adding fullscreen
        // and hidden navigation in landscape.
        if (defaultDisplayRotation == Surface.ROTATION_90 || defaultDisplayRotation == Surface.ROTATION_270) {
            flag = View.SYSTEM_UI_FLAG_IMMERSIVE |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        } else {
            flag = View.SYSTEM_UI_FLAG_IMMERSIVE;
        }
        layoutParams.systemUiVisibility = flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // Top-left gravity makes x and y distances from the top-left corner, matching the way the
        // drag clamp and getPosition use them.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.x = x;
        layoutParams.y = y;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.RGBA_8888;
        return layoutParams;

    }

    /**
     * Clamps negative coordinates to zero inside layoutParams, then formats "x<sep>y\n". Positions
     * 0 and 4 get notchOffset added back to y, so a window placed with a requested y of 500 and
     * offset 40 exports 500 again if it was not dragged.
     */
    public String getPosition() {
        // the separator tells which control the coordinates belong to
        String split = "x";
        if (this.position == 0) {
            split = "x";
        } else if (this.position == 1) {
            split = "_";
        } else if (this.position == 2) {
            split = "-";
        } else if (this.position == 3) {
            split = "*";
        } else if (this.position == 4) {
            split = "/";
        } else if (this.position == 5) {
            split = "~";
        } else if (this.position == 6) {
            split = "^";
        }
        if (layoutParams != null) {
            String str;
            if (layoutParams.x < 0) {
                layoutParams.x = 0;
            }
            if (layoutParams.y < 0) {
                layoutParams.y = 0;

            }

            if (notchFlag) {
                // Orientation code 1 with the notch not hidden is the only case that adds
                // notchHeight to x. The sum is integer addition done before the separator is
                // appended, so x 200 with notchHeight 80 yields "280".
                if (MyApplication.getInstance().getPlugManager().getOrientation() == 1 && !MyApplication.getInstance().getPlugManager().isNotchHidden()) {
                    if (this.position == 0 || this.position == 4) {
                        str = layoutParams.x + notchHeight + split + (layoutParams.y + notchOffset) + "\n";
                    } else {
                        str = layoutParams.x + notchHeight + split + layoutParams.y + "\n";
                    }
                } else {
                    if (this.position == 0 || this.position == 4) {
                        str = layoutParams.x + split + (layoutParams.y + notchOffset) + "\n";
                    } else {
                        str = layoutParams.x + split + layoutParams.y + "\n";
                    }
                }
            } else {
                if (this.position == 0 || this.position == 4) {
                    str = layoutParams.x + split + (layoutParams.y + notchOffset) + "\n";
                } else {
                    str = layoutParams.x + split + layoutParams.y + "\n";
                }
            }
            return str;
        } else {
            // Before buildLayoutParams has run, both axes are exported as zero, with no notch
            // offset.
            return "0" + split + "0\n";
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Caches the measured size for onTouchEvent, which reads these fields instead of measuring
        // during a drag.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (this.measuredHeight != getMeasuredHeight()) {
            measuredHeight = getMeasuredHeight();
        }
        if (this.measuredWidth != getMeasuredWidth()) {
            measuredWidth = getMeasuredWidth();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        rawX = event.getRawX();
        rawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // Keeps the finger-to-origin distance: a window at x 100 with the finger at 150
                // gives -50, so a move to 190 places it at 140.
                offsetX = layoutParams.x - downRawX;
                offsetY = layoutParams.y - downRawY;
                break;
            case MotionEvent.ACTION_MOVE:
                float downOffsetX = downRawX - rawX;
                float downOffsetY = downRawY - rawY;
                if (Math.abs(downOffsetX) < touchSlop && Math.abs(downOffsetY) < touchSlop) {
                    return false;
                }
                int layoutParamX = (int) ((offsetX + rawX));
                int layoutParamY = (int) (offsetY + rawY);

                // With maxWidth 2340 and measuredWidth 200, a computed x of 2200 becomes 2140, and
                // a negative x becomes 0. The far-edge test runs first, so a view wider than
                // maxWidth ends up at a negative x; y follows the same rule.
                if (layoutParamX + measuredWidth > maxWidth) {
                    layoutParamX = maxWidth - measuredWidth;
                } else if (layoutParamX < 0) {
                    layoutParamX = 0;
                }
                if (layoutParamY + measuredHeight > maxHeight) {
                    layoutParamY = maxHeight - measuredHeight;
                } else if (layoutParamY < 0) {
                    layoutParamY = 0;
                }
                layoutParams.x = layoutParamX;
                layoutParams.y = layoutParamY;
                // Applies the new origin immediately on each move event that passes the slop test.
                windowManager.updateViewLayout(this, layoutParams);
                break;
        }
        return false;
    }


}
