package com.rensarix.nativereflect.inf;

public interface FragmentCallback {
    void onResult(boolean b);
}
