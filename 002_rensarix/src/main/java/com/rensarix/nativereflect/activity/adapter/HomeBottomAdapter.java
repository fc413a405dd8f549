/*
 * Builds the bottom navigation tabs from the list HomeBottomAdapterHelp supplies. The first tab is
 * drawn selected, with its normal icon and cyan text, and the others are drawn grey with their
 * unselected icon. Each tab and its icon carry the bean as their tag and share this object as
 * click listener. A tap on either one restyles every tab and asks the helper for the fragment
 * matching the tapped view. No fragment is placed at construction, so only a tap fills the
 * container.
 */
package com.rensarix.nativereflect.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.activity.fragment.HomeBottomAdapterHelp;
import com.rensarix.nativereflect.bean.HomeBottomBean;

import java.util.LinkedList;

/**
 * Not a RecyclerView adapter. It builds one tab view per HomeBottomBean and, on tap, replaces the
 * fragment in the containerId view. The caller places the views from getBottomLayout() in its
 * bar.
 */
public class HomeBottomAdapter implements View.OnClickListener {
  private   LayoutInflater inflater;
  private   Context context;
  private   LinkedList<LinearLayout> tabList;
  private   FragmentManager fragmentManager;
    private HomeBottomAdapterHelp homeBottomAdapterHelp;

    private int  containerId;
    /**
     * containerId is the container view id used by the fragment transaction.
     */
    public HomeBottomAdapter(Context applicationContext, FragmentManager supportFragmentManager, int containerId) {
        context=applicationContext;
        this.containerId=containerId;
        this.fragmentManager=supportFragmentManager;
        this.inflater = LayoutInflater.from(applicationContext);
        homeBottomAdapterHelp=new HomeBottomAdapterHelp(applicationContext);
        tabList=new LinkedList<>();
        for (int i = 0; i <homeBottomAdapterHelp.getBottomBean().size() ; i++) {
            // The tab is inflated with no parent, so the root's XML layout params are not applied.
            // They are set explicitly on the next line.
            LinearLayout tab = (LinearLayout) inflater.inflate(R.layout.home_bottom_item, null);
            // A width of 0 with weight 1 splits a horizontal bar evenly. For example, four tabs
            // each take a quarter of the width.
            tab.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
            HomeBottomBean bean = homeBottomAdapterHelp.getBottomBean().get(i);
            ImageView tabIcon = tab.findViewById(R.id.botton);
            TextView textView = tab.findViewById(R.id.textview);
            tab.setTag(bean);
            tabIcon.setTag(bean);
            // The initial selected styling matches the selected branch in onClick, so the first
            // tab looks tapped before any tap has happened.
            if (i==0) {
                tabIcon.setImageResource(bean.iconNormal);
                textView.setText(bean.text);
                textView.setTextColor(Color.parseColor("#00d6e0"));
            } else {
                tabIcon.setImageResource(bean.iconNoSelect);
                textView.setTextColor(Color.parseColor("#ababab"));
                textView.setText(bean.text);
            }
            tab.setOnClickListener(this);
            tabIcon.setOnClickListener(this );
            tabList.add(tab);

        }
    }
    /**
     * Returns the internal list itself, not a copy.
     */
    public  LinkedList<LinearLayout> getBottomLayout() {
      return tabList;
    }
    public Fragment getFragment(View v) {
      return homeBottomAdapterHelp.getFragment(v);
    }
    @Override
    public void onClick(View v) {
        // Both the tab and its icon have the bean set as their tag, so this cast works whichever
        // of the two was tapped.
        HomeBottomBean tag = (HomeBottomBean) v.getTag();
        for (int i = 0; i <tabList.size() ; i++) {
            ImageView tabIcon = tabList.get(i).findViewById(R.id.botton);
            TextView tabText = tabList.get(i).findViewById(R.id.textview);
            HomeBottomBean  tabBean = (HomeBottomBean) tabList.get(i).getTag();
            // The tapped view's tag is the same bean object stored on its tab, so this comparison
            // matches that tab.
            if(tag.text==tabBean.text) {
                tabIcon.setImageResource(tabBean.iconNormal);
                tabText.setTextColor(Color.parseColor("#00d6e0"));
              if(null!=getFragment(v)) {
                  // commitAllowingStateLoss lets the replace go ahead even after the activity has
                  // saved its state. In that case the change may be lost on restore.
                  fragmentManager.beginTransaction().replace(containerId, getFragment(v)).commitAllowingStateLoss();
              }
            }else {
                tabIcon.setImageResource(tabBean.iconNoSelect);
                tabText.setTextColor(Color.parseColor("#ababab"));
            }
        }
    }
}
