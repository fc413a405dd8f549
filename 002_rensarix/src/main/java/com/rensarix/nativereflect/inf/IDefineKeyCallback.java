package com.rensarix.nativereflect.inf;

import com.rensarix.nativereflect.impl.CJZCKeyManager;

public interface IDefineKeyCallback {
    void onClick(CJZCKeyManager.DefineValue value);
}
