/*
 * Groups the schedule items shown under one header date, together with an optional paywall object.
 * Equality and hashing are by content, so two separately built sections with the same date and
 * items compare equal.
 */
package com.calvalio.droid.shared.model.cpp.schedule;

import com.calvalio.droid.shared.model.cpp.RoyalePaywall;

import java.io.Serializable;
import java.util.Arrays;

public class ScheduleItemSection implements Serializable {
    private String headerDate;
    private ScheduleViewItem[] scheduleItems;
    private RoyalePaywall royalePaywall;

    public ScheduleItemSection(String headerDate, ScheduleViewItem[] scheduleItems, RoyalePaywall royalePaywall) {
        this.headerDate = headerDate;
        this.scheduleItems = scheduleItems;
        this.royalePaywall = royalePaywall;
    }

    /**
     * Compares headerDate and then the item arrays element by element through Arrays.equals, which
     * uses each item's equals; royalePaywall is ignored, so sections that differ only in their
     * paywall are equal. headerDate must not be null, or this throws NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ScheduleItemSection that = (ScheduleItemSection) o;
        return this.headerDate.equals(that.headerDate) && Arrays.equals(this.scheduleItems, that.scheduleItems);
    }

    public String getHeaderDate() {
        return this.headerDate;
    }

    public RoyalePaywall getRoyalePaywall() {
        return this.royalePaywall;
    }

    public ScheduleViewItem[] getScheduleItems() {
        return this.scheduleItems;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, the header hash times 31 plus Arrays.hashCode of the
        // items, so equal sections always hash alike; a null headerDate throws
        // NullPointerException here too.
        return (this.headerDate.hashCode() * 31) + Arrays.hashCode(this.scheduleItems);
    }
}
