/*
 * Draws a crosshair over a full-screen overlay: one vertical and one horizontal line, 2 px wide in
 * the main color, crossing at the stored point. getLp supplies the window parameters, and
 * setPosition stores the point that onDraw reads.
 */
package com.rensarix.nativereflect.plug.shot.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.rensarix.nativereflect.R;

public class LineView extends View {
    public Paint paint;
    /**
     * Coordinates in this view's pixels; both start at 0, so the lines lie on the left and top
     * edges until a position is set.
     */
    public float positionX;
    public float positionY;

    public LineView(Context context) {
        super(context);
        this.paint = new Paint();
        paint.setStrokeWidth(2f);
        paint.setColor(getResources().getColor(R.color.colorMain));
    }

    /**
     * Builds a new parameter set on each call: full-screen, not focusable and anchored at the top
     * left.
     */
    public WindowManager.LayoutParams getLp() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0新特性
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.RGBA_8888;
        return layoutParams;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The vertical line spans the full height at positionX, the horizontal one the full width
        // at positionY.
        canvas.drawLine(positionX, 0, positionX, getHeight(), paint);
        canvas.drawLine(0, positionY, getWidth(), positionY, paint);
    }

    /**
     * Only stores the values; nothing here calls invalidate, so the lines move at the next draw
     * the caller triggers.
     */
    public void setPosition(float x, float y) {
        this.positionX = x;
        this.positionY = y;
    }
}
