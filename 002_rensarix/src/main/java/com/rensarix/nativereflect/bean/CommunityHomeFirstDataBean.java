/*
 * Response holder whose data carries both a Classify list and a Modelarr list, next to status and
 * msg.
 */
package com.rensarix.nativereflect.bean;

import java.util.List;

public class CommunityHomeFirstDataBean {
    public String status;
    public String msg;
    public Data data;

    public static class Data {
        public List<Classify> classify;

        public List<Modelarr> modelarr;
    }
}
