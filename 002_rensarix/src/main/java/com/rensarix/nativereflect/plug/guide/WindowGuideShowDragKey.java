/*
 * First drag step after the click guide: the user drags a key toward a line view, and a drop with
 * the key's top-left inside that view removes this overlay and shows the delete-key guide. Skip
 * removes it and ends the chain. As in the delete step, one static instance is shared by show,
 * hide and next, and the start and limit positions are captured after layout for onTouch to bound
 * the drag.
 */
package com.rensarix.nativereflect.plug.guide;

import android.content.Context;
import android.text.SpannableString;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;

public class WindowGuideShowDragKey extends WindowBaseGuideView implements View.OnClickListener, View.OnTouchListener {
    private static WindowGuideShowDragKey guideview = null;
    private View mSkipView;
    private TextView mTipsBTv;
    private View mKeyEndView;
    private float startX, startY, beginX, beginY, moveX, moveY, endX, endY;
    private boolean touchFlag = false;
    private View mKeyView;


    public static void show(Context context) {
        if (guideview == null) {
            guideview = new WindowGuideShowDragKey(context);
        }
        MyApplication.getApplication().getPlugManager().addView(guideview, guideview.getLayoutParams());
    }

    public WindowGuideShowDragKey(Context context) {
        super(context);
        setTag(WindowGuideShowDragKey.class.getName());
        initview();

    }

    private void initview() {
        inflate(getContext(), R.layout.window_show_drag_key, this);
        mTipsBTv = findViewById(R.id.click_tips_2);
        mKeyEndView = findViewById(R.id.line_3);
        mKeyView = findViewById(R.id.key);


        findViewById(R.id.layout).setOnTouchListener(this);
        // The rotation value picks the Chinese tip text: 1 or 2 uses guide_key_tips_b, any other
        // value keeps guide_key_tips_b_3h; both color characters 0 to 2, and other locales always
        // get the plain _3h string.
        int rotation = MyApplication.getApplication().getPlugManager().getScreenRotation();
        if (MyApplication.getApplication().isCn()) {
            SpannableString s = setSpan(getContext().getResources().getString(R.string.guide_key_tips_b_3h), 0, 3);
            if (rotation == 1 || rotation == 2) {
                s = setSpan(getContext().getResources().getString(R.string.guide_key_tips_b), 0, 3);
            }
            mTipsBTv.setText(s);
        } else {
            mTipsBTv.setText(getContext().getResources().getString(R.string.guide_key_tips_b_3h));
        }

        mSkipView = findViewById(R.id.skip);
        mSkipView.setOnClickListener(this);

        // Limits are read after layout; here the end point is the line view's bottom-right corner,
        // not its top-left.
        mKeyEndView.post(new Runnable() {
            @Override
            public void run() {
                beginX = mKeyView.getX();
                beginY = mKeyView.getY();
                endX = mKeyEndView.getX() + mKeyEndView.getWidth();
                endY = mKeyEndView.getY() + mKeyEndView.getHeight();
                Log.v("keyrect=", beginX + " " + beginY + " " + endX + " " + endY);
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
                // A press outside the key's bounds leaves touchFlag false, so the following moves
                // are ignored until the next press.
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

                    // The key follows the finger but may move only right and down, up to the line
                    // view's far edges; e.g. beginX 100, endX 600: moveX 50 gives 150 and is
                    // applied, moveX -10 gives 90 and the frame is dropped, and a frame out of
                    // range on either axis moves neither.
                    float tempX = moveX + beginX;
                    float tempY = moveY + beginY;
                    if (tempX < beginX || tempX > endX || tempY < beginY || tempY > endY) {
                        return true;
                    }
                    mKeyView.setX(tempX);
                    mKeyView.setY(tempY);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Reaching the line view advances the chain; any other drop snaps the key back to
                // its captured start.
                if (mKeyView.getX() >= mKeyEndView.getX() && mKeyView.getX() <= mKeyEndView.getX() + mKeyEndView.getWidth() && mKeyView.getY() >= mKeyEndView.getY() &&
                        mKeyView.getY() <= mKeyEndView.getY() + mKeyEndView.getHeight()) {
                    next();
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
        WindowGuideShowDeleteKey.show(MyApplication.getApplication());
        guideview = null;
    }
}
