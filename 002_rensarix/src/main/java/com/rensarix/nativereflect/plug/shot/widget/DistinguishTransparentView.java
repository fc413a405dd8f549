/*
 * Provides a draggable labeled marker for one of five numbered controls, shown in its own overlay
 * window. The position index picks the label in the constructor and the separator that getPosition
 * puts between the exported x and y. buildLayoutParams must run before touch handling or a useful
 * getPosition, because both read and change the parameters it creates. onTouchEvent moves the
 * window through the shared WindowManager, clamping its origin to the given maximums. Notch
 * settings read once in the constructor decide whether a notch height is added to the exported x.
 */
package com.rensarix.nativereflect.plug.shot.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ex.R;
import com.rensarix.nativereflect.MyApplication;

import d.d.a.j.DimenUtil;
import d.d.a.j.SpUtil;

public class DistinguishTransparentView extends LinearLayout {
    public WindowManager.LayoutParams layoutParams;
    public final WindowManager windowManager;
    /**
     * Latest raw screen coordinates of the current touch event.
     */
    public float rawX;
    public float rawY;
    /**
     * Finger position at ACTION_DOWN, used to measure how far a drag has gone.
     */
    public float downRawX;
    public float downRawY;
    /**
     * Difference between the window origin and the finger at ACTION_DOWN, which keeps the same
     * point of the marker under the finger while dragging.
     */
    public float offsetX;
    public float offsetY;
    /**
     * Distance in pixels, on either axis, the finger must travel before a move event repositions
     * the window.
     */
    public int touchSlop = 3;
    /**
     * Upper limits for the window origin during a drag. The view's own size is not subtracted, so
     * the marker can reach past these values.
     */
    public int maxWidth = 0;
    public int maxHeight = 0;
    /**
     * 0 to 4 select a label and separator; any other value keeps the label from the layout and the
     * separator "x".
     */
    public int position;
    public boolean notchFlag;
    public int notchHeight;
    public final TextView nameView;

    public DistinguishTransparentView(Context context, WindowManager windowManager, int position, int maxWidth, int maxHeight) {
        super(context);
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.windowManager = windowManager;
        nameView = LayoutInflater.from(context).inflate(R.layout.layout_distinguish_transparent, this).findViewById(R.id.tv_name);
        this.position = position;
        if (this.position == 0) {
            nameView.setText(R.string.firearms_one);
        } else if (this.position == 1) {
            nameView.setText(R.string.get_down);
        } else if (this.position == 2) {
            nameView.setText(R.string.squat_down);
        } else if (this.position == 3) {
            nameView.setText(R.string.open_mirror);
        } else if (this.position == 4) {
            nameView.setText(R.string.firearms_two);
        }
        // Both notch values are read only here, so later changes to the stored settings do not
        // reach an existing instance.
        notchFlag = SpUtil.getInstance().getBoolean("notchflag");
        notchHeight = SpUtil.getInstance().getInt("NOTCH_P_HEIGHT");
    }

    /**
     * Returns and stores a new parameter set anchored at the top left. The window is made 15dp
     * taller than requested, and getPosition adds the same 15dp to the exported y.
     */
    public WindowManager.LayoutParams buildLayoutParams(int width, int height, int x, int y) {
        layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0新特性
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // Rotation comes from the window manager's default display at call time; 90 or 270 degrees
        // adds fullscreen and hidden navigation to the immersive flag.
        int defaultDisplayRotation = windowManager.getDefaultDisplay().getRotation();
        int flag;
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
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = width;
        layoutParams.height = height + DimenUtil.dp2px(15f);
        layoutParams.x = x;
        layoutParams.y = y;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.RGBA_8888;
        return layoutParams;

    }

    /**
     * Negative coordinates are clamped to zero and written back into layoutParams without calling
     * updateViewLayout. Example with the notch branch taken: x = 200, notchHeight = 80, y = 300,
     * and 15dp converting to 45 px. Then 200 + 80 is summed as integers before the separator is
     * appended, giving "280x345\n" for position 0.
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
                // Orientation code 1 with the notch not hidden is the only case that shifts x by
                // notchHeight; y gets the 15dp in every branch.
                if (MyApplication.getInstance().getPlugManager().getOrientation() == 1 && !MyApplication.getInstance().getPlugManager().isNotchHidden()) {
                    str = layoutParams.x + notchHeight + split + (layoutParams.y + DimenUtil.dp2px(15f)) + "\n";
                } else {
                    str = layoutParams.x + split + (layoutParams.y + DimenUtil.dp2px(15f)) + "\n";
                }
            } else {
                str = layoutParams.x + split + (layoutParams.y + DimenUtil.dp2px(15f)) + "\n";
            }
            return str;
        } else {
            // Before buildLayoutParams has run, both axes are exported as zero and no 15dp is
            // added.
            return "0" + split + "0\n";
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw coordinates are relative to the screen, so they stay consistent while the window
        // under the finger moves.
        rawX = event.getRawX();
        rawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // Example: a window at x = 100 and a finger down at 150 give offsetX = -50; a move
                // to 190 then puts the window at 140.
                offsetX = layoutParams.x - downRawX;
                offsetY = layoutParams.y - downRawY;
                break;
            case MotionEvent.ACTION_MOVE:
                float downOffsetX = downRawX - rawX;
                float downOffsetY = downRawY - rawY;
                // Until the finger is touchSlop away on at least one axis the event is skipped, so
                // small jitter does not move the marker.
                if (Math.abs(downOffsetX) < touchSlop && Math.abs(downOffsetY) < touchSlop) {
                    return false;
                }
                int layoutParamX = (int) ((offsetX + rawX));
                int layoutParamY = (int) (offsetY + rawY);

                // With maxWidth = 1000, a computed x of 1200 becomes 1000 and -20 becomes 0; y is
                // clamped the same way against maxHeight.
                if (layoutParamX > maxWidth) {
                    layoutParamX = maxWidth;
                } else if (layoutParamX < 0) {
                    layoutParamX = 0;
                }
                if (layoutParamY > maxHeight) {
                    layoutParamY = maxHeight;
                } else if (layoutParamY < 0) {
                    layoutParamY = 0;
                }
                layoutParams.x = layoutParamX;
                layoutParams.y = layoutParamY;

                windowManager.updateViewLayout(this, layoutParams);
                break;
        }
        // False is returned for every action, including the moves that reposition the window.
        return false;
    }


}
