/*
 * Builds the macro settings panel and keeps its widgets in step with a KeyAttrSettingHelp that
 * holds the step list and the selected step. Every button, seek bar and check box edit goes to
 * keyAttrSettingHelp first. Then initdata() reads the values back into the widgets, so the helper
 * is the only source of what is shown. The adapter's selectnotify callback does the same when a
 * step is picked in the list. Nothing is stored until save() is called.
 */
package com.rensarix.nativereflect.plug.drag.macroconfig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.plug.adapter.KeyAttbConfigAdapter;
import com.rensarix.nativereflect.plug.viewhelp.KeyAttrSettingHelp;

/**
 * Macro tab: the list of steps of the key, each with its delay and press time, plus the repeat
 * count and macro time kept on the first step. Edits go to keyAttrSettingHelp and are stored by
 * save().
 */
public class MacroKeyConfig implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Times run from 0 to 3000 ms in 10 ms steps (KeyAttrSettingHelp).
     */
    private static final int MAX_PROGRESS = 300;
    private Context context;
    private KeyAttrSettingHelp keyAttrSettingHelp;
    private View mLayout;
    private RecyclerView mKeyListView;
    private KeyAttbConfigAdapter keyAttbConfigAdapter;
    private View mAddKeyBt, mRemoveKeyBt;
    private View mTimeAdd, mTimeReduce;
    private SeekBar mTimeSeekBar;
    private TextView mTimeTv;
    private View mActionAdd, mActionReduce;
    private SeekBar mActionSeekBar;
    private TextView mActionTv;
    private CheckBox mRepeatCheck;
    private View mRepeatSetView;
    private View mRepeatAdd, mRepeatReduce;
    private TextView mRepeatCountTv;
    private View mMacroTimeAdd, mMacroTimeReduce;
    private TextView mMacroTimeTv;

    /**
     * initview() must run before initdata(), because initdata() writes into the widgets that
     * initview() looks up.
     */
    public MacroKeyConfig(Context context, KeyAttrSettingHelp keyAttrSettingHelp) {
        this.context = context;
        this.keyAttrSettingHelp = keyAttrSettingHelp;
        initview();
        initdata();
    }

    private void initview() {
        // The layout is inflated with no parent. The caller places it through getLayout(), so root
        // layout params from the XML are not applied here.
        mLayout = LayoutInflater.from(context).inflate(R.layout.macro_key_config, null);
        mKeyListView = mLayout.findViewById(R.id.macro_list);
        mAddKeyBt = mLayout.findViewById(R.id.add_key);
        mRemoveKeyBt = mLayout.findViewById(R.id.remove_key);
        mTimeAdd = mLayout.findViewById(R.id.time_add);
        mTimeReduce = mLayout.findViewById(R.id.time_reduce);
        mTimeSeekBar = mLayout.findViewById(R.id.time_seekbar);
        mTimeTv = mLayout.findViewById(R.id.time_text);
        mActionAdd = mLayout.findViewById(R.id.action_add);
        mActionReduce = mLayout.findViewById(R.id.action_reduce);
        mActionSeekBar = mLayout.findViewById(R.id.action_seekbar);
        mActionTv = mLayout.findViewById(R.id.action_text);
        mRepeatCheck = mLayout.findViewById(R.id.repeat_check);
        mRepeatSetView = mLayout.findViewById(R.id.repeat_set);
        mRepeatAdd = mLayout.findViewById(R.id.repeat_add);
        mRepeatReduce = mLayout.findViewById(R.id.repeat_reduce);
        mRepeatCountTv = mLayout.findViewById(R.id.repeat_count);
        mMacroTimeAdd = mLayout.findViewById(R.id.macro_time_add);
        mMacroTimeReduce = mLayout.findViewById(R.id.macro_time_reduce);
        mMacroTimeTv = mLayout.findViewById(R.id.macro_time_text);

        // The callback reads the keyAttbConfigAdapter field, which is assigned before the list can
        // call it. Picking a step redraws the list and loads that step's delay and press time into
        // the bars.
        keyAttbConfigAdapter = new KeyAttbConfigAdapter(context, keyAttrSettingHelp, new KeyAttbConfigAdapter.Callback() {
            @Override
            public void selectnotify() {
                keyAttbConfigAdapter.notifyDataSetChanged();
                initdata();
            }
        });
        mKeyListView.setLayoutManager(new LinearLayoutManager(context));
        mKeyListView.setAdapter(keyAttbConfigAdapter);

        // The max is set before initdata() sets any progress. With the default max of 100, a 1500
        // ms delay (progress 150) would be clamped to 100 and shown as 1000 ms.
        mTimeSeekBar.setMax(MAX_PROGRESS);
        mActionSeekBar.setMax(MAX_PROGRESS);
        mAddKeyBt.setOnClickListener(this);
        mRemoveKeyBt.setOnClickListener(this);
        mTimeAdd.setOnClickListener(this);
        mTimeReduce.setOnClickListener(this);
        mActionAdd.setOnClickListener(this);
        mActionReduce.setOnClickListener(this);
        mRepeatAdd.setOnClickListener(this);
        mRepeatReduce.setOnClickListener(this);
        mMacroTimeAdd.setOnClickListener(this);
        mMacroTimeReduce.setOnClickListener(this);
        mTimeSeekBar.setOnSeekBarChangeListener(this);
        mActionSeekBar.setOnSeekBarChangeListener(this);
        mRepeatCheck.setOnCheckedChangeListener(this);
    }

    /**
     * Shows the values of the selected step and the repeat settings.
     */
    private void initdata() {
        // initdata() runs again after every edit. These setProgress calls reach onProgressChanged
        // with fromUser false, which that handler ignores, so the shown value is not written back
        // to the helper.
        mTimeSeekBar.setProgress(keyAttrSettingHelp.getProgress());
        mTimeTv.setText(keyAttrSettingHelp.getTimeStr());
        mActionSeekBar.setProgress(keyAttrSettingHelp.getActionProgress());
        mActionTv.setText(keyAttrSettingHelp.getActionTimeStr());
        // setChecked calls onCheckedChanged only when the state changes. Because the value comes
        // from the helper, that handler finds the helper already open and skips openRepeat().
        mRepeatCheck.setChecked(keyAttrSettingHelp.isOpenRepeat());
        if (keyAttrSettingHelp.isOpenRepeat()) {
            mRepeatSetView.setVisibility(View.VISIBLE);
            // The count is turned into a string first, because setText(int) would treat the number
            // as a resource id.
            mRepeatCountTv.setText("" + keyAttrSettingHelp.getMacroCount());
            mMacroTimeTv.setText(keyAttrSettingHelp.getMacroTimeStr());
        } else {
            // While repeat is off, the count and macro time texts are not refreshed, so they keep
            // their last values until repeat is opened again.
            mRepeatSetView.setVisibility(View.GONE);
        }
    }

    public View getLayout() {
        return mLayout;
    }

    /**
     * Edits are already held in keyAttrSettingHelp; this only asks it to store them.
     */
    public void save() {
        keyAttrSettingHelp.saveMacroConfig();
    }

    @Override
    public void onClick(View v) {
        if (v == mAddKeyBt) {
            // A false return from addKey() leaves the selection and the list untouched. On success
            // the new step is the last one. For example, with 3 steps after adding, index 2 is
            // selected.
            if (keyAttrSettingHelp.addKey()) {
                keyAttrSettingHelp.selection(keyAttrSettingHelp.getKeyNumber() - 1);
                keyAttbConfigAdapter.notifyDataSetChanged();
            }
        } else if (v == mRemoveKeyBt) {
            keyAttrSettingHelp.removeKey();
            // The selected step may have been the removed last one.
            if (keyAttrSettingHelp.getSelectindex() >= keyAttrSettingHelp.getKeyNumber()) {
                // For example, with 4 steps and index 3 selected, removing leaves 3 steps and the
                // selection moves to index 2.
                keyAttrSettingHelp.selection(keyAttrSettingHelp.getKeyNumber() - 1);
            }
            keyAttbConfigAdapter.notifyDataSetChanged();
        } else if (v == mTimeAdd) {
            keyAttrSettingHelp.addTime();
        } else if (v == mTimeReduce) {
            keyAttrSettingHelp.reduceTime();
        } else if (v == mActionAdd) {
            keyAttrSettingHelp.addActionTime();
        } else if (v == mActionReduce) {
            keyAttrSettingHelp.reduceActionTime();
        } else if (v == mRepeatAdd) {
            keyAttrSettingHelp.addRepeatCount();
        } else if (v == mRepeatReduce) {
            keyAttrSettingHelp.reduceRepeatCount();
        } else if (v == mMacroTimeAdd) {
            keyAttrSettingHelp.addMacroTime();
        } else if (v == mMacroTimeReduce) {
            keyAttrSettingHelp.reduceMacroTime();
        }
        // Every branch, even a view not listed above, ends by reloading all widgets from the
        // helper. The texts and bars then show whatever value the helper actually kept after its
        // add or reduce step.
        initdata();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user are applied. Progress set by initdata() arrives with fromUser
        // false.
        if (!fromUser) {
            return;
        }
        if (seekBar == mTimeSeekBar) {
            // Only the label is refreshed, not initdata(), so the bar being dragged is not reset
            // under the finger.
            keyAttrSettingHelp.setProgressTime(progress);
            mTimeTv.setText(keyAttrSettingHelp.getTimeStr());
        } else if (seekBar == mActionSeekBar) {
            keyAttrSettingHelp.setActionProgressTime(progress);
            mActionTv.setText(keyAttrSettingHelp.getActionTimeStr());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The guard keeps an already open repeat from being opened a second time when initdata()
        // re-checks the box.
        if (isChecked) {
            if (!keyAttrSettingHelp.isOpenRepeat()) {
                keyAttrSettingHelp.openRepeat();
            }
        } else {
            keyAttrSettingHelp.closeRepeat();
        }
        initdata();
    }
}
