// Plain stand-in for the LinkedME SDK's LMUniversalObject (deep links are not rebuilt here): only what this app calls.
package com.microquation.linkedme.android.indexing;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/** The content an arrived deep link points at, passed in an intent extra. */
public class LMUniversalObject implements Parcelable {
    private final String title;
    private final HashMap<String, String> metadata;

    public LMUniversalObject(String title, HashMap<String, String> metadata) {
        this.title = title;
        this.metadata = metadata;
    }

    @SuppressWarnings("unchecked")
    protected LMUniversalObject(Parcel in) {
        title = in.readString();
        metadata = (HashMap<String, String>) in.readSerializable();
    }

    public String getTitle() {
        return title;
    }

    public HashMap<String, String> getMetadata() {
        return metadata;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeSerializable(metadata);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LMUniversalObject> CREATOR = new Creator<LMUniversalObject>() {
        @Override
        public LMUniversalObject createFromParcel(Parcel in) {
            return new LMUniversalObject(in);
        }

        @Override
        public LMUniversalObject[] newArray(int size) {
            return new LMUniversalObject[size];
        }
    };
}
