/*
 * Builds the home screen's bottom menu from the views HomeBottomAdapter supplies, handing the
 * adapter the support FragmentManager and the homelayout container. It then clicks the first menu
 * item from code, so the starting page is chosen by the same click path as a user tap.
 */
package com.rensarix.nativereflect.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.activity.adapter.HomeBottomAdapter;
import com.rensarix.nativereflect.utils.Utils;

public class HomeActivity extends AppCompatActivity {

    private LinearLayout mBottomMenuList;
    private HomeBottomAdapter homeBottomAdapter;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, HomeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mBottomMenuList = findViewById(R.id.bottommwnu);
        homeBottomAdapter = new HomeBottomAdapter(HomeActivity.this, getSupportFragmentManager(), R.id.homelayout);
        // Clears any views the layout file put in the bar, so only the adapter's items remain, in
        // list order.
        mBottomMenuList.removeAllViews();
        for (int i = 0; i < homeBottomAdapter.getBottomLayout().size(); i++) {
            mBottomMenuList.addView(homeBottomAdapter.getBottomLayout().get(i));
        }

        // Posted so the click runs after onCreate returns; get(0) needs at least one menu item or
        // it throws.
        mBottomMenuList.post(new Runnable() {
            @Override
            public void run() {
                homeBottomAdapter.getBottomLayout().get(0).callOnClick();
            }
        });
        Utils.setStatusBarLightMode(this, getResources().getColor(R.color.colorMain), false);
    }
}
