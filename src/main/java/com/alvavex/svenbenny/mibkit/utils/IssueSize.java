/*
 * Holds a pixel height and width and flattens them into a Parcel as two ints, height first, so
 * fragment arguments can carry it; CREATOR rebuilds it from the same two ints.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A height and width in pixels (issue pages, the table of contents); travels in fragment arguments.
 */
public class IssueSize implements Parcelable {
    public static final Parcelable.Creator<IssueSize> CREATOR = new Parcelable.Creator<IssueSize>() {
        @Override
        public IssueSize createFromParcel(Parcel parcel) {
            // Java evaluates arguments left to right, so the first int read becomes the height,
            // matching the order writeToParcel uses.
            return new IssueSize(parcel.readInt(), parcel.readInt());
        }

        @Override
        public IssueSize[] newArray(int size) {
            return new IssueSize[size];
        }
    };
    public int height;
    public int width;

    public IssueSize(int height, int width) {
        this.height = height;
        this.width = width;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.height);
        dest.writeInt(this.width);
    }
}
