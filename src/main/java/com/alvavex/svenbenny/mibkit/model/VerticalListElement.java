package com.alvavex.svenbenny.mibkit.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the vertical list in issue.xml: the vertical's id (its folder under
 * verticals/), its name (the page title) and an optional value.
 */
public class VerticalListElement implements Parcelable {
    public static final Parcelable.Creator<VerticalListElement> CREATOR = new Parcelable.Creator<VerticalListElement>() {
        @Override
        public VerticalListElement createFromParcel(Parcel parcel) {
            VerticalListElement element = new VerticalListElement();
            element.id = parcel.readString();
            element.name = parcel.readString();
            element.value = parcel.readString();
            return element;
        }

        @Override
        public VerticalListElement[] newArray(int size) {
            return new VerticalListElement[size];
        }
    };
    public String id;
    public String name;
    public String value;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.value);
    }
}
