/*
 * Crowdsource figures for one route, made Parcelable so they can be sent in an Android Parcel. The
 * two period stats are written with writeSerializable, and the other fields as ints and bytes.
 */
package com.calvalio.droid.shared.model.cpp.riding;

import android.os.Parcel;
import android.os.Parcelable;

public class CrowdsourceRouteStats implements Parcelable {
    public int helpedCount;
    public boolean favorite;
    public CrowdsourcePeriodStats overallStats;
    public CrowdsourcePeriodStats periodStats;
    public int ridersCount;
    public boolean liveEnabled;

    public CrowdsourceRouteStats(boolean favorite, int helpedCount, CrowdsourcePeriodStats overallStats,
                                 CrowdsourcePeriodStats periodStats, int ridersCount, boolean liveEnabled) {
        this.favorite = favorite;
        this.helpedCount = helpedCount;
        this.overallStats = overallStats;
        this.periodStats = periodStats;
        this.ridersCount = ridersCount;
        this.liveEnabled = liveEnabled;
    }

    /**
     * Expects overallStats and periodStats to be non-null. Returns true when either has any of
     * percentile, rank, total or totalRiders equal to -1.
     */
    public boolean hasInvalidStats() {
        return !overallStats.isResponseValid() || !periodStats.isResponseValid();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the Parcel constructor exactly, because a Parcel is read by
     * position. Booleans are written as one byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.helpedCount);
        dest.writeByte(this.favorite ? (byte) 1 : (byte) 0);
        dest.writeSerializable(this.overallStats);
        dest.writeSerializable(this.periodStats);
        dest.writeInt(this.ridersCount);
        dest.writeByte((byte) (this.liveEnabled ? 1 : 0));
    }

    /**
     * Reads in the same order that writeToParcel wrote, and any nonzero byte counts as true.
     */
    protected CrowdsourceRouteStats(Parcel in) {
        this.helpedCount = in.readInt();
        this.favorite = in.readByte() != 0;
        this.overallStats = (CrowdsourcePeriodStats) in.readSerializable();
        this.periodStats = (CrowdsourcePeriodStats) in.readSerializable();
        this.ridersCount = in.readInt();
        this.liveEnabled = in.readByte() != 0;
    }

    /**
     * Lets Android rebuild single instances and typed arrays from a Parcel through the protected
     * constructor.
     */
    public static final Parcelable.Creator<CrowdsourceRouteStats> CREATOR = new Parcelable.Creator<CrowdsourceRouteStats>() {
        @Override
        public CrowdsourceRouteStats createFromParcel(Parcel source) {
            return new CrowdsourceRouteStats(source);
        }

        @Override
        public CrowdsourceRouteStats[] newArray(int size) {
            return new CrowdsourceRouteStats[size];
        }
    };
}
