package com.rensarix.nativereflect.utils;

/**
 * The pad model the user selected ("select_device": mojia, mojiaPro, mojiaMini, mshoulder).
 */
public enum DeviceType {
    MUJA,
    PRO,
    MINI,
    MShoulder
}
