/*
 * Matching is a case-sensitive substring test, so one entry also accepts any longer name that
 * contains it.
 */
package com.rensarix.sdk.util;

public class HSConsts {
    /**
     * Names (or name parts) of the supported controllers, matched by HSUtils.isContainDevice.
     */
    public static final String[] supportAllDeviceNames = new String[]{"MUJA", "MUJA_Pro", "MUJA_Mini", "Mshoulder"};
}
