/*
 * Carries a single int count and implements Android's Parcelable so it can be passed between
 * components: writeToParcel writes the int, and CREATOR rebuilds an instance through the Parcel
 * constructor, which reads it back.
 */
package com.t2p.developer.citymart.model;

import android.os.Parcel;
import android.os.Parcelable;

public class NotiUnreadModel implements Parcelable {
    private int Total;

    public int getTotal() {
        return Total;
    }

    public void setTotal(int value) {
        this.Total = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(Total);
    }

    public NotiUnreadModel() {
    }

    /**
     * Must read exactly what writeToParcel writes, one int, in the same order.
     */
    protected NotiUnreadModel(Parcel in) {
        Total = in.readInt();
    }

    public static final Creator<NotiUnreadModel> CREATOR = new Creator<NotiUnreadModel>() {
        @Override
        public NotiUnreadModel createFromParcel(Parcel source) {
            return new NotiUnreadModel(source);
        }

        @Override
        public NotiUnreadModel[] newArray(int size) {
            return new NotiUnreadModel[size];
        }
    };
}
