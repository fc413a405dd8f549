/*
 * Lets the user pick one of four screen areas from a cover-flow pager and applies that choice to
 * the touch key mapping. Each time the screen resumes, it rebuilds the four image pages, sized
 * from the stored screen width. It then pre-selects the page matching the static
 * `HSTouchMapKeyManager.area_flag`. Swiping updates `selectedArea` through the pager's listener.
 * The confirm button persists that index, writes it back to `area_flag`, reapplies the mapping and
 * removes key maps for areas a, b and c. Cancel simply leaves.
 */
package com.rensarix.nativereflect.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.inf.OnPageSelectListener;
import com.rensarix.nativereflect.utils.SharePerfenceUtils;
import com.rensarix.nativereflect.widget.CoverFlowViewPager;
import com.rensarix.sdk.HSManager;
import com.rensarix.sdk.util.HSSharePerfenceUtils;
import com.rensarix.sdk.util.HSTouchMapKeyManager;

import java.util.ArrayList;
import java.util.List;

public class SettingAreaActivity extends Activity implements View.OnClickListener {
    /**
     * The fully qualified class name also serves as the preference key under which the chosen area
     * index is saved.
     */
    public static final String TAG=SettingAreaActivity.class.getName();
    private List<View> areaViews=new ArrayList<>();
    private CoverFlowViewPager mViewPage;
    private LayoutInflater inflater;
    private Button mCancelBt;
    private Button mSureBt;
    public static void startActivity(Context context){
        context.startActivity(new Intent(context,SettingAreaActivity.class));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settingarea);
        inflater=LayoutInflater.from(this);
        initview();
    }

    private void initview() {
        mViewPage=findViewById(R.id.page);
        mCancelBt=findViewById(R.id.cancel);
        mSureBt=findViewById(R.id.sure);
        mCancelBt.setOnClickListener(this);
        mSureBt.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Item size comes from the screen width: with a width of 1080, itemHeight = 1080*2/3 = 720
        // and itemWidth = 720*178/119 = 1076. Integer division truncates at each step, and the
        // height is multiplied before dividing, so the ratio keeps its precision.
        HSSharePerfenceUtils sharePerfenceUtils= HSSharePerfenceUtils.getInstance(HSManager.getContext());
        int screenWidth=sharePerfenceUtils.getScreenWidth();
        int itemHeight=screenWidth*2/3;
        int itemWidth=itemHeight*178/119;

        // `onResume` runs again each time the screen returns to the foreground, so the list is
        // emptied first; otherwise the pager would receive duplicate pages on every resume.
        areaViews.clear();
        // Inflating with a null root discards any layout params from the XML, which is why each
        // view is given explicit `FrameLayout` params right after inflation.
        ImageView layoutDefault= (ImageView) inflater.inflate(R.layout.area_view,null);
        layoutDefault.setImageResource(R.drawable.area_default);
        layoutDefault.setLayoutParams(new FrameLayout.LayoutParams(itemWidth,itemHeight));
        ImageView layoutDefa=(ImageView) inflater.inflate(R.layout.area_view,null);
        layoutDefa.setImageResource(R.drawable.area_a);
        layoutDefa.setLayoutParams(new FrameLayout.LayoutParams(itemWidth,itemHeight));
        ImageView layoutDefb=(ImageView) inflater.inflate(R.layout.area_view,null);
        layoutDefb.setImageResource(R.drawable.area_b);
        layoutDefb.setLayoutParams(new FrameLayout.LayoutParams(itemWidth,itemHeight));
        ImageView layoutDefc=(ImageView) inflater.inflate(R.layout.area_view,null);
        layoutDefc.setImageResource(R.drawable.area_c);
        layoutDefc.setLayoutParams(new FrameLayout.LayoutParams(itemWidth,itemHeight));
        // The order of insertion defines the page indices 0 to 3, and these must match the
        // `area_flag` values and the cases in `onClick`.
        areaViews.add(layoutDefault);
        areaViews.add(layoutDefa);
        areaViews.add(layoutDefb);
        areaViews.add(layoutDefc);
        mViewPage.setViewList(areaViews);
        mViewPage.setOnPageSelectListener(new OnPageSelectListener() {
            @Override
            public void select(int position) {
             // The listener is the only thing that changes `selectedArea`; without a swipe it
             // keeps its default of 0.
             selectedArea=position;
            }
        });
        // The pre-selection is posted to the pager's message queue, so it runs after `onResume`
        // returns rather than right after `setViewList`. A flag outside 0 to 3 matches no case and
        // leaves the pager on its current page.
        mViewPage.post(new Runnable() {
            @Override
            public void run() {
                switch (HSTouchMapKeyManager.area_flag){
                    case 0:
                        mViewPage.setCurrentItem(0);
                        break;
                    case 1:
                        mViewPage.setCurrentItem(1);
                        break;
                    case 2:
                        mViewPage.setCurrentItem(2);
                        break;
                    case 3:
                        mViewPage.setCurrentItem(3);
                        break;
                }
            }
        });
    }
    /**
     * Holds the pager index last reported by the listener; it is read only when the confirm button
     * is pressed.
     */
    private int selectedArea;
    @Override
    public void onClick(View view) {
        if(view==mCancelBt){
            onBackPressed();
        }else if(view==mSureBt){
            // The choice is saved to preferences and also assigned to the static flag before
            // `setByAreaFlag` runs and before the switch below, which branches on the value just
            // assigned.
            SharePerfenceUtils.getInstance().putValue(TAG,selectedArea);
            HSTouchMapKeyManager.area_flag=(selectedArea);
            HSTouchMapKeyManager.getInstance().setByAreaFlag(this);
            // Each area removes a different set of key maps: a removes 6, b removes 8, c removes
            // both, and default removes none. Reordering the pages would remove the wrong maps.
            switch (HSTouchMapKeyManager.area_flag){
                case 0://default
                    break;
                case 1://a
                    MyApplication.getApplication().getHsKeyBeanManager().removeKeyMap(6);
                    break;
                case 2://b
                    MyApplication.getApplication().getHsKeyBeanManager().removeKeyMap(8);
                    break;
                case 3://c
                    MyApplication.getApplication().getHsKeyBeanManager().removeKeyMap(6);
                    MyApplication.getApplication().getHsKeyBeanManager().removeKeyMap(8);
                    break;
            }

            onBackPressed();
            Toast.makeText(this,getString(R.string.area_successs),Toast.LENGTH_SHORT).show();
        }
    }
}
