/*
 * Inflates a ViewPager and runs it as a cover-flow carousel through CoverFlowAdapter. setViewList
 * wraps each view passed in and refills the list that the adapter shares, then the adapter's
 * scroll callback rescales the pages. Touches anywhere on this layout go to the pager. Page
 * selections come back from the adapter to select and are passed on to this class's own listener.
 */
package com.rensarix.nativereflect.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.inf.OnPageSelectListener;
import com.rensarix.sdk.HSManager;
import com.rensarix.sdk.util.HSSharePerfenceUtils;

import java.util.ArrayList;
import java.util.List;

public class CoverFlowViewPager extends RelativeLayout implements OnPageSelectListener {

    private ViewPager mViewPager;
    private CoverFlowAdapter mAdapter;
    private List<View> mViewList = new ArrayList<>();
    private Context mContext;
    private OnPageSelectListener listener;

    public CoverFlowViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_cover_flow, this);

        mViewPager = findViewById(R.id.vp_conver_flow);
        // Posting defers the sizing until after construction. The height is two thirds of the
        // stored screen width, and the width keeps a 178:119 ratio; for example, a screen width of
        // 1080 gives a height of 720 and a width of 1076.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                int height = HSSharePerfenceUtils.getInstance(HSManager.getContext()).getScreenWidth() * 2 / 3;
                int width = height * 178 / 119;
                LayoutParams layoutParams = (LayoutParams) mViewPager.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;
                mViewPager.setLayoutParams(layoutParams);
            }
        });
        init();
    }

    private void init() {
        mAdapter = new CoverFlowAdapter(mViewList, getContext());
        mAdapter.setOnPageSelectListener(this);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(mAdapter);
        // Keeps up to five pages on each side attached, so the scaled neighbours stay in place and
        // are not recreated.
        mViewPager.setOffscreenPageLimit(5);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Swipes outside the pager's own bounds still move the pages, and the pager's
                // return value decides whether this layout consumes the event.
                return mViewPager.dispatchTouchEvent(event);
            }
        });
    }

    public void setViewList(List<View> list) {
        // A null list leaves the current pages unchanged.
        if (list == null) return;
        // The list is cleared rather than replaced because the adapter holds this same list
        // object.
        mViewList.clear();
        for (View view : list) {
            FrameLayout frameLayout = new FrameLayout(getContext());
            // Each view is wrapped in a FrameLayout that starts at 0.6 scale, so the adapter
            // scales the wrapper and not the caller's view.
            frameLayout.setScaleX(0.6f);
            frameLayout.setScaleY(0.6f);
            frameLayout.addView(view);
            mViewList.add(frameLayout);
        }
        // A wrapper no longer in the list gets POSITION_NONE from getItemPosition, so the pager
        // removes it and creates the new pages.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void select(int position) {
        if (listener != null) listener.select(position);
    }

    public void setCurrentItem(int position) {
        mViewPager.setCurrentItem(position);
    }

    public void setOnPageSelectListener(OnPageSelectListener listener) {
        this.listener = listener;
    }

}
