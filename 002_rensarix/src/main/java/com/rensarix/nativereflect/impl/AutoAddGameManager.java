/*
 * Scans a list of installed app info and reports, through the callback, each app whose package
 * name starts with one of the fixed prefixes. The scan runs only while a stored flag keyed by the
 * class name reads false, and sets that flag to true before looping. The callback receives the
 * ApplicationInfo from the list as it is.
 */
package com.rensarix.nativereflect.impl;

import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import com.rensarix.nativereflect.utils.SharePerfenceUtils;

import java.util.ArrayList;

public class AutoAddGameManager {
    private AutoAddCallback autoAddCallback;
    private ArrayList<ApplicationInfo> allAppInfos;
    private static final String PUBGMHD_PACKAGE = "com.tencent.tmgp.pubgmhd";
    private static final String SGAME_PACKAGE = "com.tencent.tmgp.sgame";
    private static final String NETEASE_LX12_PACKAGE = "com.netease.lx12";
    private static final String NETEASE_ZJZ_PACKAGE = "com.netease.zjz";
    private static final String NETEASE_SYFZ_PACKAGE = "com.netease.syfz";
    private static final String TENCENT_TMGP_PACKAGE = "com.tencent.tmgp";
    private static final String TAG = AutoAddGameManager.class.getName();

    public AutoAddGameManager(ArrayList<ApplicationInfo> allAppInfos, AutoAddCallback autoAddCallback) {
        this.allAppInfos = allAppInfos;
        this.autoAddCallback = autoAddCallback;
    }

    public void autoAdd() {
        // The flag is written before the loop, so it stays set even if the scan or a callback
        // fails partway.
        if (!SharePerfenceUtils.getInstance().getConfig(TAG)) {
            SharePerfenceUtils.getInstance().putConfig(TAG, true);
            for (int i = 0; i < allAppInfos.size(); i++) {
                // An empty or null package name ends the whole scan rather than skipping that
                // entry, so entries after it are never checked.
                if (TextUtils.isEmpty(allAppInfos.get(i).packageName)) {
                    break;
                }
                // The tests are joined by OR, so a name matching several prefixes is reported
                // once; for example a name starting with SGAME_PACKAGE also starts with
                // TENCENT_TMGP_PACKAGE but gives a single callback.
                if (allAppInfos.get(i).packageName.startsWith(PUBGMHD_PACKAGE)
                        || allAppInfos.get(i).packageName.startsWith(SGAME_PACKAGE)
                        || allAppInfos.get(i).packageName.startsWith(NETEASE_LX12_PACKAGE)
                        || allAppInfos.get(i).packageName.startsWith(NETEASE_ZJZ_PACKAGE)
                        || allAppInfos.get(i).packageName.startsWith(NETEASE_SYFZ_PACKAGE)
                        || allAppInfos.get(i).packageName.startsWith(TENCENT_TMGP_PACKAGE)) {
                    // With a null callback the scan still runs and sets the flag, but nothing is
                    // reported.
                    if (autoAddCallback != null) {
                        autoAddCallback.onResult(allAppInfos.get(i));
                    }
                }
            }
        }
    }

    public interface AutoAddCallback {
        void onResult(ApplicationInfo applicationInfo);
    }
}
