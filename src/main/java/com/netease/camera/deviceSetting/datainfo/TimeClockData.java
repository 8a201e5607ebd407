/*
 * Models one schedule period that travels between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must use the same fields in the same order: from hour
 * and minute, to hour and minute, the days count followed by each flag, then isEnable. contains
 * compares two periods by first finding a shared repeat day and then testing whether their minute
 * ranges overlap.
 */
package com.netease.camera.deviceSetting.datainfo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One timer period of a schedule (camera on/off, alarm, cloud recording): from/to time of day,
 * the repeat days (seven 0/1 flags, index 0 = Sunday ... 6 = Saturday) and whether it is enabled.
 * JSON: {"from":{"hour":9,"min":0},"to":{"hour":18,"min":0},"days":[0,1,1,1,1,1,0],"isEnable":1}
 */
public class TimeClockData implements Parcelable {
    private TimeEntity from;
    private TimeEntity to;
    private ArrayList<Integer> days;
    private int isEnable;

    public TimeClockData() {
    }

    /**
     * Rebuilds a period in the order writeToParcel wrote it. A days count of -1 marks a null list,
     * so days stays null. A null from or to was written as 0:00, so it comes back as a TimeEntity
     * at midnight, not as null.
     */
    protected TimeClockData(Parcel in) {
        from = new TimeEntity(in.readInt(), in.readInt());
        to = new TimeEntity(in.readInt(), in.readInt());
        int size = in.readInt();
        if (size >= 0) {
            days = new ArrayList<Integer>(size);
            for (int i = 0; i < size; i++) {
                days.add(in.readInt());
            }
        }
        isEnable = in.readInt();
    }

    public TimeEntity getFrom() {
        return from;
    }

    public void setFrom(TimeEntity from) {
        this.from = from;
    }

    public TimeEntity getTo() {
        return to;
    }

    public void setTo(TimeEntity to) {
        this.to = to;
    }

    public List<Integer> getDays() {
        return days;
    }

    public void setDays(ArrayList<Integer> days) {
        this.days = days;
    }

    public int getIsEnable() {
        return isEnable;
    }

    public void setIsEnable(int isEnable) {
        this.isEnable = isEnable;
    }

    /**
     * True when the two periods meet: they share at least one repeat day and their times of day
     * overlap (a period ending exactly when the other begins does not overlap).
     */
    public boolean contains(TimeClockData other) {
        if (other == null || days == null || other.days == null) {
            return false;
        }
        boolean sameDay = false;
        // Compares index by index up to the shorter list, so a day counts as shared only when both
        // flags at the same position are 1.
        for (int i = 0; i < Math.min(days.size(), other.days.size()); i++) {
            if (days.get(i) == 1 && other.days.get(i) == 1) {
                sameDay = true;
                break;
            }
        }
        if (!sameDay) {
            return false;
        }
        // Converts each time to minutes since midnight, for example 9:00 to 540 and 18:00 to 1080.
        // from and to of both periods must be non-null here.
        int begin = from.inMinutes();
        int end = to.inMinutes();
        int otherBegin = other.from.inMinutes();
        int otherEnd = other.to.inMinutes();
        // This is a half-open overlap test. For 9:00-12:00 (540-720) against 12:00-18:00
        // (720-1080), 540 < 1080 holds but 720 < 720 fails, so the periods do not overlap.
        return begin < otherEnd && otherBegin < end;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null time is written as 0:00, so the reader always finds four ints before the days
        // count.
        dest.writeInt(from == null ? 0 : from.getHour());
        dest.writeInt(from == null ? 0 : from.getMin());
        dest.writeInt(to == null ? 0 : to.getHour());
        dest.writeInt(to == null ? 0 : to.getMin());
        if (days == null) {
            // -1 stands for a null list, which lets the reader tell it apart from an empty list of
            // size 0.
            dest.writeInt(-1);
        } else {
            dest.writeInt(days.size());
            for (Integer day : days) {
                // A null flag is written as 0, meaning not repeating on that day.
                dest.writeInt(day == null ? 0 : day);
            }
        }
        dest.writeInt(isEnable);
    }

    /**
     * Android's Parcelable machinery uses this Creator to rebuild single instances and arrays of
     * them.
     */
    public static final Creator<TimeClockData> CREATOR = new Creator<TimeClockData>() {
        @Override
        public TimeClockData createFromParcel(Parcel in) {
            return new TimeClockData(in);
        }

        @Override
        public TimeClockData[] newArray(int size) {
            return new TimeClockData[size];
        }
    };

    @Override
    public String toString() {
        return "TimeClockData{from=" + from + ", to=" + to + ", days=" + days + ", isEnable=" + isEnable + "}";
    }

    /**
     * A time of day, hour 0..23 and minute 0..59.
     */
    public static class TimeEntity {
        private int hour;
        private int min;

        public TimeEntity() {
        }

        /**
         * Package-private constructor that the Parcel constructor uses to restore a time directly
         * from its two ints.
         */
        TimeEntity(int hour, int min) {
            this.hour = hour;
            this.min = min;
        }

        public int getHour() {
            return hour;
        }

        public void setHour(int hour) {
            this.hour = hour;
        }

        public int getMin() {
            return min;
        }

        public void setMin(int min) {
            this.min = min;
        }

        /**
         * Gives minutes since midnight, for example 1110 for 18:30. contains uses it for its
         * comparisons.
         */
        int inMinutes() {
            return hour * 60 + min;
        }

        @Override
        public String toString() {
            // Minutes are not zero-padded, so 9:05 prints as 9:5.
            return hour + ":" + min;
        }
    }
}
