/*
 * Holds status and msg strings, plus a package-private nested Data type with a Modelarr list.
 */
package com.rensarix.nativereflect.bean;

import java.util.List;

public class CommunitySwipeRefreshBean {

    public String status;
    public String msg;
    static class Data {
        public List<Modelarr> modelarr;
    }
}
