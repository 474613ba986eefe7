/*
 * Profile section reporting how many riders were helped, with a date, label, expansion flag and
 * avatar. Equality and hashing use count and avatar, and equals also checks expanded; label and
 * date are not compared.
 */
package com.calvalio.droid.shared.model.cpp;

import com.calvalio.droid.shared.model.cpp.royale.Avatar;

import java.util.Date;
import java.util.Objects;

public class UserProfileSectionHelpedRiders extends UserProfileSection {
    /**
     * -1 marks a count that was not supplied, which is what the no-arg constructor leaves.
     */
    public int count = -1;
    public Date date;
    public Avatar avatar;

    public UserProfileSectionHelpedRiders() {
        UserProfileSectionType type = UserProfileSectionType.TOTAL_HELPED;
    }

    public UserProfileSectionHelpedRiders(int count, long timestamp, String label, boolean expanded, Avatar avatar) {
        this();

        this.count = count;
        // timestamp is in seconds and is turned into milliseconds, so 90 gives 90000 ms. Zero or a
        // negative value falls back to the current time.
        this.date = timestamp > 0 ? new Date(timestamp * 1000) : new Date();
        this.label = label;
        this.expanded = expanded;
        this.avatar = avatar;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UserProfileSectionHelpedRiders that = (UserProfileSectionHelpedRiders) o;
        return count == that.count &&
                expanded == that.expanded &&
                Objects.equals(avatar, that.avatar);
    }

    @Override
    public int hashCode() {
        return Objects.hash(count, avatar);
    }

    @Override
    public String toString() {
        return "Riders helped " + count;
    }
}
