/*
 * A view that draws the fire bitmap as a square centred on (currentX, currentY). It can be moved
 * with update and removed from its parent with hide, and both calls work from a background thread.
 * id is a caller-assigned number kept for the caller's use.
 */
package com.rensarix.nativereflect.widget.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;

import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.utils.Utils;

public class PointView extends View {
    private ViewGroup parent;
    private Paint mPaint;

    private Bitmap fireBitmap;
    public int id;
    public float currentX = 40;
    public float currentY = 50;

    public PointView(Context context, ViewGroup parent, @ColorInt  int colorInt, int id) {
        super(context);
        this.parent = parent;
        this.id = id;

        mPaint= new Paint();
        mPaint.setColor(colorInt);
        fireBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fire);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        // The destination rect reaches 20dp to each side of the point, so if dp2px(20) gives 60, a
        // centre of (100, 100) yields the rect 40..160 on both axes; the null source rect draws
        // the whole bitmap scaled into it.
        canvas.drawBitmap(fireBitmap,null,new RectF(currentX-Utils.dp2px(20.0F), currentY-Utils.dp2px(20.0F), currentX+Utils.dp2px(20.0F), currentY+Utils.dp2px(20.0F)), mPaint);
    }

    public void update(float x, float y) {
        this.currentX = x;
        this.currentY = y;
        // postInvalidate, unlike invalidate, can be called off the UI thread.
        postInvalidate();
    }

    public void hide() {
        // Removal is posted to the view's queue so the parent is changed on the UI thread even
        // when hide is called elsewhere.
        post(new Runnable() {
            @Override
            public void run() {
                parent.removeView(PointView.this);
            }
        });
    }

}
