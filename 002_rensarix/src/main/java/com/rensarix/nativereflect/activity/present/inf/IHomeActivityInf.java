package com.rensarix.nativereflect.activity.present.inf;

import android.content.Context;

import com.rensarix.nativereflect.bean.UpdateAppBean;

/**
 * View callbacks for the home screen: app and firmware updates, download progress, active state,
 * and device connection and mode changes.
 */
public interface IHomeActivityInf {
    void updateLocal(String js,String path);

    void update(boolean isForce, String msg, String fullName);

    void download(long progressSize, long total);

    void downfinish(boolean hasError, String path);

    void onNewFw(UpdateAppBean newAppBean);

    void onNewApp();

    Context getContext();

    void onDeviceStatusChange(boolean isConnect, boolean isAdministrator, boolean isMapMode, boolean isMouseMode);

    void activeCallback();

    void changeMode(int vis);

    void onAutoConnect();

    void onUpdateApp();
}
