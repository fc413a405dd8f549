package com.rensarix.nativereflect.inf;

public interface ILinuxServiceStatusCallback {
    void onNotifyUi();

    void onLinuxActive(boolean islinux);

    void onLinuxDevCreate(boolean isdev);

    void onElfDriverNeedChange();

    void onBleConnect(boolean isConnect);

    void changeMode(int type);
}
