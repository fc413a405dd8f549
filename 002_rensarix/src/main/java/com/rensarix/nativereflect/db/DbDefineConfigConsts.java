/*
 * Package names that DBUtils uses when selecting define rows; any name containing LXQX_LIKE is
 * queried as LXQXZ2.
 */
package com.rensarix.nativereflect.db;

public class DbDefineConfigConsts {
    public static final String HPJY = "com.tencent.tmgp.pubgmhd";
    public static final String WZRY = "com.tencent.tmgp.sgame";
    public static final String LXQXZ = "com.tencent.tmgp.lx12";
    public static final String LXQXZ2 = "com.netease.lx12";
    public static final String LXQX_LIKE = ".lx12";
    public static final String TEST = "com.rensarix.nativereflect";
}
