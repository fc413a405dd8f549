package com.rensarix.nativereflect.impl;

import com.rensarix.nativereflect.MyApplication;
import com.rensarix.sdk.HSManager;
import com.rensarix.sdk.inf.IHSTouchCmdReceive;
import com.rensarix.sdk.touch.HSTouchCommand;
import com.rensarix.sdk.util.HSSharePerfenceUtils;
import com.rensarix.sdk.util.HSTouchMapKeyManager;
import com.rensarix.sdk.util.HSUtils;

import java.util.Locale;

/**
 * Turns SDK touch commands into slot text for MemFileManager.
 */
public class TouchCmdReceiveImpl  implements IHSTouchCmdReceive {
    private HSManager mSdkManager;
    private  int width;
    private  int height;
    public TouchCmdReceiveImpl(HSManager mSdkManager)
    {
        this.mSdkManager=mSdkManager;
        width =HSSharePerfenceUtils.getInstance(MyApplication.getApplication()).getScreenWidth();
        height =HSSharePerfenceUtils.getInstance(MyApplication.getApplication()).getScreenHeight();


        // Uses the measured screen size when either stored dimension is 0.
        if (width==0||height ==0){
            int[] wh=HSUtils.getScreenSize(MyApplication.getApplication());
            width=wh[0];
            height=wh[1];
        }
    }
    @Override
    public void onCmdStrReceive(int mID, int pType, boolean pressed, HSTouchCommand pCommand) {


        // Commands are dropped while the plug manager is in edit mode.
        if (!MyApplication.getApplication().getPlugManager().isInEdit())
        {
            if (this.mSdkManager!=null)
            {
                this.mSdkManager.setInterrupt(true);

            }
            // pType 2 and 1 use the same press actions: 7 for mID 0 and 8 for mID 1. On release
            // pType 2 uses 5/6 and pType 1 uses 3/4. Only mID 0 and 1 are forwarded.
            if (pType == 2) {
                // 1 when the screen rotation is 90, otherwise 0.
                int rotation = HSTouchMapKeyManager.getInstance().getScreenRotation(MyApplication.getApplication())==90?1:0;
                if (mID==0) {
                    if (pressed) {
                        pCommand.setAction(7);
                    }else {
                        pCommand.setAction(5);
                    }

                    String tstr= HSUtils.makeTouchTrimString(pCommand,width,height);

                    // Appends one rotation digit and two zero-padded fields: rotation 1, press
                    // degree 5 and multi-click 0 give "10500". A value of 100 or more widens its
                    // field to three characters. The slot comes from the string's first character,
                    // not from mID.
                    MyApplication.getApplication().getMemFileManager()
                            .writeCmd(tstr+
                                    rotation +
                                    String.format(Locale.US,"%02d",pCommand.getPressdegree())
                                    +String.format(Locale.US,"%02d",pCommand.getMultclickdegree()),mID);

                }
                if (mID == 1) {
                    if (pressed)
                    {
                        pCommand.setAction(8);
                    }else {
                        pCommand.setAction(6);
                    }

                    String tstr=HSUtils.makeTouchTrimString(pCommand,width,height);

                    MyApplication.getApplication().getMemFileManager()
                            .writeCmd(tstr+
                                      rotation +
                                      String.format(Locale.US,"%02d",pCommand.getPressdegree())
                                     +String.format(Locale.US,"%02d",pCommand.getMultclickdegree()),mID);

                }


            } else if (pType == 1) {


                int rotation = HSTouchMapKeyManager.getInstance().getScreenRotation(MyApplication.getApplication())==90?1:0;
                if (mID==0) {
                    if (pressed) {
                        pCommand.setAction(7);
                    }else {
                        pCommand.setAction(3);
                    }

                    String tstr= HSUtils.makeTouchTrimString(pCommand,width,height);

                    MyApplication.getApplication().getMemFileManager()
                            .writeCmd(tstr+
                                    rotation +
                                            String.format(Locale.US,"%02d",pCommand.getPressdegree())
                                    +String.format(Locale.US,"%02d",pCommand.getMultclickdegree()),mID);
                }
                if (mID == 1) {
                    if (pressed)
                    {
                        pCommand.setAction(8);
                    }else {
                        pCommand.setAction(4);
                    }

                    String tstr=HSUtils.makeTouchTrimString(pCommand,width,height);

                    MyApplication.getApplication().getMemFileManager()
                            .writeCmd(tstr+
                                            rotation +
                                            String.format(Locale.US,"%02d",pCommand.getPressdegree())
                                    +String.format(Locale.US,"%02d",pCommand.getMultclickdegree()),mID);

                }



            }
            else {

                // "00000" keeps the same five-character tail as the rotation and degree fields.
                // This is the only branch that forwards mID 2.
                if (mID == 0 || mID == 2 || mID == 1) {
                    String tstr= HSUtils.makeTouchTrimString(pCommand,width,height);
                    MyApplication.getApplication().getMemFileManager().writeCmd(tstr+"00000",mID);

                }
            }

        }
    }
}
