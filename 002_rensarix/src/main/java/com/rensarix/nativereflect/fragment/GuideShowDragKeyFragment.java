/*
 * Runs a drag exercise in which the key view is dragged down and right onto the line_3 view, and a
 * drop there calls the callback's showDeleteKey. A posted runnable records the drag bounds after
 * layout. onTouch keeps the drag state in fields between events, and skip exits.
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

public class GuideShowDragKeyFragment extends GuideBaseFragment implements View.OnClickListener, View.OnTouchListener {
    private View mLayout;
    private TextView mTipsBTv;
    private View mSkipView;
    private View mKeyEndView;
    private View mKeyView;
    private float beginX, beginY, endX, endY;
    private float startX;
    private float moveX;
    private float startY;
    private float moveY;
    private boolean touchFlag = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.fragment_show_drag_key, container, false);
        initview();
        return mLayout;
    }

    private void initview() {
        mTipsBTv = mLayout.findViewById(R.id.click_tips_2);
        mKeyEndView=mLayout.findViewById(R.id.line_3);
        mKeyView=mLayout.findViewById(R.id.key);
        mLayout.findViewById(R.id.layout).setOnTouchListener(this);
        if(MyApplication.getApplication().isCn()){
            // Colours characters 0 to 2 of the second tip, since end index 3 is exclusive.
            mTipsBTv.setText(setSpan(getString(R.string.guide_key_tips_b_3h),0,3));
        }else{
            mTipsBTv.setText(getString(R.string.guide_key_tips_b_3h));
        }
        mSkipView=mLayout.findViewById(R.id.skip);
        mSkipView.setOnClickListener(this);
        // Runs after layout, so the key position and line_3's far corner hold real values; until
        // then all four bounds are 0.
        mKeyEndView.post(new Runnable() {
            @Override
            public void run() {
                beginX =mKeyView.getX();
                beginY=mKeyView.getY();
                // The end bound is line_3's right and bottom edge, so the drag box runs from the
                // key's start out to line_3's far corner.
                endX=mKeyEndView.getX()+mKeyEndView.getWidth();
                endY=mKeyEndView.getY()+mKeyEndView.getHeight();
                Log.v("keyrect=",beginX+" "+ beginY+" "+ endX+" "+ endY);
            }
        });
    }

    @Override
    public void onClick(View v) {
      if(v==mSkipView)exit();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                // On press, the touch point, relative to the layout carrying this listener, must
                // fall within the key's box, edges included.
                if (startX >= mKeyView.getX() && startX <= mKeyView.getX() + mKeyView.getWidth()
                        && startY >= mKeyView.getY() && startY <= mKeyView.getY() + mKeyView.getHeight()) {
                    touchFlag = true;
                } else {
                    touchFlag = false;
                }
                // Consuming the down event keeps the following move and up events coming to this
                // listener.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchFlag) {
                    // The offset from the down point is added to the recorded start rather than
                    // the current position.
                    moveX = event.getX() - startX;
                    moveY = event.getY() - startY;
                    float left = beginX + moveX;
                    float top = beginY + moveY;
                    // The new corner must stay inside the box, or the move is dropped and the key
                    // stays where it is. For example, with beginX 100 and endX 600, moveX 250
                    // gives left 350 and is applied, while moveX -30 gives 70 and is ignored.
                    if (left >= beginX && left <= endX
                            && top >= beginY && top <= endY) {
                        mKeyView.setX(left);
                        mKeyView.setY(top);
                    }

                }
                return true;

            case MotionEvent.ACTION_UP:
                float currentX = mKeyView.getX();
                float currentY = mKeyView.getY();
                // Only the key's top-left corner is checked against line_3's bounds.
                if (currentX >= mKeyEndView.getX()
                        && currentX <= mKeyEndView.getX() + mKeyEndView.getWidth()
                        && currentY >= mKeyEndView.getY()
                        && currentY <= mKeyEndView.getY() + mKeyEndView.getHeight()) {
                    if (getCallback() != null) getCallback().showDeleteKey();
                    // After a hit the key is reset 1000 ms later, so it returns to its start while
                    // the callback shows the next step; a miss resets it at once.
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
}
