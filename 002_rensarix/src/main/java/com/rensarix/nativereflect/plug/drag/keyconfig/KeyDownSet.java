/*
 * Builds the key-press settings panel: a press toggle with a 0 to 30 degree slider, and on PRO
 * devices a shock toggle with its own level slider. Every toggle, slider move or add/reduce click
 * writes straight into the shared KeyAttrSettingHelp. initdata then redraws visibility, progress
 * and labels from that object, so the view always reads back what was stored. Creating the panel
 * also clears the multi-click flag, which PlugKeyConfigKey reads to choose the tab it opens first.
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
import com.rensarix.nativereflect.plug.WindowAnim;
import com.rensarix.nativereflect.plug.viewhelp.KeyAttrSettingHelp;
import com.rensarix.nativereflect.utils.DeviceType;

public class KeyDownSet implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener{
    private View mAdd,mReduce;
    private SeekBar mSeekBar;
    private TextView mSeekNumberTv;
    private CheckBox mCheckBox;
    private View mSetView;
    private CheckBox mShockBox;
    private View mShockSetView;
    private View mShockReduce,mShockAdd;
    private SeekBar mShockSeekBar;
    private TextView mShockNumberTv;
    private View mShockTitle;

    private Context context;
    private KeyAttrSettingHelp keyAttrSettingHelp;
    private View mLayout;
    /**
     * Clearing the multi-click flag here means that just opening this panel switches the key to
     * press mode, even if nothing else is changed.
     */
    public KeyDownSet(Context context,KeyAttrSettingHelp keyAttrSettingHelp){
        this.context=context;
        this.keyAttrSettingHelp=keyAttrSettingHelp;
        keyAttrSettingHelp.setMultClick(false);
        initview();
        initdata();
    }

    private void initview() {
        mLayout= LayoutInflater.from(context).inflate(R.layout.key_down_config_view,null);
        mCheckBox=mLayout.findViewById(R.id.check);
        mReduce=mLayout.findViewById(R.id.seek_reduce);
        mAdd=mLayout.findViewById(R.id.seek_add);
        mSeekBar=mLayout.findViewById(R.id.seekbar);
        mShockSetView=mLayout.findViewById(R.id.shock_set);
        mShockBox=mLayout.findViewById(R.id.shock);
        mShockReduce=mLayout.findViewById(R.id.shock_seek_reduce);
        mShockAdd=mLayout.findViewById(R.id.shock_seek_add);
        mShockSeekBar=mLayout.findViewById(R.id.shock_seekbar);
        mShockNumberTv=mLayout.findViewById(R.id.shock_seekprogress);
        mShockTitle=mLayout.findViewById(R.id.shock_title);
        mShockReduce.setOnClickListener(this);
        mShockAdd.setOnClickListener(this);
        // The progress is set while the bar still has its layout maximum, and only then is the
        // maximum lowered to 30; a stored degree above 30 shown later by initdata is clamped to 30
        // by setProgress.
        mSeekBar.setProgress(1);
        mSeekBar.setMax(30);
        mSeekNumberTv=mLayout.findViewById(R.id.seekprogress);
        mSetView=mLayout.findViewById(R.id.press_set);

        // The stored toggle is restored before the listener is attached, so opening the panel plays
        // no press animation.
        mCheckBox.setChecked(keyAttrSettingHelp.isPressGun());
        mCheckBox.setOnCheckedChangeListener(this);
        mAdd.setOnClickListener(this);
        mReduce.setOnClickListener(this);
        mShockBox.setOnCheckedChangeListener(this);
        mShockSeekBar.setOnSeekBarChangeListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);
    }
    /**
     * Redraws the panel from keyAttrSettingHelp and runs again after every change. Calling
     * setChecked or setProgress with the value already shown fires no listener, and that is what
     * keeps the re-entry from looping. When the shock box goes from unchecked to checked here, its
     * listener calls initdata once more, and that nested call finds nothing left to change.
     */
    private void initdata(){
        mCheckBox.setChecked(keyAttrSettingHelp.isPressGun());
        if (keyAttrSettingHelp.isPressGun()){
            mSetView.setVisibility(View.VISIBLE);
            // The degree reaches the slider and label only while press mode is on; while it is
            // off, the hidden row keeps whatever it showed last.
            mSeekBar.setProgress(keyAttrSettingHelp.getPressGunDegree());
            mSeekNumberTv.setText(context.getString(R.string.format_number,keyAttrSettingHelp.getPressGunDegree()));
        }else {
            mSetView.setVisibility(View.GONE);
        }
        // Shock settings exist only on PRO devices; elsewhere the title and its row both stay
        // hidden and no shock value is read.
        if (MyApplication.getApplication().getDeviceType()== DeviceType.PRO){
            mShockTitle.setVisibility(View.VISIBLE);
            mShockBox.setChecked(keyAttrSettingHelp.isShockEnable());
            if (keyAttrSettingHelp.isShockEnable()){
                mShockSetView.setVisibility(View.VISIBLE);
                mShockSeekBar.setProgress(keyAttrSettingHelp.getShockLevel());
                mShockNumberTv.setText(context.getString(R.string.format_number,keyAttrSettingHelp.getShockLevel()));
            }else {
                mShockSetView.setVisibility(View.GONE);
            }
        }else {
            mShockSetView.setVisibility(View.GONE);
            mShockTitle.setVisibility(View.GONE);
        }
    }

    public View getLayout() {
        return mLayout;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both check boxes share this listener, so the handler compares references to tell them
        // apart; checking the press box also plays a one-off animation in the application window,
        // with the drawable chosen by isCn.
        if (mCheckBox==buttonView){
            if (isChecked){
                if (MyApplication.getApplication().isCn()) {
                    WindowAnim.show(MyApplication.getApplication(), R.drawable.press_anim);
                }else {
                    WindowAnim.show(MyApplication.getApplication(), R.drawable.press_anim_en);
                }
                mSetView.setVisibility(View.VISIBLE);
            }else {
                mSetView.setVisibility(View.GONE);
            }
            // The new state is stored before initdata runs, because initdata reads it back to
            // decide what to show.
            keyAttrSettingHelp.setPressGun(isChecked);
            initdata();
        }else if (mShockBox==buttonView){
            if (isChecked){
                mShockSetView.setVisibility(View.VISIBLE);
                keyAttrSettingHelp.setShockEnable(true);
            }else {
                mShockSetView.setVisibility(View.GONE);
                keyAttrSettingHelp.setShockEnable(false);
            }
            initdata();
        }
    }

    @Override
    public void onClick(View v) {
        // Add and reduce step a slider by one and leave storing to onProgressChanged; at an end,
        // for example progress 30 plus one, setProgress clamps to 30, no change is reported and
        // nothing is written.
        if (v==mAdd){
            mSeekBar.setProgress(mSeekBar.getProgress()+1);
        }else if (v==mReduce){
            mSeekBar.setProgress(mSeekBar.getProgress()-1);
        }else if (v==mShockReduce){
            mShockSeekBar.setProgress(mShockSeekBar.getProgress()-1);
        }else if (v==mShockAdd){
            mShockSeekBar.setProgress(mShockSeekBar.getProgress()+1);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Every change is saved at once, whether it comes from a drag or from the buttons; the
            // shock slider writes through setShockDegree, while the label drawn by initdata reads
            // getShockLevel.
            if (mSeekBar==seekBar){
                keyAttrSettingHelp.setPressGunDegree(progress);
                initdata();
            }else if (mShockSeekBar==seekBar){
                keyAttrSettingHelp.setShockDegree(progress);
                initdata();
            }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
