package com.rensarix.nativereflect.inf;

public interface DataCallback {
    void callback(String data);
}
