/*
 * Second drag step of the guide chain: the user drags a key onto a target view, and a drop inside
 * the target removes this overlay and shows the menu guide, while skip removes it without going
 * further. One static instance is reused by show and cleared by hide and next, so the next show
 * builds a fresh view. Start and target positions are read once after layout and bound the key's
 * drag path in onTouch.
 */
package com.rensarix.nativereflect.plug.guide;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;

public class WindowGuideShowDeleteKey extends WindowBaseGuideView implements View.OnTouchListener, View.OnClickListener {
    /**
     * Shared instance; null means no guide of this type is currently created.
     */
    private static WindowGuideShowDeleteKey guideview = null;
    private View mKeyEndView;
    private View mSkipView;
    private float startX, startY, beginX, beginY, moveX, moveY, endX, endY;
    private boolean touchFlag = false;
    private View mKeyView;
    private TextView mTipsTv;

    public static void show(Context context) {
        if (guideview == null) {
            guideview = new WindowGuideShowDeleteKey(context);
        }
        MyApplication.getApplication().getPlugManager().addView(guideview, guideview.getLayoutParams());
    }

    public WindowGuideShowDeleteKey(Context context) {
        super(context);
        setTag(WindowGuideShowDeleteKey.class.getName());
        initview();
    }

    private void initview() {
        inflate(getContext(), R.layout.window_guide_delete_key, this);
        mKeyEndView = findViewById(R.id.recycle);
        mKeyView = findViewById(R.id.key);
        mSkipView = findViewById(R.id.skip);
        mTipsTv = findViewById(R.id.click_tips);
        mSkipView.setOnClickListener(this);
        findViewById(R.id.layout).setOnTouchListener(this);
        // Only the Chinese text gets the highlighted range, characters 9 to 10 with the end
        // exclusive; other locales show the plain string.
        if (MyApplication.getApplication().isCn()) {
            mTipsTv.setText(setSpan(getContext().getResources().getString(R.string.guide_delete), 9, 11));
        } else {
            mTipsTv.setText(getContext().getResources().getString(R.string.guide_delete));

        }
        // Positions are read inside post so they reflect the laid-out views; read directly in the
        // constructor they would still be zero.
        mKeyEndView.post(new Runnable() {
            @Override
            public void run() {
                beginX = mKeyView.getX();
                beginY = mKeyView.getY();
                endX = mKeyEndView.getX();
                endY = mKeyEndView.getY();
                Log.v("keyrectwww=", beginX + " " + beginY + " " + endX + " " + endY);
            }
        });


    }


    @Override
    public void onClick(View v) {
        if (v == mSkipView) {
            hide();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:/*touch*/
                startX = event.getX();
                startY = event.getY();
                // The drag starts only when the press lands inside the key's bounds; touch
                // coordinates are relative to the touched layout and are compared with the key's
                // position in its parent.
                if (startX >= mKeyView.getX() && startX <= mKeyView.getX() + mKeyView.getWidth() && startY >= mKeyView.getY() && startY <= mKeyView.getY() + mKeyView.getHeight()) {
                    touchFlag = true;
                } else {
                    touchFlag = false;
                }
                return true;
            case MotionEvent.ACTION_MOVE:


                if (touchFlag) {
                    moveX = event.getX() - startX;
                    moveY = event.getY() - startY;

                    // The key moves by the finger's offset from the press point, but only within
                    // the box from the target's top-left to the start; e.g. beginX 500, endX 100,
                    // moveX -450 gives 50, so the whole frame is ignored and the key stays where
                    // it was.
                    float tempX = moveX + beginX;
                    float tempY = moveY + beginY;
                    if (tempX < endX || tempX > beginX || tempY < endY || tempY > beginY) {
                        return true;
                    }
                    mKeyView.setX(tempX);
                    mKeyView.setY(tempY);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Success needs the key's top-left corner inside the target's bounds; otherwise
                // the key snaps back at once.
                if (mKeyView.getX() >= mKeyEndView.getX() && mKeyView.getX() <= mKeyEndView.getX() + mKeyEndView.getWidth() &&
                        mKeyView.getY() >= mKeyEndView.getY() && mKeyView.getY() <= mKeyEndView.getY() + mKeyEndView.getHeight()
                ) {
                    next();
                    // After advancing, the key of this removed view is put back at its start one
                    // second later.
                    mKeyView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mKeyView.setX(beginX);
                            mKeyView.setY(beginY);
                        }
                    }, 1000);
                } else {
                    mKeyView.setX(beginX);
                    mKeyView.setY(beginY);
                }
                return true;
        }
        return true;
    }

    private void hide() {
        MyApplication.getApplication().getPlugManager().removeView(this);
        guideview = null;
    }

    private void next() {
        MyApplication.getApplication().getPlugManager().removeView(this);
        WindowGuideShowMenu.show(MyApplication.getApplication());
        guideview = null;
    }
}
