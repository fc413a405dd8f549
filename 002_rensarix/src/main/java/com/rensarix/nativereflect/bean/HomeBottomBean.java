/*
 * Text plus two icon ids for one bottom bar entry; the constructor takes text first, then
 * iconNormal, then iconNoSelect.
 */
package com.rensarix.nativereflect.bean;

public class HomeBottomBean {
    public int iconNormal;
    public int iconNoSelect;
    public String text;
    public HomeBottomBean(String text,int iconNormal, int iconNoSelect) {
        this.text=text;
        this.iconNormal = iconNormal;
        this.iconNoSelect = iconNoSelect;
    }
}
