/*
 * Response holder like the detail one, except that its data carries a list of Modelarr entries.
 */
package com.rensarix.nativereflect.bean;

import java.util.List;

public class CommunityGetMoreClassify {
    public String status;
    public String msg;
    public Data data;

    public static class Data {
        public List<Modelarr> modelarr;

    }

}
