/*
 * Intro page of the guide. Its start view calls the callback's showAddGuide, and its skip view
 * exits through the base class's back navigation.
 */
package com.rensarix.nativereflect.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensarix.nativereflect.R;

public class GuideMujaFragment extends GuideBaseFragment implements View.OnClickListener {
    private View mLayout;
    private View mSkipView;
    private View mStartView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout=inflater.inflate(R.layout.fragment_guide_muja, container, false);
        initview();
        return mLayout;
    }

    private void initview() {
        mSkipView=mLayout.findViewById(R.id.skip);
        mStartView=mLayout.findViewById(R.id.start);
        mStartView.setOnClickListener(this);
        // Both views share this fragment as their listener, so onClick tells them apart by view
        // identity.
        mSkipView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
       // Each tap is compared by identity with the stored views, and a tap on neither view does
       // nothing.
       if(v == mSkipView){
           exit();
       }
       if(v == mStartView){
          // This is skipped when the host activity is not a GuideCallback.
          if(getCallback()!=null) getCallback().showAddGuide();
       }
    }
}
