package com.rensarix.nativereflect.inf;

public interface IKeyTypeSelectCallback {
    void selectType(int type);
}
