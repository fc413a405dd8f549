package com.rensarix.nativereflect.inf;

public interface UiCallback {
    void callback();

    void onUpdate();
}
