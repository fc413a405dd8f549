/*
 * Key and display-name pair for a selection entry.
 */
package com.rensarix.nativereflect.bean;

public class SelectPopBean {

    public String key;
    public String showName;

    public SelectPopBean(String key, String showName) {
        this.key = key;
        this.showName = showName;
    }



    public String getKey() {
        return key;
    }


    public String getShowName() {
        return showName;
    }

    /**
     * Treats two beans as equal when their keys match and otherwise falls back to identity; the
     * other bean's key must be non-null or the comparison throws NullPointerException.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof SelectPopBean&&((SelectPopBean) obj).key.equals(key)){
            return true;
        }
        return super.equals(obj);
    }
}
