/*
 * Immutable menu item pairing an image id and a name with the click listener to run for it; all
 * three are set once in the constructor and are only read afterwards.
 */
package com.rensarix.nativereflect.bean;

import android.view.View;

public class SelectBean {

    private int imageId;
    private String name;
    private View.OnClickListener onClickListener;

    public SelectBean(int imageId, String name, View.OnClickListener onClickListener) {
        this.imageId = imageId;
        this.name = name;
        this.onClickListener = onClickListener;
    }

    public int getImageId() {
        return imageId;
    }

    public String getName() {
        return name;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }
}
