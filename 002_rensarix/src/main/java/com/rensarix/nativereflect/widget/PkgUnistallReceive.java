package com.rensarix.nativereflect.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rensarix.nativereflect.MyApplication;

/**
 * APP 卸载广播监听
 */
public class PkgUnistallReceive extends BroadcastReceiver {
    /**
     * Only ACTION_PACKAGE_REMOVED is handled, and createActiveDir is called only when the package
     * named by the intent data ("package:<name>") is the app package.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String pkgName = intent.getData().getSchemeSpecificPart();
        switch (action) {
            case Intent.ACTION_PACKAGE_REMOVED: {
                if ("com.rensarix.nativereflect".equals(pkgName)) {
                    MyApplication.getApplication().createActiveDir();
                }
            }
            break;
        }

    }
}
