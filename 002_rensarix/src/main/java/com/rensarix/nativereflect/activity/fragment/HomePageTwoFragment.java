/*
 * Shows a fixed vertical list of article entries, each built from a local drawable, a title string
 * resource and a web address. When MyApplication's isCn() returns true the list holds three
 * entries; otherwise it holds one entry with its own image. No data is loaded: the list is built
 * in memory and handed to HomePageTwoAdapter, and the config list's item decoration is reused for
 * spacing.
 */
package com.rensarix.nativereflect.activity.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.activity.adapter.HomePageThreeConfigItemDecor;
import com.rensarix.nativereflect.activity.adapter.HomePageTwoAdapter;
import com.rensarix.nativereflect.bean.HomePageTwoBean;

import java.util.ArrayList;
import java.util.List;

public class HomePageTwoFragment extends Fragment {
    private View mLayout;
    private RecyclerView mList;
    private List<HomePageTwoBean> homePageTwoBeans;
    private HomePageThreeConfigItemDecor homePageThreeConfigItemDecor;
    private HomePageTwoAdapter homePageTwoAdapter;

    public HomePageTwoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.fragment_home_page_two, container, false);
        initview();
        return mLayout;
    }

    private void initview() {
        // A new list is made each time the view is created, so recreating the view never
        // duplicates entries.
        homePageTwoBeans = new ArrayList<>();
        if (MyApplication.getApplication().isCn()) {
            homePageTwoBeans.add(new HomePageTwoBean(R.drawable.study_a, R.string.home_page_two_title_a, "https://articles.example/homepage?hid=10"));
            homePageTwoBeans.add(new HomePageTwoBean(R.drawable.study_b, R.string.home_page_two_title_b, "https://articles.example/homepage?hid=14"));
            homePageTwoBeans.add(new HomePageTwoBean(R.drawable.study_c, R.string.home_page_two_title_c, "https://articles.example/homepage?hid=13"));
        } else {
            // This branch uses the _en image but the same title resource as the first entry of the
            // other branch.
            homePageTwoBeans.add(new HomePageTwoBean(R.drawable.study_a_en, R.string.home_page_two_title_a, "https://articles.example/homepage?hid=12"));
        }
        mList = mLayout.findViewById(R.id.List);
        // The adapter shows the entries in the order they were added.
        homePageTwoAdapter = new HomePageTwoAdapter(getActivity(), homePageTwoBeans);
        mList.setAdapter(homePageTwoAdapter);
        mList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        // The same decoration class as the config list on the other home screen gives both lists
        // the same item spacing.
        homePageThreeConfigItemDecor = new HomePageThreeConfigItemDecor();
        mList.removeItemDecoration(homePageThreeConfigItemDecor);
        mList.addItemDecoration(homePageThreeConfigItemDecor);
    }
}
