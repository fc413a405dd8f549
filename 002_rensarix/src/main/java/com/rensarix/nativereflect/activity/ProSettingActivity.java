/*
 * Sets up a settings screen with four matching groups, L1, L2, R1 and R2, each made of a row
 * layout, a text view, add and reduce buttons and a seek bar. initview, called from onCreate,
 * looks up every view by id and registers this activity as the click listener for the back view
 * and all eight buttons and as the change listener for all four seek bars. Only the back view has
 * an action, which leaves the screen. The button and seek bar callbacks all arrive at these shared
 * handlers, which tell the sources apart by comparing view references.
 */
package com.rensarix.nativereflect.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rensarix.nativereflect.R;

public class ProSettingActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private View mBackView;

    /**
     * Looked up in initview with the four row layouts; none of these layouts get a listener.
     */
    private View mSetLayout;

    private View mL1Layout;

    private View mL2Layout;

    private View mR1Layout;

    private View mR2Layout;

    private TextView mL1Tv;

    private TextView mL2Tv;

    private TextView mR1Tv;



    private TextView mR2Tv;

    private View mL1Add;

    private View mL1Reduce;

    private View mL2Add;

    private View mL2Reduce;

    private View mR1Add;

    private View mR1Reduce;

    private View mR2Add;

    private View mR2Reduce;

    private SeekBar mL1Seek;

    private SeekBar mL2Seek;

    private SeekBar mR1Seek;

    private SeekBar mR2Seek;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, ProSettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro_setting);
        initview();
    }

    /**
     * Must run after setContentView, since every lookup searches the inflated activity_pro_setting
     * layout.
     */
    private void initview() {
        mBackView = findViewById(R.id.back);
        mBackView.setOnClickListener(this);
        mSetLayout = findViewById(R.id.layout);
        mL1Layout = findViewById(R.id.l1_layout);
        mL2Layout = findViewById(R.id.l2_layout);
        mR1Layout = findViewById(R.id.r1_layout);
        mR2Layout = findViewById(R.id.r2_layout);
        mL1Add = findViewById(R.id.l1_add);
        mL1Reduce = findViewById(R.id.l1_reduce);
        mL2Add = findViewById(R.id.l2_add);
        mL2Reduce = findViewById(R.id.l2_reduce);
        mR1Add = findViewById(R.id.r1_add);
        mR1Reduce = findViewById(R.id.r1_reduce);
        mR2Add = findViewById(R.id.r2_add);
        mR2Reduce = findViewById(R.id.r2_reduce);
        mL1Seek = findViewById(R.id.l1_shock_seek);
        mL2Seek = findViewById(R.id.l2_shock_seek);
        mR1Seek = findViewById(R.id.r1_shock_seek);
        mR2Seek = findViewById(R.id.r2_shock_seek);
        mL1Tv = findViewById(R.id.l1_text);
        mL2Tv = findViewById(R.id.l2_text);
        mR1Tv = findViewById(R.id.r1_text);
        mR2Tv = findViewById(R.id.r2_text);

        mL1Add.setOnClickListener(this);
        mL1Reduce.setOnClickListener(this);
        mL2Add.setOnClickListener(this);
        mL2Reduce.setOnClickListener(this);
        mR1Add.setOnClickListener(this);
        mR1Reduce.setOnClickListener(this);
        mR2Add.setOnClickListener(this);
        mR2Reduce.setOnClickListener(this);
        mL1Seek.setOnSeekBarChangeListener(this);
        mL2Seek.setOnSeekBarChangeListener(this);
        mR1Seek.setOnSeekBarChangeListener(this);
        mR2Seek.setOnSeekBarChangeListener(this);
    }



    /**
     * Sources are matched by reference to the fields set in initview, so the back view and the
     * eight add and reduce buttons all share this one method.
     */
    @Override
    public void onClick(View v) {
        if (v == mBackView) {
            onBackPressed();
        }else if(v == mL1Add || v == mL1Reduce || v == mL2Add
         ||v == mL2Reduce || v == mR1Add || v == mR1Reduce
         || v == mR2Add || mR2Reduce == v){

        }
    }



    /**
     * All four seek bars report here, so the seekBar argument is what identifies which group
     * moved.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
