/*
 * Parcelable holder for login details: six strings (username, openid, head, phone, wechat and qq),
 * each starting as an empty string. It can be built empty and filled through setters, or filled at
 * once by the six-argument constructor, whose parameter order matches the parcel order.
 */
package com.rensarix.nativereflect.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ThirdLoginBean implements Parcelable {
    private String username = "";
    private String openid = "";
    private String head = "";
    private String phone = "";
    private String wechat = "";
    private String qq = "";

    public void setHead(String head) {
        this.head = head;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public String getHead() {
        return head;
    }

    public String getOpenid() {
        return openid;
    }

    public String getPhone() {
        return phone;
    }

    public String getQq() {
        return qq;
    }

    public String getUsername() {
        return username;
    }

    public String getWechat() {
        return wechat;
    }

    /**
     * Values passed here replace the empty-string defaults as given, including null.
     */
    public ThirdLoginBean(String username, String openid, String head, String phone, String wechat, String qq) {
        this.username = username;
        this.openid = openid;
        this.head = head;
        this.phone = phone;
        this.wechat = wechat;
        this.qq = qq;
    }

    /**
     * Leaves all six fields as empty strings, ready for the setters.
     */
    public ThirdLoginBean() {
    }

    /**
     * Reads the six strings in the order writeToParcel writes them; a string written as null comes
     * back as null rather than the empty default.
     */
    protected ThirdLoginBean(Parcel in) {
        username = in.readString();
        openid = in.readString();
        head = in.readString();
        phone = in.readString();
        wechat = in.readString();
        qq = in.readString();
    }

    /**
     * The Parcel framework uses CREATOR to rebuild single instances and to size arrays of them.
     */
    public static final Creator<ThirdLoginBean> CREATOR = new Creator<ThirdLoginBean>() {
        @Override
        public ThirdLoginBean createFromParcel(Parcel in) {
            return new ThirdLoginBean(in);
        }

        @Override
        public ThirdLoginBean[] newArray(int size) {
            return new ThirdLoginBean[size];
        }
    };

    /**
     * Writes in field declaration order; any new field must be added here and in the Parcel
     * constructor at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(username);
        dest.writeString(openid);
        dest.writeString(head);
        dest.writeString(phone);
        dest.writeString(wechat);
        dest.writeString(qq);
    }

    /**
     * Returns 0 since no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
