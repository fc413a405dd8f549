package com.rensarix.nativereflect.inf;

public interface TcpSocketCallback {
    void onComplete(boolean isSuccess);
}
