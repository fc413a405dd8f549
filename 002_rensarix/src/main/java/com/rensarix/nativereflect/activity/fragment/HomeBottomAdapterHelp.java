/*
 * Builds the four bottom-tab entries from resources, each with a title string plus a normal and a
 * pressed drawable. It pairs each entry, by list position, with one of four page fragments that
 * are created once in the constructor. Callers show the tabs from getBottomBean; for a tab view
 * whose tag is one of those entries, getFragment returns the page to show.
 */
package com.rensarix.nativereflect.activity.fragment;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.bean.HomeBottomBean;

import java.util.LinkedList;

public class HomeBottomAdapterHelp {
    /**
     * The order matters: positions 0 to 3 in this list decide which fragment getFragment returns
     * for each tab.
     */
    private LinkedList<HomeBottomBean> bottomBeanList = new LinkedList<>();

    public LinkedList<HomeBottomBean> getBottomBean() {
        return bottomBeanList;
    }

    public HomeBottomAdapterHelp(Context context) {
        bottomBeanList.add(new HomeBottomBean(context.getResources().getString(R.string.home_bottom_a), R.drawable.home_bottom_a, R.drawable.home_bottom_a_press));
        bottomBeanList.add(new HomeBottomBean(context.getResources().getString(R.string.home_bottom_b), R.drawable.home_bottom_b, R.drawable.home_bottom_b_press));
        bottomBeanList.add(new HomeBottomBean(context.getResources().getString(R.string.home_bottom_c), R.drawable.home_bottom_c, R.drawable.home_bottom_c_press));
        bottomBeanList.add(new HomeBottomBean(context.getResources().getString(R.string.home_bottom_d), R.drawable.home_bottom_d, R.drawable.home_bottom_d_press));

        // The same fragment instances are returned on every call, so each page lives as long as
        // this helper.
        homePageOneFragment = new HomePageOneFragment();
        homePageTwoFragment = new HomePageTwoFragment();
        homePageThreeFragment = new HomePageThreeFragment();
        homePageFourFragment = new HomePageFourFragment();

    }

    private HomePageOneFragment homePageOneFragment;
    private HomePageTwoFragment homePageTwoFragment;
    private HomePageThreeFragment homePageThreeFragment;
    private HomePageFourFragment homePageFourFragment;


    /**
     * Resolves a tab view to its fragment through the entry stored as its tag, and indexOf
     * compares with equals. For example, the third entry gives position 2 and returns
     * homePageThreeFragment. A missing tag, a tag of another type, or an unknown entry (index -1)
     * returns null.
     */
    public Fragment getFragment(View view) {
        Object tag = view.getTag();
        if (tag instanceof HomeBottomBean) {
            int position = bottomBeanList.indexOf(tag);
            if (position == 0) {
                return homePageOneFragment;
            } else if (position == 1) {
                return homePageTwoFragment;
            } else if (position == 2) {
                return homePageThreeFragment;
            } else if (position == 3) {
                return homePageFourFragment;
            }
        }
        return null;
    }
}
