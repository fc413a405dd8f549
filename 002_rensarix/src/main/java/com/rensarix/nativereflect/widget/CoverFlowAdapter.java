/*
 * Supplies prepared views to a ViewPager and, as that pager's page-change listener, scales the
 * current page and its right-hand neighbour while a scroll is in progress, so the centered page
 * looks largest. The adapter keeps a reference to the caller's list, so the caller can change the
 * list's contents and then call notifyDataSetChanged. instantiateItem attaches the view from the
 * list to the container, and destroyItem detaches it again. Page selections are passed on to an
 * optional OnPageSelectListener.
 */
package com.rensarix.nativereflect.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.rensarix.nativereflect.inf.OnPageSelectListener;

import java.util.List;

public class CoverFlowAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    private List<View> mViewList;
    private Context mContext;
    private OnPageSelectListener listener;

    public CoverFlowAdapter(List<View> viewList, Context context) {
        mViewList = viewList;
        mContext = context;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // A page no longer in the list (setViewList replaced it) is dropped and the new one added.
        int position = mViewList.indexOf(object);
        return position < 0 ? POSITION_NONE : position;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViewList.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so each view is its own key object.
        return view == object;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return mViewList == null ? 0 : mViewList.size();
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        if (mViewList.size() > 0 && position < mViewList.size()) {
            // The scale shrinks linearly with the scroll offset: at offset 0 the current page is
            // 1.0 and the next page is 0.6, and at offset 0.5 both pages are 0.8. The 0.6 value
            // matches the starting scale that CoverFlowViewPager gives to each page wrapper.
            float zoom = 1 - 0.4f * offset;
            mViewList.get(position).setScaleX(zoom);
            mViewList.get(position).setScaleY(zoom);
            // The last page has no right-hand neighbour, so position + 1 would go past the end of
            // the list.
            if (position < mViewList.size() - 1) {
                zoom = 1 - 0.4f * (1 - offset);
                mViewList.get(position + 1).setScaleX(zoom);
                mViewList.get(position + 1).setScaleY(zoom);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        if (listener != null) listener.select(position);
    }

    public void setOnPageSelectListener(OnPageSelectListener listener) {
        this.listener = listener;
    }


    /**
     * The cast truncates the result; for example, 10dp at a density of 2.75 gives 27.5, which
     * becomes 27.
     */
    public int dp2px(int dpValue) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, metrics);
    }
}
