/*
 * Prepares drawing state for a grid-style view: a stroke paint, a reusable Rect, the display size
 * and a row and column count. The counts are 20 rows by 12 columns at rotation 0 or 180, and 12 by
 * 20 when the display is turned a quarter turn. All four constructors run the same setup. onDraw
 * is empty, so the view paints only its background.
 */
package com.rensarix.nativereflect.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

public class DeviceTestBackView extends View {
    private int row = 20;
    private int col = 12;

    private int width;
    private int height;
    private Paint mPaint;
    private Rect rect;
    private WindowManager manager;

    public DeviceTestBackView(Context context) {
        super(context);
        initview();
    }

    public DeviceTestBackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initview();
    }

    public DeviceTestBackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initview();
    }

    public DeviceTestBackView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initview();
    }

    private void initview() {
        manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        // Clearing the will-not-draw flag makes the framework call onDraw even when the view has
        // no background.
        setWillNotDraw(false);
        rect = new Rect();
        mPaint = new Paint();
        mPaint.setStrokeWidth(2);
        mPaint.setColor(Color.parseColor("#159a95"));
        mPaint.setStyle(Paint.Style.STROKE);
        // The size and rotation are read once at construction, so later rotations do not change
        // these values.
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;
        int rotation = manager.getDefaultDisplay().getRotation();
        //0:自然0度，1：顺时针90度（自然状态向左旋转90度）,2:180，3:顺时针270度，
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            row = 12;
            col = 20;
        } else {
            row = 20;
            col = 12;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
    }
}
