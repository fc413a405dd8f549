/*
 * Lets the user pick one of four device types from a list. Each entry bundles an image, a label
 * and a click handler; the handler writes the chosen key under "select_device" in the shared
 * preferences helper, opens HomeActivity and finishes this screen. The cancel view writes "mojia",
 * the same key as the first entry. startActivityFirst adds a boolean extra that onCreate reads
 * into isFirst, while startActivity omits it, so isFirst is false then.
 */
package com.rensarix.nativereflect.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.activity.adapter.SelectDeviceAdapter;
import com.rensarix.nativereflect.bean.SelectBean;
import com.rensarix.nativereflect.utils.SharePerfenceUtils;
import com.rensarix.nativereflect.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SelectDeviceActivity extends Activity implements View.OnClickListener {
    public static final String Tag = SelectDeviceActivity.class.getName();
    /**
     * Intent extra key set to true by startActivityFirst; onCreate reads it with a default of
     * false.
     */
    private static final String firstTag = "first";

    private RecyclerView mDeviceList;
    private SelectDeviceAdapter selectDeviceAdapter;
    private List<SelectBean> selectBeanList = new ArrayList<>();

    private View mCancelView;
    private boolean isFirst = false;

    public static void startActivity(Context context){
        context.startActivity(new Intent(context, SelectDeviceActivity.class));

    }

    public static void startActivityFirst(Context context) {
        Intent intent = new Intent(context, SelectDeviceActivity.class);
        intent.putExtra(firstTag, true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectdevice);
        mDeviceList = findViewById(R.id.devicelist);
        mCancelView = findViewById(R.id.cancel);
        mCancelView.setOnClickListener(this);
        // Stores "mojia" before opening HomeActivity, so the home screen can read the choice;
        // finish removes this screen from the back stack.
        SelectBean mojia = new SelectBean(R.drawable.m, getString(R.string.mojia), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharePerfenceUtils.getInstance().putValue("select_device", "mojia");
                HomeActivity.startActivity(SelectDeviceActivity.this);
                finish();
            }
        });

        SelectBean mojiaPro = new SelectBean(R.drawable.mpro, getString(R.string.mojiapro), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharePerfenceUtils.getInstance().putValue("select_device", "mojiaPro");
                HomeActivity.startActivity(SelectDeviceActivity.this);
                finish();
            }
        });

        SelectBean mojiaMini = new SelectBean(R.drawable.mmini, getString(R.string.mojiamini), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharePerfenceUtils.getInstance().putValue("select_device", "mojiaMini");
                HomeActivity.startActivity(SelectDeviceActivity.this);
                finish();
            }
        });

        SelectBean mshoulder = new SelectBean(R.drawable.mshoulder, getString(R.string.mshoulder), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharePerfenceUtils.getInstance().putValue("select_device", "mshoulder");
                HomeActivity.startActivity(SelectDeviceActivity.this);
                finish();
            }
        });

        // The adapter is given the entries in this order: mojia, mojiaPro, mojiaMini, mshoulder.
        selectBeanList.add(mojia);
        selectBeanList.add(mojiaPro);
        selectBeanList.add(mojiaMini);
        selectBeanList.add(mshoulder);

        selectDeviceAdapter = new SelectDeviceAdapter(this, selectBeanList);
        mDeviceList.setAdapter(selectDeviceAdapter);
        mDeviceList.setLayoutManager(new LinearLayoutManager(this));
        Utils.setStatusBarLightMode(this, getResources().getColor(R.color.white), true);
        isFirst = getIntent().getBooleanExtra(firstTag, false);
    }

    @Override
    public void onClick(View v) {
        // Cancel stores the same "mojia" key as the first entry, so it still leaves a device type
        // saved before going home.
        if (mCancelView == v) {
            SharePerfenceUtils.getInstance().putValue("select_device", "mojia");
            HomeActivity.startActivity(SelectDeviceActivity.this);
            finish();
        }
    }

    /**
     * Back only calls super: unlike cancel, leaving this way writes nothing to "select_device" and
     * does not open HomeActivity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
