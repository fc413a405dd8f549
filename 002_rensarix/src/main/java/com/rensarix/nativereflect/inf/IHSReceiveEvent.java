package com.rensarix.nativereflect.inf;

public interface IHSReceiveEvent {
    void receive(int keyCode, int action, int pointnum, float x, float y);
}
