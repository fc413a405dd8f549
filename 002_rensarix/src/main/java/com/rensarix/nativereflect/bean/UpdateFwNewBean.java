/*
 * Parcelable holder for a response made of a code string, a msg string and a list of Data records,
 * each holding ten string fields. The outer object writes code and msg, then the list through
 * writeTypedList, and reads them back with createTypedArrayList and Data.CREATOR. Data writes and
 * reads its strings in one fixed order that differs from its declaration order.
 */
package com.rensarix.nativereflect.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class UpdateFwNewBean implements Parcelable {


    public String code;
    public String msg;
    /**
     * The field is public, and getData returns this same list reference, so changes made through
     * either one are seen by both.
     */
    public List<Data> data;
    /**
     * Reads code and msg before the list, mirroring writeToParcel; createTypedArrayList returns
     * null when a null list was written.
     */
    protected UpdateFwNewBean(Parcel in) {
        code = in.readString();
        msg = in.readString();
        data = in.createTypedArrayList(Data.CREATOR);
    }

    public static final Creator<UpdateFwNewBean> CREATOR = new Creator<UpdateFwNewBean>() {
        @Override
        public UpdateFwNewBean createFromParcel(Parcel in) {
            return new UpdateFwNewBean(in);
        }

        @Override
        public UpdateFwNewBean[] newArray(int size) {
            return new UpdateFwNewBean[size];
        }
    };

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<Data> getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(msg);
        // writeTypedList writes the element count and each element's fields without class names,
        // so the reader must supply Data.CREATOR itself.
        dest.writeTypedList(data);
    }

    public static class Data implements Parcelable {
        /**
         * Fields with no modifier are package-private, so outside the package they can be reached
         * only through the getters.
         */
        String id;
        String type;
        String versionCode;
        public String versionName;
        String isForce;
        public String updatemsg;
        public String updatemsgEN;
        String fullName;
        String result;
        public String path;
        /**
         * Reads the ten strings in writeToParcel's order; both must change together.
         */
        protected Data(Parcel in) {
            id = in.readString();
            type = in.readString();
            versionCode = in.readString();
            versionName = in.readString();
            isForce = in.readString();
            updatemsg = in.readString();
            // fullName follows updatemsg here, matching the write order in which updatemsgEN comes
            // last despite being declared earlier.
            fullName = in.readString();
            result = in.readString();
            path = in.readString();
            updatemsgEN = in.readString();
        }

        /**
         * The outer class passes this CREATOR to createTypedArrayList to rebuild each list
         * element.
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

        public String getFullName() {
            return fullName;
        }

        public String getId() {
            return id;
        }

        public String getIsForce() {
            return isForce;
        }

        public String getPath() {
            return path;
        }

        public String getResult() {
            return result;
        }

        public String getType() {
            return type;
        }

        public String getUpdatemsg() {
            return updatemsg;
        }

        public String getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        /**
         * Returns 0 because no file descriptors are written.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(type);
            dest.writeString(versionCode);
            dest.writeString(versionName);
            dest.writeString(isForce);
            dest.writeString(updatemsg);
            dest.writeString(fullName);
            dest.writeString(result);
            dest.writeString(path);
            // Written last, so the read constructor must read it last as well.
            dest.writeString(updatemsgEN);
        }
    }
}
