// Plain stand-in for the LinkedME SDK's LinkProperties (deep links are not rebuilt here): only what this app calls.
package com.microquation.linkedme.android.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/** The properties of an arrived deep link, passed in an intent extra. */
public class LinkProperties implements Parcelable {
    private final String channel;
    private final HashMap<String, String> controlParams;
    private final String lmLink;

    public LinkProperties(String channel, HashMap<String, String> controlParams, String lmLink) {
        this.channel = channel;
        this.controlParams = controlParams;
        this.lmLink = lmLink;
    }

    @SuppressWarnings("unchecked")
    protected LinkProperties(Parcel in) {
        channel = in.readString();
        controlParams = (HashMap<String, String>) in.readSerializable();
        lmLink = in.readString();
    }

    public String getChannel() {
        return channel;
    }

    public HashMap<String, String> getControlParams() {
        return controlParams;
    }

    public String getLMLink() {
        return lmLink;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channel);
        dest.writeSerializable(controlParams);
        dest.writeString(lmLink);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LinkProperties> CREATOR = new Creator<LinkProperties>() {
        @Override
        public LinkProperties createFromParcel(Parcel in) {
            return new LinkProperties(in);
        }

        @Override
        public LinkProperties[] newArray(int size) {
            return new LinkProperties[size];
        }
    };
}
