/*
 * Parcelable pair of a map level and a path. It lets these values pass between Android components,
 * with CREATOR rebuilding objects from the same field order that writeToParcel writes.
 */
package com.evvivan.mapsofcoc2017.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MapObj implements Parcelable {

    private String path;
    private String level;

    public MapObj() {
    }

    /**
     * Reads level then path; this order must match writeToParcel, or the two values come back
     * swapped.
     */
    private MapObj(Parcel in) {
        level = in.readString();
        path = in.readString();
    }

    public static final Creator<MapObj> CREATOR = new Creator<MapObj>() {
        @Override
        public MapObj createFromParcel(Parcel in) {
            return new MapObj(in);
        }

        @Override
        public MapObj[] newArray(int size) {
            return new MapObj[size];
        }
    };

    public String getLevel() {
        return level;
    }

    public String getPath() {
        return path;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public int describeContents() {
        // Zero because the object only writes Strings and carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(level);
        dest.writeString(path);
    }
}
