/*
 * Builds the multi-click settings panel: a click-rate slider, a with-press toggle that reveals a
 * press-degree slider, and on PRO devices a shock toggle with a level slider. All wiring and all
 * restoring of stored values happen in initview. Listeners are attached before values are set, so
 * restoring a value also sends it through the same handlers that store user edits. Edits go
 * straight into the shared KeyAttrSettingHelp and refresh only their own label. Building the panel
 * sets the multi-click flag that PlugKeyConfigKey reads to choose its starting tab.
 */
package com.rensarix.nativereflect.plug.drag.keyconfig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.plug.viewhelp.KeyAttrSettingHelp;
import com.rensarix.nativereflect.utils.DeviceType;

public class MultClickSet implements View.OnClickListener,SeekBar.OnSeekBarChangeListener {
    private View mReduceBt,mAddBt;
    private SeekBar mSeekbar;
    private TextView mProgressTv;
    private CheckBox mWithPressCt;

    private Context context;
    private KeyAttrSettingHelp keyAttrSettingHelp;
    private View mLayout;
    private View mPressView;
    private View mPressReduceView;
    private View mPressAddView;
    private TextView mPressTv;
    private SeekBar mPressSeekBar;
    private View mShockView;
    private CheckBox mShockBox;
    private View mShockReduceView;
    private View mShockAddView;
    private SeekBar mShockSeekBar;
    private TextView mShockTv;
    private View mShockTitle;

    public MultClickSet(Context context, KeyAttrSettingHelp keyAttrSettingHelp) {
        this.context=context;
        this.keyAttrSettingHelp=keyAttrSettingHelp;
        initview();
    }

    /**
     * Finds every control, attaches listeners, then restores state from keyAttrSettingHelp; the
     * order matters because any setChecked or setProgress below that actually changes a control
     * triggers the listener attached above it.
     */
    private void initview() {
        mLayout= LayoutInflater.from(context).inflate(R.layout.mult_click_set_view,null);
        mReduceBt=mLayout.findViewById(R.id.seek_reduce);
        mAddBt=mLayout.findViewById(R.id.seek_add);
        mSeekbar=mLayout.findViewById(R.id.seekbar);
        mProgressTv=mLayout.findViewById(R.id.seekprogress);
        mWithPressCt=mLayout.findViewById(R.id.withpresscheck);
        mPressView=mLayout.findViewById(R.id.press_set);
        mPressReduceView=mLayout.findViewById(R.id.press_reduce);
        mPressAddView=mLayout.findViewById(R.id.press_add);
        mPressTv=mLayout.findViewById(R.id.press_seek);
        mPressSeekBar=mLayout.findViewById(R.id.press_seekbar);
        mShockTitle=mLayout.findViewById(R.id.shock_title);
        mShockView=mLayout.findViewById(R.id.shock_set);
        mShockBox=mLayout.findViewById(R.id.shock);
        mShockReduceView=mLayout.findViewById(R.id.shock_seek_reduce);
        mShockAddView=mLayout.findViewById(R.id.shock_seek_add);
        mShockSeekBar=mLayout.findViewById(R.id.shock_seekbar);
        mShockTv=mLayout.findViewById(R.id.shock_seekprogress);

        mShockReduceView.setOnClickListener(this);
        mPressAddView.setOnClickListener(this);
        mPressReduceView.setOnClickListener(this);
        mShockAddView.setOnClickListener(this);
        mShockSeekBar.setOnClickListener(this);
        // The shock toggle only shows or hides its row and stores the flag; the level slider keeps
        // its current position.
        mShockBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    mShockView.setVisibility(View.VISIBLE);
                    keyAttrSettingHelp.setShockEnable(true);
                }else {
                    mShockView.setVisibility(View.GONE);
                    keyAttrSettingHelp.setShockEnable(false);
                }
            }
        });
        mShockSeekBar.setOnSeekBarChangeListener(this);
        mPressSeekBar.setOnSeekBarChangeListener(this);
        // With-press is kept in step with the press-gun flag: turning it on enables press mode and
        // loads the stored degree into the slider and label, and turning it off disables press
        // mode.
        mWithPressCt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                keyAttrSettingHelp.setWithPress(isChecked);
                if (isChecked){
                    keyAttrSettingHelp.setPressGun(true);
                    mPressView.setVisibility(View.VISIBLE);
                    mPressSeekBar.setProgress(keyAttrSettingHelp.getPressGunDegree());
                    mPressTv.setText(""+keyAttrSettingHelp.getPressGunDegree());
                }else {
                    keyAttrSettingHelp.setPressGun(false);
                    mPressView.setVisibility(View.GONE);
                }
            }
        });
        mReduceBt.setOnClickListener(this);
        mAddBt.setOnClickListener(this);
        mSeekbar.setOnSeekBarChangeListener(this);
        // A stored rate of 0 is shown as 1; if this moves the bar, the listener attached just
        // above stores 1 as the new rate, so the label set below also reads 1.
        if (keyAttrSettingHelp.getMultClickDegree()==0){
            mSeekbar.setProgress(1);
        }else {
            mSeekbar.setProgress(keyAttrSettingHelp.getMultClickDegree());
        }

        // Opening this panel marks the key as multi-click, the opposite of what KeyDownSet does,
        // so the stored mode follows whichever panel was built last.
        keyAttrSettingHelp.setMultClick(true);
        mProgressTv.setText(""+keyAttrSettingHelp.getMultClickDegree());


        // If the stored with-press flag is true and the box starts unchecked, checking it runs the
        // listener, which also turns press mode on; the branch below then repeats the same display
        // work.
        mWithPressCt.setChecked(keyAttrSettingHelp.isWithPress());
        if (keyAttrSettingHelp.isWithPress()){
            mPressView.setVisibility(View.VISIBLE);
            mPressSeekBar.setProgress(keyAttrSettingHelp.getPressGunDegree());
            mPressTv.setText(""+keyAttrSettingHelp.getPressGunDegree());
        }else {
            mPressView.setVisibility(View.GONE);
        }

        // As in the key-down panel, shock controls are shown only on PRO devices and are otherwise
        // hidden together with their title.
        if (MyApplication.getApplication().getDeviceType()==DeviceType.PRO) {
            mShockTitle.setVisibility(View.VISIBLE);
            mShockBox.setChecked(keyAttrSettingHelp.isShockEnable());
            if (keyAttrSettingHelp.isShockEnable()){
                mShockView.setVisibility(View.VISIBLE);
                mShockTv.setText(""+keyAttrSettingHelp.getShockLevel());
                mShockSeekBar.setProgress(keyAttrSettingHelp.getShockLevel());
            }else {
                mShockView.setVisibility(View.GONE);
            }
        }else {
            mShockView.setVisibility(View.GONE);
            mShockTitle.setVisibility(View.GONE);
        }
    }

    public View getLayout() {
        return mLayout;
    }

    @Override
    public void onClick(View v) {
        // Each branch steps one slider by one and leaves storing to onProgressChanged; SeekBar
        // clamps values outside its range, so a step past either end changes nothing.
        int p = mSeekbar.getProgress();
        if (v==mAddBt){
            mSeekbar.setProgress(p+1);
        }else if(v==mReduceBt){
            mSeekbar.setProgress(p-1);
        }else if (v==mPressReduceView){
            int progress = mPressSeekBar.getProgress();
            mPressSeekBar.setProgress(progress-1);
        }else if (v==mPressAddView){
            int progress = mPressSeekBar.getProgress();
            mPressSeekBar.setProgress(progress+1);
        }else if (v==mShockAddView){
            mShockSeekBar.setProgress(mShockSeekBar.getProgress()+1);
        }else if (v==mShockReduceView){
            mShockSeekBar.setProgress(mShockSeekBar.getProgress()-1);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Each slider stores its value and then reads it back from keyAttrSettingHelp for its
        // label, so the text shows what the help object kept rather than the raw progress.
        if (mPressSeekBar==seekBar){//压枪力度
            keyAttrSettingHelp.setPressGunDegree(progress);
            mPressTv.setText(""+keyAttrSettingHelp.getPressGunDegree());
        }else if (mSeekbar==seekBar){//连点频率
            keyAttrSettingHelp.setMultClickDegree(progress);
            mProgressTv.setText(""+keyAttrSettingHelp.getMultClickDegree());
        }else if (mShockSeekBar==seekBar){//震动强度
            keyAttrSettingHelp.setShockDegree(progress);
            mShockTv.setText(""+(keyAttrSettingHelp.getShockLevel()));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
