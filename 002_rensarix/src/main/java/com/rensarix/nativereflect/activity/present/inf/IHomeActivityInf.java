/*
 * Callback interface that a home screen implements so other code can report back to it. The
 * reports cover update checks, download progress and completion, new firmware or app notices,
 * device connection state, activation and mode changes, and getContext gives callers an Android
 * Context.
 */
package com.rensarix.nativereflect.activity.present.inf;

import android.content.Context;

import com.rensarix.nativereflect.bean.UpdateAppBean;

public interface IHomeActivityInf {
    void updateLocal(String filePath,String content);

    void update(boolean needUpdate, String version, String content);

    void download(long total, long current);

    void downfinish(boolean success, String path);

    void onNewFw(UpdateAppBean newAppBean);

    void onNewApp();

    Context getContext();

    void onDeviceStatusChange(boolean isConnect, boolean isTouchDevCreated, boolean isLinuxActive, boolean fromResume);

    void activeCallback();

    void changeMode(int mode);

    void onAutoConnect();

    void onUpdateApp();
}
