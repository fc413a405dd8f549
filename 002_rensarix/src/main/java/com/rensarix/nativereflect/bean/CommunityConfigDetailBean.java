/*
 * Response holder whose data wraps one Modelarr, alongside status and msg.
 */
package com.rensarix.nativereflect.bean;

public class CommunityConfigDetailBean {
    public String status;
    public String msg;
    public Data data;

    public static class Data {
        public Modelarr modelarr;
    }

}
