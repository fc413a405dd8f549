package com.rensarix.nativereflect.inf;

public interface HttpCallback {
    void onResult(boolean success, String data);
}
