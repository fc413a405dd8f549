/*
 * Shows the menu guide page, choosing the tip text colouring and the add view's image by locale.
 * Tapping the add view or the skip view leaves the guide through exit.
 */
package com.rensarix.nativereflect.fragment;

import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;

public class GuideMenuFragment extends GuideBaseFragment implements View.OnClickListener {

    private View mLayout;
    private View mSkipView;
    private ImageView mMenuView;
    private View mCicleIv;
    private TextView mTipsTv;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.fragment_guide_menu, container, false);
        initview();
        return mLayout;
    }

    private void initview() {
        mSkipView = mLayout.findViewById(R.id.skip);
        mSkipView.setOnClickListener(this);
        mMenuView= mLayout.findViewById(R.id.add);
        mCicleIv= mLayout.findViewById(R.id.cicle);
        mTipsTv= mLayout.findViewById(R.id.click_tips);
        if(MyApplication.getApplication().isCn()){
            String target= getString(R.string.guide_menu_tips);
            // Two ranges are coloured on one object: the String overload creates the span for
            // characters 2 and 3, then the SpannableString overload adds characters 5 and 6 to
            // that same span.
            SpannableString span =  setSpan(target,2,4);
            mTipsTv.setText(setSpan(span,5,7));
            // The Chinese branch and the other-locale branch each set their own background image
            // on the add view.
            mMenuView.setBackgroundResource(R.drawable.guide_menu);
        }else{
            mTipsTv.setText(getString(R.string.guide_menu_tips));
            mMenuView.setBackgroundResource(R.drawable.guide_menu_en);
        }
        // This is the same view as mMenuView, looked up again, and tapping it exits the guide.
        mLayout.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        mCicleIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks arrive from the skip view and the circle view, but only the skip view is acted on
        // here.
        if(v==mSkipView)exit();
    }
}
