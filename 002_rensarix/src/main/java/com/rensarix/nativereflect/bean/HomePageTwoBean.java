/*
 * Holds an image id, a text id and a click URL; the constructor takes them in the order imgId,
 * textid, clickUrl.
 */
package com.rensarix.nativereflect.bean;

public class HomePageTwoBean {
    public int imgId;
    public int textid;
    public String clickUrl;

    public HomePageTwoBean(int imgId, int textid, String clickUrl) {
        this.textid = textid;
        this.imgId = imgId;
        this.clickUrl = clickUrl;
    }
}
