/*
 * Carries four initialization strings for an ad network and implements Parcelable so they can be
 * written to and rebuilt from an Android Parcel. writeToParcel and the Parcel constructor must
 * keep the same field order, because a Parcel is read back positionally; CREATOR is the factory
 * the platform calls to rebuild instances and arrays.
 */
package com.fendabex.adiscope.core.model;

import android.os.Parcel;
import android.os.Parcelable;

public class NetworkInitParam implements Parcelable {
    private String appId;
    private String appKey;
    private String hashKey;
    private String pubKey;

    /**
     * Leaves all four fields null; within this class they are assigned only by the Parcel
     * constructor.
     */
    public NetworkInitParam() {}

    @Override
    public int describeContents() {
        // Zero signals that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appId);
        dest.writeString(this.appKey);
        dest.writeString(this.hashKey);
        dest.writeString(this.pubKey);
    }

    protected NetworkInitParam(Parcel in) {
        this.appId = in.readString();
        this.appKey = in.readString();
        this.hashKey = in.readString();
        this.pubKey = in.readString();
    }

    public static final Creator<NetworkInitParam> CREATOR = new Creator<NetworkInitParam>() {
        @Override
        public NetworkInitParam createFromParcel(Parcel source) {
            return new NetworkInitParam(source);
        }

        @Override
        public NetworkInitParam[] newArray(int size) {
            return new NetworkInitParam[size];
        }
    };

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getHashKey() {
        return hashKey;
    }

    public String getPubKey() {
        return pubKey;
    }

    @Override
    public String toString() {
        return "NetworkInitParam{" +
                "appId='" + appId + '\'' +
                ", appKey='" + appKey + '\'' +
                ", hashKey='" + hashKey + '\'' +
                ", pubKey='" + pubKey + '\'' +
                '}';
    }
}
