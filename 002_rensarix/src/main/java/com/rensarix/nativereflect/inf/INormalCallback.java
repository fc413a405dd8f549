package com.rensarix.nativereflect.inf;

public interface INormalCallback {
    void callback(boolean isSuccess);
}
