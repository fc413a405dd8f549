/*
 * Lets the user remap the shoulder keys of a connected controller and writes the new mapping to
 * the device over a Bluetooth characteristic. On resume it registers for device replies, fills the
 * key grid and, after a short delay, sends a read request; the reply comes back through
 * receiveData and initkey, which show the device's current key names. The user picks a shoulder
 * slot, either by tapping it or by pressing the physical key (receive), which sets selectKey; the
 * next tap on a grid item writes that item's name into the slot's label. Saving turns the labels
 * back into codes and writes them in one 5-byte packet. The device type decides whether the
 * four-key or the two-key layout is shown and used.
 */
package com.rensarix.nativereflect.activity;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rensarix.nativereflect.MyApplication;
import com.rensarix.nativereflect.R;
import com.rensarix.nativereflect.activity.adapter.CJZCDefineKeyAdapter;
import com.rensarix.nativereflect.activity.adapter.CJZCItemDecor;
import com.rensarix.nativereflect.impl.CJZCKeyManager;
import com.rensarix.nativereflect.impl.CjzcConfigReceiveImpl;
import com.rensarix.nativereflect.inf.IDefineKeyCallback;
import com.rensarix.nativereflect.inf.IHSReceiveEvent;
import com.rensarix.nativereflect.inf.IKeyTypeSelectCallback;
import com.rensarix.nativereflect.inf.INormalCallback;
import com.rensarix.nativereflect.utils.DeviceType;
import com.rensarix.nativereflect.utils.Utils;
import com.rensarix.nativereflect.widget.NetWaitingDialog;
import com.rensarix.sdk.util.HSUUID;

import java.util.UUID;

/**
 * Acts as its own click, grid, config-reply and touch-event listener, so one instance holds all
 * the state for the selection and save flow.
 */
public class CJZCDefineKeyActivity extends Activity implements IDefineKeyCallback, View.OnClickListener, INormalCallback, IKeyTypeSelectCallback, CjzcConfigReceiveImpl.CjzcCallback, IHSReceiveEvent {
    public final static String KEY = CJZCDefineKeyActivity.class.getName();
    private CJZCKeyManager cjzcKeyManager;
    private CJZCDefineKeyAdapter mKeyAdapter;
    private RecyclerView mKeyListView;
    private ImageView mKeyBoardIv;
    private TextView mL1Tv;
    private TextView mL2Tv;
    private TextView mR1Tv;
    private TextView mR2Tv;
    private TextView mSaveConfigBt;
    private View mL1Iv;
    private View mL2Iv;
    private View mR1Iv;
    private View mR2Iv;
    private TextView mStartAppBt;
    private View mBackView;
    private CJZCItemDecor cjzcItemDecor;
    private CjzcConfigReceiveImpl cjzcConfigReceive;
    private ImageView mMiniIv;
    private ImageView mL1Flag;
    private ImageView mL2Flag;
    private ImageView mR1Flag;
    private ImageView mR2Flag;
    private TextView  mMiniL1Tv;
    private TextView  mMiniR1Tv;
    private ImageView mMiniL1Flag;
    private ImageView mMiniR1Flag;
    private View mMiniL1Ly;
    private View mMiniR1Ly;
    /**
     * Currently chosen shoulder slot: 0 means none, then 5 = L1, 6 = L2, 7 = R1, 8 = R2. The
     * two-key layout uses only 5 and 7.
     */
    private int selectKey = 0;
    /**
     * Read once in setdevice and checked by almost every method to choose between the four-key
     * (MUJA, PRO) and two-key views.
     */
    private DeviceType deviceType;

    private NetWaitingDialog netWaitingDialog;
    /**
     * Kept in a field so that onPause can cancel a delayed read that has not run yet.
     */
    private Runnable readLater;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, CJZCDefineKeyActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cjzcdefine);
        cjzcKeyManager = CJZCKeyManager.getinstance(this);
        netWaitingDialog = new NetWaitingDialog(this);
        init();
        setdevice();
        // Called after setdevice because it needs deviceType. The value -1 matches no index, so
        // every selection flag starts hidden.
        initcheckFlag(-1);
        cjzcConfigReceive = new CjzcConfigReceiveImpl(this);
        Utils.setStatusBarLightMode(this, getResources().getColor(R.color.colorMain), false);
    }

    /**
     * Any type other than these four leaves both keyboard images as the layout defines them.
     */
    private void setdevice() {
        deviceType = MyApplication.getApplication().getDeviceType();
        if (deviceType == DeviceType.MUJA || deviceType == DeviceType.PRO) {
            mMiniIv.setVisibility(View.GONE);
            mKeyBoardIv.setVisibility(View.VISIBLE);
        } else if (deviceType == DeviceType.MShoulder || deviceType == DeviceType.MINI) {
            mMiniIv.setVisibility(View.VISIBLE);
            mKeyBoardIv.setVisibility(View.GONE);
        }

    }

    private void init() {
        mKeyListView = findViewById(R.id.keylistview);
        mKeyBoardIv = findViewById(R.id.keyboard);
        mMiniIv = findViewById(R.id.keyboard_mini);
        mL1Tv = findViewById(R.id.l1_text);
        mL2Tv = findViewById(R.id.l2_text);
        mR1Tv = findViewById(R.id.r1_text);
        mR2Tv = findViewById(R.id.r2_text);
        mL1Iv = findViewById(R.id.L1);
        mL2Iv = findViewById(R.id.L2);
        mR1Iv = findViewById(R.id.R1);
        mR2Iv = findViewById(R.id.R2);
        mL1Flag = findViewById(R.id.l1_Flag);
        mL2Flag = findViewById(R.id.l2_Flag);
        mR1Flag = findViewById(R.id.r1_Flag);
        mR2Flag = findViewById(R.id.r2_Flag);
        mSaveConfigBt = findViewById(R.id.save);
        mStartAppBt = findViewById(R.id.start_game);
        mBackView = findViewById(R.id.back);
        mMiniL1Tv=findViewById(R.id.mini_l1_text);
        mMiniR1Tv=findViewById(R.id.mini_r1_text);
        mMiniL1Flag=findViewById(R.id.mini_l1_flag);
        mMiniR1Flag=findViewById(R.id.mini_r1_flag);
        mMiniL1Ly=findViewById(R.id.L1_Layout);
        mMiniR1Ly=findViewById(R.id.R1_layout);
        mMiniL1Ly.setOnClickListener(this);
        mMiniR1Ly.setOnClickListener(this);
        mL1Iv.setOnClickListener(this);
        mL2Iv.setOnClickListener(this);
        mR1Iv.setOnClickListener(this);
        mR2Iv.setOnClickListener(this);
        mSaveConfigBt.setOnClickListener(this);
        mStartAppBt.setOnClickListener(this);
        mBackView.setOnClickListener(this);
        // This sets the keyboard image. The argument is ignored by selectType.
        selectType(1);
        cjzcItemDecor = new CJZCItemDecor();
    }

    /**
     * Index 0–3 means L1, L2, R1, R2 on the four-key layout, and 0–1 means L1, R1 on the two-key
     * layout. Any other value hides every flag.
     */
    private void initcheckFlag(int index) {
        if(deviceType == DeviceType.MUJA || deviceType == DeviceType.PRO) {

            mL1Flag.setVisibility(View.GONE);
            mL2Flag.setVisibility(View.GONE);
            mR1Flag.setVisibility(View.GONE);
            mR2Flag.setVisibility(View.GONE);
            if (index == 0) {
                mL1Flag.setVisibility(View.VISIBLE);
            } else if (index == 1) {
                mL2Flag.setVisibility(View.VISIBLE);
            } else if (index == 2) {
                mR1Flag.setVisibility(View.VISIBLE);
            } else if (index == 3) {
                mR2Flag.setVisibility(View.VISIBLE);
            }
        }
        else {
            // INVISIBLE rather than GONE, so the hidden flags keep their space in the layout.
            mMiniL1Flag.setVisibility(View.INVISIBLE);
            mMiniR1Flag.setVisibility(View.INVISIBLE);
            if (index == 0) {
                mMiniL1Flag.setVisibility(View.VISIBLE);
            } else if (index == 1) {
                mMiniR1Flag.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Runs on every resume, so the adapter is rebuilt from the manager's current values each time.
     */
    private void initadapter() {
        mKeyAdapter = new CJZCDefineKeyAdapter(this, cjzcKeyManager.getDefineValues(), this);
        mKeyListView.setAdapter(mKeyAdapter);
        mKeyListView.setLayoutManager(new GridLayoutManager(this, 4));
        // Removing first stops repeated resumes from stacking the same decoration more than once.
        mKeyListView.removeItemDecoration(cjzcItemDecor);
        mKeyListView.addItemDecoration(cjzcItemDecor);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Replies from the config characteristic reach this activity only between onResume and
        // onPause.
        MyApplication.getApplication().getDeviceConnectReceive().addIhsConnectRecevive(CjzcConfigReceiveImpl.key, cjzcConfigReceive);
        initadapter();
        // The read request is sent 500 ms after resume. The waiting dialog is then closed after 2
        // s whether or not a reply came, and an earlier reply closes it sooner in initkey. onPause
        // drops a read not yet sent.
        mKeyListView.postDelayed(readLater = new Runnable() {
            @Override
            public void run() {
                netWaitingDialog.show();
                readConfig();
                mKeyListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (netWaitingDialog != null) {
                            netWaitingDialog.dismiss();
                        }
                    }
                }, 2000);
            }
        }, 500);
        // Physical key presses reach receive only while the activity is in the foreground.
        MyApplication.getApplication().getHsHandleTouchEvent().setIhsReceive(this);
    }

    // Asks the device for its current key mapping; the reply arrives in receiveData
    private void readConfig() {
        // Sends the single byte -2, which is 0xfe unsigned. The reply starts with the same 0xfe.
        boolean flag = MyApplication.getApplication().getmSdkManager().writeCharacteristic(HSUUID.s_TOUCH_SERVICE, HSUUID.s_CJZC_CONFIG, new byte[]{-2}, 0);
        // If the write cannot be issued, the screen closes at once, because without a mapping
        // there is nothing to edit.
        if (!flag) {
            netWaitingDialog.dismiss();
            Toast.makeText(this, getResources().getString(R.string.no_config), Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
        Log.v("readflag", "" + flag);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Only the pending read is dropped. A read already sent still schedules its 2 s dismiss.
        mKeyListView.removeCallbacks(readLater);
        MyApplication.getApplication().getHsHandleTouchEvent().setIhsReceive(null);
        MyApplication.getApplication().getDeviceConnectReceive().removeIhsConnectRecevive(CjzcConfigReceiveImpl.key);
    }

    /**
     * Fires when a grid item is tapped. With no slot selected (selectKey 0) the tap does nothing.
     * Only the label changes here; nothing is sent until save.
     */
    @Override
    public void onClick(final CJZCKeyManager.DefineValue value) {
        if (selectKey != 0) {
            if(deviceType == DeviceType.MUJA || deviceType == DeviceType.PRO) {
                if (5 == selectKey) {
                    mL1Tv.setText(value.getText());
                }
                if (6 == selectKey) {
                    mL2Tv.setText(value.getText());
                }
                if (7 == selectKey) {
                    mR1Tv.setText(value.getText());
                }
                if (8 == selectKey) {
                    mR2Tv.setText(value.getText());
                }
            }else {
                if (5 == selectKey) {
                    mMiniL1Tv.setText(value.getText());
                }
                if (7 == selectKey) {
                    mMiniR1Tv.setText(value.getText());
                }
            }
        }
    }


    @Override
    public void onClick(final View v) {
        // The label and slot state are set now, but the pressed/selected look and the flag are
        // posted, so they are applied after the current click handling ends.
        if (v == mL1Iv) {
            clearStates();
            v.post(new Runnable() {
                @Override
                public void run() {
                    v.setPressed(true);
                    v.setSelected(true);
                    initcheckFlag(0);
                }
            });
            selectKey = 5;
        } else if (v == mL2Iv) {
            clearStates();
            v.post(new Runnable() {
                @Override
                public void run() {
                    v.setPressed(true);
                    v.setSelected(true);
                    initcheckFlag(1);
                }
            });
            selectKey = 6;
        } else if (v == mR1Iv) {
            clearStates();
            v.post(new Runnable() {
                @Override
                public void run() {
                    v.setPressed(true);
                    v.setSelected(true);
                    initcheckFlag(2);
                }
            });
            selectKey = 7;
        } else if (v == mR2Iv) {
            clearStates();
            v.post(new Runnable() {
                @Override
                public void run() {
                    v.setPressed(true);
                    v.setSelected(true);
                    initcheckFlag(3);
                }
            });
            selectKey = 8;
        } else if (v == mMiniL1Ly) {
            clearStates();
            v.post(new Runnable() {
                @Override
                public void run() {
                    initcheckFlag(0);
                }
            });
            selectKey = 5;
        }  else if (v == mMiniR1Ly) {
            clearStates();
            v.post(new Runnable() {
                @Override
                public void run() {
                    initcheckFlag(1);
                }
            });
            selectKey = 7;
        }  else if (v == mSaveConfigBt) {
            // Packet layout: byte 0 is 0xff, then L2, L1, R2, R1, each masked to one byte. For
            // example, if getCode gives 0x1A for L1 and 0x2B for L2, bytes 1–2 are 0x2B, 0x1A. On
            // the two-key layout bytes 2 and 4 are fixed at 0xff.
            int l1=0x00;
            int l2=0x00;
            int r1=0x00;
            int r2=0x00;
            byte[] saveValue = new byte[5];
            saveValue[0] = (byte) 0xff;
            if(deviceType == DeviceType.MUJA || deviceType == DeviceType.PRO) {
                l1 = cjzcKeyManager.getCode(mL1Tv.getText().toString());
                l2 = cjzcKeyManager.getCode(mL2Tv.getText().toString());
                r1 = cjzcKeyManager.getCode(mR1Tv.getText().toString());
                r2 = cjzcKeyManager.getCode(mR2Tv.getText().toString());
                saveValue[1] = (byte) (l2 & 0xff);
                saveValue[2] = (byte) (l1 & 0xff);
                saveValue[3] = (byte) (r2 & 0xff);
                saveValue[4] = (byte) (r1 & 0xff);
            }else {
                l1 = cjzcKeyManager.getCode(mMiniL1Tv.getText().toString());
                r1 = cjzcKeyManager.getCode(mMiniR1Tv.getText().toString());
                saveValue[1] = (byte) (l1 & 0xff);
                saveValue[2] =(byte) 0xff;
                saveValue[3] = (byte) (r1 & 0xff);
                saveValue[4] =(byte) 0xff;
            }
            // The save packet is written first, then the byte -3 (0xfd), the same command the
            // start button sends. The return values of both writes are ignored here. The save
            // result arrives later in receiveData as a 0xff reply.
            MyApplication.getApplication().getmSdkManager().writeCharacteristic(HSUUID.s_TOUCH_SERVICE, HSUUID.s_CJZC_CONFIG, saveValue, 0);
            MyApplication.getApplication().getmSdkManager().writeCharacteristic(HSUUID.s_TOUCH_SERVICE, HSUUID.s_CJZC_CONFIG, new byte[]{-3}, 0);
        } else if (v == mStartAppBt) {
            // The toast appears at once, and the other app is launched 2 s later from a fixed
            // package name.
            MyApplication.getApplication().getmSdkManager().writeCharacteristic(HSUUID.s_TOUCH_SERVICE, HSUUID.s_CJZC_CONFIG, new byte[]{-3}, 0);
            Toast.makeText(this, getString(R.string.cjzc_tips), Toast.LENGTH_LONG).show();
            mStartAppBt.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent launchIntent = Utils.getAppOpenIntentByPackageName(CJZCDefineKeyActivity.this, "com.tencent.tmgp.pubgmhd");
                        startActivity(launchIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 2000);

        } else if (v == mBackView) {
            onBackPressed();
        }
    }

    /**
     * Only the four-key views are reset. The two-key layouts carry no pressed state and rely on
     * the flags alone.
     */
    private void clearStates() {
        mL1Iv.setPressed(false);
        mL1Iv.setSelected(false);
        mL2Iv.setPressed(false);
        mL2Iv.setSelected(false);
        mR1Iv.setPressed(false);
        mR1Iv.setSelected(false);
        mR2Iv.setPressed(false);
        mR2Iv.setSelected(false);
    }


    /**
     * Set to true on the first valid mapping reply and never cleared. The 5 s check in callback
     * relies on it.
     */
    private boolean isinitKey = false;

    /**
     * Only a reply of exactly 5 values is used, and anything else is silently ignored. The UI work
     * is moved onto the UI thread.
     */
    private void initkey(final int[] receive) {
        if (receive != null && receive.length == 5) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isinitKey = true;
                    if (netWaitingDialog != null) {
                        netWaitingDialog.dismiss();
                    }
                    if(deviceType == DeviceType.MUJA || deviceType == DeviceType.PRO) {
                        // Same byte order as the save packet (1 = L2, 2 = L1, 3 = R2, 4 = R1), so
                        // a read followed by a save with no edits writes back the same codes.
                        mL2Tv.setText(cjzcKeyManager.getDefineText(receive[1]));
                        mL1Tv.setText(cjzcKeyManager.getDefineText(receive[2]));
                        mR2Tv.setText(cjzcKeyManager.getDefineText(receive[3]));
                        mR1Tv.setText(cjzcKeyManager.getDefineText(receive[4]));
                    }else {
                        // The two-key layout reads only bytes 1 and 3, the bytes the save path
                        // fills for it.
                        mMiniL1Tv.setText(cjzcKeyManager.getDefineText(receive[1]));
                        mMiniR1Tv.setText(cjzcKeyManager.getDefineText(receive[3]));
                    }
                }
            });


        }
    }


    /**
     * If a failure is reported, the screen closes with a toast. If success is reported, the screen
     * still closes after 5 s unless a mapping reply has arrived by then.
     */
    @Override
    public void callback(boolean isSuccess) {
        if (!isSuccess) {
            Toast.makeText(CJZCDefineKeyActivity.this, getString(R.string.no_config), Toast.LENGTH_SHORT).show();
            finish();

        } else {
            // Re-enters this method with false, so a timeout takes the same path as a reported
            // failure.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isinitKey) {
                        callback(false);
                    }

                }
            }, 5000);
        }
    }


    /**
     * Closes the waiting dialog before the activity finishes, because readConfig and the back
     * button both finish through here.
     */
    @Override
    public void onBackPressed() {
        if (netWaitingDialog != null) {
            netWaitingDialog.dismiss();
        }
        super.onBackPressed();
    }


    /**
     * The type value is not used. This always sets the same keyboard image, and does so on the UI
     * thread.
     */
    @Override
    public void selectType(int type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mKeyBoardIv != null) {
                    mKeyBoardIv.setImageResource(R.drawable.device_test_land_b);
                }
            }
        });
    }


    // 0xfe: reply with the current mapping, 0xff: result of a save
    @Override
    public void receiveData(BluetoothGattCharacteristic characteristic) {
        // Bytes are copied to ints masked with 0xff, so a signed byte such as -2 becomes 254
        // (0xfe) and can be compared with the command values.
        UUID uuid = characteristic.getUuid();
        byte[] receive = characteristic.getValue();
        int[] newReceive = new int[receive.length];
        if (HSUUID.s_CJZC_CONFIG.equals(uuid)) {
            // Returns on an empty value before the first byte is read.
            if (newReceive.length == 0) {
                return;
            }
            for (int i = 0; i < newReceive.length; i++) {
                newReceive[i] = receive[i] & 0xff;
            }
            if (newReceive[0] == 0xfe) {
                initkey(newReceive);
            } else if (newReceive[0] == 0xff) {
                // Byte 1 equal to 0x01 shows success. Any other value shows the failure toast.
                if (newReceive[1] == 0x01) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CJZCDefineKeyActivity.this, getString(R.string.save_success), Toast.LENGTH_SHORT).show();
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CJZCDefineKeyActivity.this, getString(R.string.save_failed), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }
    }

    /**
     * Only action 0 is handled. The four-key mapping crosses over: code 5 selects L2, 6 selects
     * L1, 7 selects R2 and 8 selects R1. On the two-key layout, 5 selects L1 and 7 selects R1.
     * callOnClick runs the same onClick(View) path as a tap.
     */
    @Override
    public void receive(int keyCode, int action, int pointnum, float x, float y) {
        if(action == 0){
            if(deviceType == DeviceType.PRO || deviceType == DeviceType.MUJA) {
                switch (keyCode) {
                    case 5:
                        mL2Iv.callOnClick();
                        break;
                    case 6:
                        mL1Iv.callOnClick();
                        break;
                    case 7:
                        mR2Iv.callOnClick();
                        break;
                    case 8:
                        mR1Iv.callOnClick();
                        break;
                }
            } else {
                switch (keyCode) {
                    case 5:
                        mMiniL1Ly.callOnClick();
                        break;
                    case 7:
                        mMiniR1Ly.callOnClick();
                        break;
                }
            }
        }
    }
}
