/*
 * Draws a circular progress ring with a text label at its center. Each onMeasure stores the
 * measured size and calls init, which rebuilds the paints and the ring bounds, so mRectf only
 * exists once the view has been measured. setProgress turns a percentage into a sweep angle, and
 * setText sets a message that replaces the percentage text. Both call postInvalidate, so they can
 * be called from a thread other than the UI thread.
 */
package com.rensarix.nativereflect.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.rensarix.nativereflect.utils.Utils;

public class DfuAnimCircle extends View {
    private int progress = 0;
    private int textprogress = 0;

    private String msg;
    int viewWidth;
    int viewHeight;
    private Paint mPaint, mPaint2;
    private Paint mTextPaint, mTextPaint2;
    private RectF mRectf;

    /**
     * The constructors create no paints; init runs from onMeasure instead.
     */
    public DfuAnimCircle(Context context) {
        super(context);
    }

    public DfuAnimCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DfuAnimCircle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DfuAnimCircle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setColor(Color.parseColor("#e18c00"));
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(Utils.dp2px(5));

        mPaint2 = new Paint();
        mPaint2.setColor(Color.GREEN);
        mPaint2.setAntiAlias(true);
        mPaint2.setStyle(Paint.Style.STROKE);
        mPaint2.setStrokeWidth(Utils.dp2px(5));

        mTextPaint = new Paint();
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTypeface(Typeface.DEFAULT);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTextSize(Utils.sp2px(getContext(), 18));
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        mTextPaint2 = new Paint();
        mTextPaint2.setColor(Color.WHITE);
        mTextPaint2.setAntiAlias(true);
        mTextPaint2.setStyle(Paint.Style.FILL);
        mTextPaint2.setTextSize(Utils.sp2px(getContext(), 12));
        mTextPaint2.setTextAlign(Paint.Align.CENTER);

        // The ring fits a horizontally centered square whose side equals the height, inset by 5dp
        // on each side. For example, width 400 and height 300 give a square from 50 to 350. A view
        // narrower than it is tall gives a negative left edge, so the ring extends past both
        // sides.
        float squareLeft = (viewWidth - viewHeight) / 2f;
        float squareRight = viewHeight + squareLeft;
        float left = squareLeft + Utils.dp2px(5);
        float right = squareRight - Utils.dp2px(5);
        float bottom = viewHeight - Utils.dp2px(5);
        mRectf = new RectF(left, Utils.dp2px(5), right, bottom);
    }

    public void setProgress(int percent) {
        // Integer math turns the percentage into degrees, so 50 becomes 180 and 33 becomes 118.
        // Values are not clamped, so anything over 100 sweeps more than a full turn.
        progress = percent * 360 / 100;
        textprogress = percent;
        postInvalidate();
    }

    public void setText(String str) {
        msg = str;
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        init();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The full ring is drawn first, then the progress arc on top of it, starting at -90
        // degrees (12 o'clock) and running clockwise.
        canvas.drawArc(mRectf, 0, 360, false, mPaint);
        canvas.drawArc(mRectf, -90, progress, false, mPaint2);

        // A null or empty msg shows the percentage in the 18sp paint; otherwise msg appears in the
        // 12sp paint. Both are centered horizontally, with the baseline 5dp below the vertical
        // center.
        if (TextUtils.isEmpty(msg)) {
            canvas.drawText(textprogress + "%", viewWidth / 2, viewHeight / 2 + Utils.dp2px(5), mTextPaint);
        } else {
            canvas.drawText(msg, viewWidth / 2, viewHeight / 2 + Utils.dp2px(5), mTextPaint2);
        }
    }
}
