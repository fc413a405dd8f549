/*
 * Hosts a step-by-step device guide in one frame. onCreate picks the first guide fragment from the
 * device type that the application reports, and each GuideCallback method, when invoked, swaps the
 * next step into that frame. Every step replaces the current fragment without adding it to the
 * back stack, so back leaves the whole guide instead of returning to the previous step. The fields
 * only keep a reference to the most recent instance of each step.
 */
package com.rensarix.nativereflect.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.fragment.GuideAddGameFragment;
import com.rensarix.nativereflect.fragment.GuideDeleteKeyFragment;
import com.rensarix.nativereflect.fragment.GuideMenuFragment;
import com.rensarix.nativereflect.fragment.GuideMujaFragment;
import com.rensarix.nativereflect.fragment.GuideMujiaMiniFragment;
import com.rensarix.nativereflect.fragment.GuideOpenAppFragment;
import com.rensarix.nativereflect.fragment.GuideOpenFloatFragment;
import com.rensarix.nativereflect.fragment.GuideShowDragKeyFragment;
import com.rensarix.nativereflect.inf.GuideCallback;
import com.rensarix.nativereflect.utils.DeviceType;
import com.rensarix.nativereflect.utils.Utils;

public class DeviceGuideActivity extends AppCompatActivity implements GuideCallback {

    /**
     * Each show method creates a fresh fragment and stores it here instead of reusing an earlier
     * instance.
     */
    private GuideMujaFragment guideOneFragment;

    private GuideMujiaMiniFragment guideTwoFragment;

    private GuideAddGameFragment guideAddGameFragment;
    private GuideOpenAppFragment guideOpenAppFragment;
    private GuideOpenFloatFragment guideOpenFloatFragment;
    private GuideShowDragKeyFragment guideShowDragKeyFragment;
    private GuideDeleteKeyFragment guideDeleteKeyFragment;
    private GuideMenuFragment guideMenuFragment;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, DeviceGuideActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deviceguide);
        Utils.setStatusBarLightMode(this, this.getResources().getColor(R.color.device_guide_bk), false);
        DeviceType deviceType = MyApplication.getApplication().getDeviceType();
        // MUJA and PRO share one first step, and MINI and MShoulder both use
        // GuideMujiaMiniFragment. Any other device type leaves the frame empty.
        if (deviceType == DeviceType.MUJA || deviceType == DeviceType.PRO) {
            guideOneFragment = new GuideMujaFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, guideOneFragment).commit();
        } else if (deviceType == DeviceType.MINI) {
            guideTwoFragment = new GuideMujiaMiniFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, guideTwoFragment).commit();
        }else if(deviceType==DeviceType.MShoulder){
            guideTwoFragment = new GuideMujiaMiniFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, guideTwoFragment).commit();
        }

    }




    @Override
    public void showAddGuide() {
        // commit() runs asynchronously and is not allowed after the activity has saved its state,
        // so these methods must be called while the activity is active.
        guideAddGameFragment = new GuideAddGameFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, guideAddGameFragment).commit();
    }

    @Override
    public void showOpenApp() {
        guideOpenAppFragment = new GuideOpenAppFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, guideOpenAppFragment).commit();
    }

    @Override
    public void showOpenFloat() {
        guideOpenFloatFragment = new GuideOpenFloatFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, guideOpenFloatFragment).commit();
    }

    @Override
    public void showDragKey() {
        guideShowDragKeyFragment = new GuideShowDragKeyFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, guideShowDragKeyFragment).commit();
    }

    @Override
    public void showDeleteKey() {
        guideDeleteKeyFragment = new GuideDeleteKeyFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, guideDeleteKeyFragment).commit();

    }

    @Override
    public void showMenu() {
        guideMenuFragment = new GuideMenuFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, guideMenuFragment).commit();
    }

    /**
     * This only defers to the default handling. These transactions add nothing to the back stack,
     * so back finishes the activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
