/*
 * Inflates the open-app guide page and highlights part of the tip text only in Chinese locales.
 * Tapping the circle view calls the callback's showOpenFloat, and tapping skip leaves the guide
 * through exit.
 */
package com.rensarix.nativereflect.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;

public class GuideOpenAppFragment extends GuideBaseFragment implements View.OnClickListener {
    private View mLayout;
    private View mSkipView;
    private View mCicleIv;
    private TextView mTipsTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.fragment_guide_open_app, container, false);
        initview();
        return mLayout;
    }

    private void initview() {
        mCicleIv = mLayout.findViewById(R.id.cicle);
        mTipsTv = mLayout.findViewById(R.id.click_tips);
        if (MyApplication.getApplication().isCn()) {
            // Characters 6 to 9 are coloured, since end index 10 is exclusive.
            mTipsTv.setText(setSpan(getString(R.string.guide_open_app), 6, 10));
        } else {
            mTipsTv.setText(getString(R.string.guide_open_app));
        }
        mSkipView = mLayout.findViewById(R.id.skip);
        mCicleIv.setOnClickListener(this);
        // Both views share this fragment as their listener, and onClick tells them apart by
        // identity.
        mSkipView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mCicleIv) {
            // The host is asked for showOpenFloat only if it implements GuideCallback; otherwise
            // the tap is ignored.
            if (getCallback() != null) getCallback().showOpenFloat();
        } else if (v == mSkipView) {
            exit();
        }
    }
}
