/*
 * Clips itself and its children to a rectangle with 15dp rounded top corners and square bottom
 * corners. onLayout fits the clip path to the measured size, and draw applies the clip before any
 * drawing, so the background and children are both cut.
 */
package com.rensarix.nativereflect.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.rensarix.nativereflect.utils.Utils;

public class RoundRelativeLayout extends RelativeLayout {

    private Path roundPath;
    private RectF rectF;

    private float roundRadius = Utils.dp2px(15);

    public RoundRelativeLayout(Context context) {
        super(context);
        init();
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public RoundRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Clearing the will-not-draw flag makes the framework call draw here instead of skipping
        // straight to dispatchDraw, which would bypass the clip.
        setWillNotDraw(false);
        roundPath = new Path();
        rectF = new RectF();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        rectF.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
        // The eight radii are x,y pairs for top-left, top-right, bottom-right and bottom-left in
        // that order, so only the top two corners are rounded.
        roundPath.addRoundRect(rectF, new float[]{roundRadius, roundRadius, roundRadius, roundRadius, 0, 0, 0, 0}, Path.Direction.CW);

    }

    @Override
    public void draw(Canvas canvas) {
        // The clip is applied in draw rather than onDraw, so it covers the background and every
        // child drawn by super.draw.
        canvas.clipPath(roundPath);
        super.draw(canvas);
    }

}
