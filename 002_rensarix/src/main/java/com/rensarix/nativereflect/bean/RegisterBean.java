/*
 * Both classes here are Parcelable, and each read constructor must consume values in exactly the
 * order its matching writeToParcel produced them, or later fields land in the wrong slots. The
 * nested Data record holds an int id followed by thirteen strings. The outer object embeds Data
 * with writeParcelable and readParcelable.
 */
package com.rensarix.nativereflect.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Login or register response. status, msg and the user record data are written to the Parcel.
 */
public class RegisterBean  implements Parcelable {
    public int status;
    public String msg;
    public Data data;

    /**
     * Data is itself Parcelable so the outer class can write and read it as a single nested value.
     */
    public static class Data implements Parcelable{
        public int id;
        public String username;
        public String head;
        public String phone;
        public String openid;
        public String wechat;
        public String qq;
        public String phone_system;
        public String phone_model;
        public String devicename;
        public String version;
        public String create_time;
        public String token;
        public String appleid;

        /**
         * Reads id as an int first, then the thirteen strings in writeToParcel's order; a new
         * field must go in at the same position in both methods.
         */
        protected Data(Parcel in) {
            id = in.readInt();
            username = in.readString();
            head = in.readString();
            phone = in.readString();
            openid = in.readString();
            wechat = in.readString();
            qq = in.readString();
            phone_system = in.readString();
            phone_model = in.readString();
            devicename = in.readString();
            version = in.readString();
            create_time = in.readString();
            token = in.readString();
            appleid = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(username);
            dest.writeString(head);
            dest.writeString(phone);
            dest.writeString(openid);
            dest.writeString(wechat);
            dest.writeString(qq);
            dest.writeString(phone_system);
            dest.writeString(phone_model);
            dest.writeString(devicename);
            dest.writeString(version);
            dest.writeString(create_time);
            dest.writeString(token);
            dest.writeString(appleid);
        }

        /**
         * Returns 0 because no file descriptors are written into the parcel.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The Parcel framework looks up this static CREATOR field to rebuild Data, including
         * through readParcelable in the outer constructor.
         */
        public static final Creator<Data> CREATOR = new Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel in) {
                return new Data(in);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };
    }

    /**
     * Reads status, msg then data, matching the write order below.
     */
    protected RegisterBean(Parcel in) {
        status = in.readInt();
        msg = in.readString();
        // readParcelable needs Data's class loader to locate Data.CREATOR; if data was null when
        // written, it reads back as null.
        data = in.readParcelable(Data.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeString(msg);
        // writeParcelable records Data's class name before its fields, which is what lets
        // readParcelable pick the right CREATOR on the other side.
        dest.writeParcelable(data, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR rebuilds single RegisterBean instances and sizes arrays of them when the framework
     * unparcels them.
     */
    public static final Creator<RegisterBean> CREATOR = new Creator<RegisterBean>() {
        @Override
        public RegisterBean createFromParcel(Parcel in) {
            return new RegisterBean(in);
        }

        @Override
        public RegisterBean[] newArray(int size) {
            return new RegisterBean[size];
        }
    };
}
