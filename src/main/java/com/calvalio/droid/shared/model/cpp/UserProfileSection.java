/*
 * Base profile section with a public expanded flag and a label, plus an enum naming the kinds of
 * section.
 */
package com.calvalio.droid.shared.model.cpp;

public class UserProfileSection {
    public boolean expanded;
    public String label;

    public enum UserProfileSectionType {
        TOTAL_HELPED,
        MEMBERSHIP,
        TRANSIT_LINES,
        ABROAD_LINES,
        TICKETS,
        REWARDS,
        BALANCE,
        ROYALE,
    }
}
