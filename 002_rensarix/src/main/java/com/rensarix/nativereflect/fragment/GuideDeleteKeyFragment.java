/*
 * Runs a drag exercise in which the user drags the key view onto the recycle view, and a drop
 * there calls the callback's showMenu. initview records the positions after layout. onTouch keeps
 * drag state in fields across the down, move and up events, and a skip tap exits.
 */
package com.rensarix.nativereflect.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;

public class GuideDeleteKeyFragment extends GuideBaseFragment implements View.OnTouchListener, View.OnClickListener {
    private View mLayout;
    private View mKeyEndView;
    private View mKeyView;
    private View mSkipView;
    private TextView mTipsTv;
    private float beginX, beginY, endX, endY;
    private float startX;
    private float moveX;
    private float moveY;
    private float startY;
    /**
     * Set on ACTION_DOWN only when the press lands on the key, and it gates every move until the
     * next down.
     */
    private boolean touchFlag = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.fragment_guide_delete_key, container, false);
        initview();
        return mLayout;
    }

    private void initview() {
        mKeyEndView = mLayout.findViewById(R.id.recycle);
        mKeyView = mLayout.findViewById(R.id.key);
        mSkipView = mLayout.findViewById(R.id.skip);
        mTipsTv = mLayout.findViewById(R.id.click_tips);
        mSkipView.setOnClickListener(this);
        mLayout.findViewById(R.id.layout).setOnTouchListener(this);
        if (MyApplication.getApplication().isCn()) {
            mTipsTv.setText(setSpan(getString(R.string.guide_delete), 9, 11));
        } else {
            mTipsTv.setText(getString(R.string.guide_delete));
        }
        // Posted so that the positions are read after layout, when getX and getY hold real values;
        // until the runnable runs, all four bounds stay 0.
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
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                // The touch point, relative to the layout carrying this listener, is tested
                // against the key's box built from getX/getY plus its width and height. Points on
                // the edges count as inside.
                if (startX >= mKeyView.getX() && startX <= mKeyView.getX() + mKeyView.getWidth()
                        && startY >= mKeyView.getY() && startY <= mKeyView.getY() + mKeyView.getHeight()) {
                    touchFlag = true;
                } else {
                    touchFlag = false;
                }
                // Returning true on down makes the layout receive the move and up events that
                // follow, even when the press missed the key.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchFlag) {
                    // The offset is measured from the down point and added to the recorded start,
                    // not to the current position, so the key tracks the finger without drift.
                    moveX = event.getX() - startX;
                    moveY = event.getY() - startY;
                    float left = beginX + moveX;
                    float top = beginY + moveY;
                    // A move is applied only if the new corner stays between the recycle position
                    // and the start; a move outside is dropped, not clamped. For example, with
                    // beginX 500 and endX 100, moveX -150 gives left 350 and is applied, while
                    // moveX +20 gives 520 and is ignored.
                    if (left >= endX && left <= beginX && top >= endY && top <= beginY) {
                        mKeyView.setX(left);
                        mKeyView.setY(top);
                    }
                }
                return true;

            case MotionEvent.ACTION_UP:
                float currentX = mKeyView.getX();
                float currentY = mKeyView.getY();
                // Only the key's top-left corner is tested against the recycle view's bounds.
                if (currentX >= mKeyEndView.getX()
                        && currentX <= mKeyEndView.getX() + mKeyEndView.getWidth()
                        && currentY >= mKeyEndView.getY()
                        && currentY <= mKeyEndView.getY() + mKeyEndView.getHeight()) {
                    Log.v("keyrect=", "end");
                    if (getCallback() != null) getCallback().showMenu();
                    // After a hit the key returns to its start 1000 ms later; after a miss it
                    // snaps back at once.
                    mKeyView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mKeyView.setX(beginX);
                            mKeyView.setY(beginY);
                        }
                    },1000);
                } else {
                    mKeyView.setX(beginX);
                    mKeyView.setY(beginY);
                }
                return true;
            default:
                return true;
        }

    }

    @Override
    public void onClick(View v) {
        if (v == mSkipView) exit();
    }
}
