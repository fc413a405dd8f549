package com.rensarix.nativereflect.bean;

import android.os.Parcel;

/**
 * Server update response (app and firmware); the fields are those of UpdateFwNewBean.
 */
public class UpdateAppBean extends UpdateFwNewBean {

    protected UpdateAppBean(Parcel in) {
        super(in);
    }

    public static final Creator<UpdateAppBean> CREATOR = new Creator<UpdateAppBean>() {
        @Override
        public UpdateAppBean createFromParcel(Parcel in) {
            return new UpdateAppBean(in);
        }

        @Override
        public UpdateAppBean[] newArray(int size) {
            return new UpdateAppBean[size];
        }
    };
}
