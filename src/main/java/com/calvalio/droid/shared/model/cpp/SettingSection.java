/*
 * Groups setting items under a title, with value equality over both the title and the item list.
 */
package com.calvalio.droid.shared.model.cpp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public class SettingSection {
    private final String title;
    private ArrayList<SettingItem> items = null;

    public SettingSection(String title, SettingItem[] items) {
        this.title = title;
        // A null array leaves items null rather than empty, so callers of getItems must handle
        // null; otherwise the array is copied into a new ArrayList.
        if (items != null) {
            this.items = new ArrayList<>(Arrays.asList(items));
        }
    }

    public ArrayList<SettingItem> getItems() {
        return items;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SettingSection that = (SettingSection) o;
        return Objects.equals(title, that.title) && Objects.equals(items, that.items);
    }

    @Override
    public int hashCode() {
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (items != null ? items.hashCode() : 0);
        return result;
    }

    public SettingSection(String title, ArrayList<SettingItem> itemsL) {
        this.title = title;
        // Unlike the array constructor, this one keeps the list by reference, so later changes to
        // it show in this section.
        this.items = itemsL;
    }
}
