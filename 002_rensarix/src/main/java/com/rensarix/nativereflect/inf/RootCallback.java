package com.rensarix.nativereflect.inf;

public interface RootCallback {
    void onResult(boolean success);
}
