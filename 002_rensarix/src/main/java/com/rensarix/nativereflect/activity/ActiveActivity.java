/*
 * Guides the user through a three-screen setup that checks whether developer options, USB
 * debugging and some ROM-specific switches are on, showing a status icon, text and Glide-loaded
 * picture for each. The field step holds the current screen. onClick moves it between 0 and 2, and
 * moving past either end closes the activity through onBackPressed. showStep redraws every view
 * from step, and onResume calls it again so that changes made in system settings show when the
 * user returns. Settings screens are launched through Utils with request codes 100 and 101, and
 * onActivityResult handles the return from 100.
 */
package com.rensarix.nativereflect.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.utils.RomUtils;
import com.rensarix.nativereflect.utils.Utils;

/**
 * Walks the user through enabling developer options and debugging in three screens, tracked by
 * step (0, 1, 2). showStep(step) redraws the whole screen for the current step.
 */
public class ActiveActivity extends Activity implements View.OnClickListener {

    private Button mNextBt;
    private Button mBeforeBt;
    private ImageView mImage;
    /**
     * Current screen, kept in the range 0 to 2 by the clamping in onClick. Because onResume
     * redraws from it, the user comes back to the same screen after a trip out to settings.
     */
    private int step = 0;

    private TextView mTips;
    private TextView mDetailTv;
    private TextView mDetailTva;

    private LinearLayout mUsbItem;
    private LinearLayout mCheckChargeItem;
    private LinearLayout mCheckItem;
    private ImageView mCheckIv;
    private TextView mCheckTv;
    private ImageView mChargeIv;
    private TextView mChargeTv;
    private ImageView mUsbIv;
    private TextView mUsbTv;
    private TextView mDepHelpTv;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ActiveActivity.class);
        context.startActivity(intent);
    }

    /**
     * Counts onResume calls since onCreate reset it to zero. The first resume after creation makes
     * it 1, and each later resume, such as coming back from a settings screen, raises it further.
     * A value of 1 in showStep therefore means the user reached the screen without leaving this
     * activity.
     */
    private int resumeCount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_active);

        mImage = findViewById(R.id.image);
        mNextBt = findViewById(R.id.next);
        mBeforeBt = findViewById(R.id.before);
        mDetailTv = findViewById(R.id.tips_detail);
        mDetailTva = findViewById(R.id.tips_detail_a);
        mDepHelpTv = findViewById(R.id.develop_help);

        mUsbItem = findViewById(R.id.usb_item);
        mUsbTv = findViewById(R.id.usb_item_text);
        mUsbIv = findViewById(R.id.usb_item_icon);
        mCheckChargeItem = findViewById(R.id.checkcharge);
        mChargeTv = findViewById(R.id.checkcharge_text);
        mChargeIv = findViewById(R.id.checkcharge_icon);
        mDepHelpTv.setOnClickListener(this);

        mCheckItem = findViewById(R.id.checkitem);
        mCheckTv = findViewById(R.id.check_text);
        mCheckIv = findViewById(R.id.check_icon);

        mNextBt.setOnClickListener(this);
        mBeforeBt.setOnClickListener(this);
        mTips = findViewById(R.id.tips_titls);
        // step is reset before drawing, and resumeCount is reset after it so that the following
        // onResume brings the count to 1. Step 0 is drawn here and again in that onResume.
        step = 0;
        showStep(0);
        resumeCount = 0;
        Utils.setStatusBarLightMode(this, getResources().getColor(R.color.colorMain), false);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Incremented before showStep, so step 1 sees the count that includes this resume.
        resumeCount++;
        // Redrawing on every resume re-runs the settings checks, so switches turned on in system
        // settings show their new status and button label on return.
        showStep(step);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only handles request 100, the developer-options request from step 0. If developer
        // options are still off after that, the fallback screen opens. Request 101 gets no
        // follow-up.
        if (requestCode == 100 && resultCode == RESULT_CANCELED && !Utils.isEnableDevelop(this)) {
            Utils.startSystemVersion(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (mNextBt == v) {
            // The button's label decides what a click does. The "open" label launches settings,
            // and any other label advances. showStep must therefore set the label on every path,
            // and two string resources with the same text would break this check.
            if (mNextBt.getText().equals(getString(R.string.open))) {
                // On step 0, when startDevelopmentActivity returns false, startSystemVersion runs
                // in its place. Request code 100 lets onActivityResult apply the same fallback if
                // the user returns with developer options still off.
                if (step == 0) {
                    if (!Utils.startDevelopmentActivity(this, 100)) {
                        Utils.startSystemVersion(this);
                    }
                }
                // Step 1 uses the same launch with request code 101, and its return value is not
                // checked. onResume redraws the checks when the user comes back.
                if (step == 1) {
                    Utils.startDevelopmentActivity(this, 101);
                }
            } else {
                // Advancing past the last screen closes the activity. Step 2's button reads
                // rreturn_home, so a click there makes step 3. onBackPressed then runs, and step
                // is clamped back to 2 before redrawing.
                step++;
                if (step >= 2) {
                    if (step > 2) {
                        onBackPressed();
                        //返回首页
                    }
                    step = 2;
                }
                showStep(step);
            }


        }
        if (mBeforeBt == v) {
            // Mirrors the next-button clamp. From step 0, whose back button reads rreturn_home,
            // step becomes -1, onBackPressed runs, and step returns to 0.
            step--;
            if (step <= 0) {
                if (step < 0) {
                    onBackPressed();
                }
                step = 0;
            }
            showStep(step);
        }
        // Opens the help page in whichever app handles ACTION_VIEW for the parsed link.
        if (mDepHelpTv == v) {
            Uri uri = Uri.parse("http://help.example/develop");
            startActivity(new Intent(Intent.ACTION_VIEW,uri));
        }
    }
    /**
     * Records whether developer options were on the last time step 0 was drawn. Step 1 reads it to
     * decide on the highlighted tip. onCreate always draws step 0 first, so this is set before
     * step 1 reads it.
     */
    private boolean devflag = false;
    /**
     * Sets the text, visibility and image of the views for the given step. Every case sets the
     * next button's label, which onClick relies on. A step outside 0 to 2 matches no case and
     * leaves the screen unchanged.
     */
    private void showStep(int step) {
        switch (step) {
            case 0:
                mUsbItem.setVisibility(View.GONE);
                mCheckChargeItem.setVisibility(View.GONE);
                mDepHelpTv.setVisibility(View.VISIBLE);
                mCheckItem.setVisibility(View.VISIBLE);
                // Step 0 checks only developer options, and the button reads open until they are
                // on.
                if (Utils.isEnableDevelop(this)) {
                    devflag = true;
                    mCheckTv.setText(getString(R.string.develop_enable_text));
                    mCheckIv.setImageResource(R.drawable.enable);
                    mNextBt.setText(getString(R.string.next));
                } else {
                    devflag = false;
                    mCheckTv.setText(getString(R.string.develop_disable_text));
                    mCheckIv.setImageResource(R.drawable.disable);
                    mNextBt.setText(getString(R.string.open));
                }
                mTips.setText(getString(R.string.tips_1));
                mDetailTv.setText(getString(R.string.tips_normal_1_detail));
                mDetailTva.setText(getString(R.string.tips_normal_1_detail_a));
                mBeforeBt.setText(getString(R.string.rreturn_home));
                // The ROM checks run in order and the first match wins. Only the checkIsMiuiRom
                // branch replaces the detail texts; the others change just the picture.
                if (RomUtils.checkIsMiuiRom()) {
                    mDetailTva.setText(getString(R.string.tips_xm_1_detail_a));
                    mDetailTv.setText(getString(R.string.tips_xm_1_detail));
                    Glide.with(this).load(R.drawable.xm_1).into(mImage);
                } else if (RomUtils.checkIsHuaweiRom()) {
                    Glide.with(this).load(R.drawable.hw_1).into(mImage);
                } else if (RomUtils.checkIsOppoRom()) {
                    Glide.with(this).load(R.drawable.op_1).into(mImage);
                } else {
                    Glide.with(this).load(R.drawable.normal_1).into(mImage);
                }
                break;
            case 1:
                // The two extra items are hidden first and shown again only in the ROM branches
                // that check two extra switches, so other ROMs show only the debugging check. The
                // detail text set here stays for the checkIsHuaweiRom branch and the default
                // branch, while the other two branches overwrite it.
                mUsbItem.setVisibility(View.GONE);
                mDepHelpTv.setVisibility(View.GONE);
                mTips.setText(getString(R.string.tips_2));
                mDetailTv.setText(getString(R.string.tips_hw_2_detail));
                mDetailTva.setText("");
                mBeforeBt.setText(getString(R.string.before));
                mCheckChargeItem.setVisibility(View.GONE);
                mCheckItem.setVisibility(View.VISIBLE);
                // The debugging check sets a first label. The ROM branches below may overwrite it,
                // so the last matching assignment decides what onClick will do.
                boolean enableAdb = Utils.isEnableAdb(this);
                if (enableAdb) {
                    mCheckTv.setText(getString(R.string.adb_enable_text));
                    mCheckIv.setImageResource(R.drawable.enable);
                    mNextBt.setText(getString(R.string.next));
                } else {
                    mCheckTv.setText(getString(R.string.adb_disable_text));
                    mCheckIv.setImageResource(R.drawable.disable);
                    mNextBt.setText(getString(R.string.open));
                }
                if (RomUtils.checkIsMiuiRom()) {
                    mCheckChargeItem.setVisibility(View.VISIBLE);
                    mUsbItem.setVisibility(View.VISIBLE);
                    boolean xmEnableInput = Utils.isXMEnableInput(this);
                    if (xmEnableInput) {
                        mChargeTv.setText(getString(R.string.xm_input_enable_text));
                        mChargeIv.setImageResource(R.drawable.enable);
                    } else {
                        mChargeTv.setText(getString(R.string.xm_input_disable_text));
                        mChargeIv.setImageResource(R.drawable.disable);
                    }
                    boolean xmEnableInstall = Utils.isXMEnableInstall(this);
                    if (xmEnableInstall) {
                        mUsbTv.setText(getString(R.string.xm_install_enable_text));
                        mUsbIv.setImageResource(R.drawable.enable);
                    } else {
                        mUsbTv.setText(getString(R.string.xm_install_disable_text));
                        mUsbIv.setImageResource(R.drawable.disable);
                    }
                    // The label is next only when all three checks pass. Worked case: if
                    // resumeCount is 1 and devflag is true, the user reached this step without
                    // leaving the activity while developer options were already on. The tip is
                    // then swapped for tips_2_re, and the label goes back to open, so a click
                    // launches settings instead of advancing.
                    if (enableAdb && xmEnableInput && xmEnableInstall) {
                        mNextBt.setText(getString(R.string.next));
                        if(resumeCount==1&&devflag){
                            SpannableString str = new SpannableString(getString(R.string.tips_2_re));
                            // Indices 2 to 4, end exclusive, color the third and fourth characters
                            // red. setSpan throws IndexOutOfBoundsException if the string is
                            // shorter than four characters.
                            str.setSpan(new ForegroundColorSpan(Color.RED), 2, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            mTips.setText(str);
                            mNextBt.setText(getString(R.string.open));
                        }
                    } else {
                        mNextBt.setText(getString(R.string.open));
                    }
                    mDetailTv.setText(getString(R.string.tips_xm_2_detail));
                    Glide.with(this).load(R.drawable.xm_2).into(mImage);
                } else if (RomUtils.checkIsHuaweiRom()) {
                    mCheckChargeItem.setVisibility(View.VISIBLE);
                    mUsbItem.setVisibility(View.VISIBLE);
                    boolean hwEnableCharge = Utils.isHWEnableCharge(this);
                    if (hwEnableCharge) {
                        mChargeTv.setText(getString(R.string.charge_enable_text));
                        mChargeIv.setImageResource(R.drawable.enable);
                    } else {
                        mChargeTv.setText(getString(R.string.charge_disable_text));
                        mChargeIv.setImageResource(R.drawable.disable);
                    }
                    boolean hwEnableTips = Utils.isHWEnableTips(this);
                    if (hwEnableTips) {
                        mUsbTv.setText(getString(R.string.usb_connect_enable_tips_text));
                        mUsbIv.setImageResource(R.drawable.enable);
                    } else {
                        mUsbTv.setText(getString(R.string.usb_connect_disable_tips_text));
                        mUsbIv.setImageResource(R.drawable.disable);
                    }
                    if (enableAdb && hwEnableCharge && hwEnableTips) {
                        mNextBt.setText(getString(R.string.next));
                        if(resumeCount==1&&devflag){
                            SpannableString str = new SpannableString(getString(R.string.tips_2_re));
                            str.setSpan(new ForegroundColorSpan(Color.RED), 2, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            mTips.setText(str);
                            mNextBt.setText(getString(R.string.open));
                        }
                    } else {
                        mNextBt.setText(getString(R.string.open));
                    }
                    Glide.with(this).load(R.drawable.hw_2).into(mImage);
                } else if (RomUtils.checkIsOppoRom()) {
                    mDetailTv.setText(getString(R.string.tips_op_2_detail));
                    mCheckChargeItem.setVisibility(View.VISIBLE);
                    mUsbItem.setVisibility(View.VISIBLE);
                    // The result of isOppoSystempermission is negated, so the enabled icon and the
                    // next label need that check to return false.
                    boolean oppoSystemEnable = !Utils.isOppoSystempermission(this);
                    if (oppoSystemEnable) {
                        mChargeTv.setText(getString(R.string.oppo_system_enable));
                        mChargeIv.setImageResource(R.drawable.enable);
                    } else {
                        mChargeTv.setText(getString(R.string.oppo_system_disable));
                        mChargeIv.setImageResource(R.drawable.disable);
                    }
                    boolean mtpConfig = Utils.isMtpConfig(this);
                    if (mtpConfig) {
                        mUsbTv.setText(getString(R.string.mtp_enable));
                        mUsbIv.setImageResource(R.drawable.enable);
                    } else {
                        mUsbTv.setText(getString(R.string.mtp_disable));
                        mUsbIv.setImageResource(R.drawable.disable);
                    }
                    if (enableAdb && oppoSystemEnable && mtpConfig) {
                        mNextBt.setText(getString(R.string.next));
                        if(resumeCount==1&&devflag){
                            SpannableString str = new SpannableString(getString(R.string.tips_2_re));
                            str.setSpan(new ForegroundColorSpan(Color.RED), 2, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            mTips.setText(str);
                            mNextBt.setText(getString(R.string.open));
                        }
                    } else {
                        mNextBt.setText(getString(R.string.open));
                    }
                    Glide.with(this).load(R.drawable.op_2).into(mImage);
                } else {
                    // Without extra switches, the highlighted tip here depends only on enableAdb,
                    // resumeCount and devflag. The label otherwise keeps what the debugging check
                    // set.
                    Glide.with(this).load(R.drawable.normal_2).into(mImage);
                    if(enableAdb&&resumeCount==1&&devflag){
                        SpannableString str = new SpannableString(getString(R.string.tips_2_re));
                        str.setSpan(new ForegroundColorSpan(Color.RED), 2, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mTips.setText(str);
                        mNextBt.setText(getString(R.string.open));
                    }
                }
                break;
            case 2:
                // The final screen hides every check and labels the next button rreturn_home, so a
                // click there takes the advance path past 2 and closes the activity.
                mUsbItem.setVisibility(View.GONE);
                mCheckChargeItem.setVisibility(View.GONE);
                mDepHelpTv.setVisibility(View.GONE);
                mCheckItem.setVisibility(View.GONE);
                mTips.setText(getString(R.string.tips_3));
                mDetailTv.setText("");
                mDetailTva.setText("");
                mBeforeBt.setText(getString(R.string.before));
                mNextBt.setText(getString(R.string.rreturn_home));
                // Clears the image left by the previous step, and any load of it still pending,
                // since step 2 loads none.
                Glide.with(this).clear(mImage);
                mImage.setImageDrawable(null);
                break;
        }


    }
}
