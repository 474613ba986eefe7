/*
 * Builds SettingItem entries for notifications: the Context form gives an empty childless item,
 * the other passes id.hashCode() as the ninth argument, so id must be non-null.
 */
package com.calvalio.droid.shared.model.cpp;

import android.content.Context;

public class NotificationSettingItem extends SettingItem {
    public NotificationSettingItem(Context context) {
        super(0, "", "", "", false, null, 0, 0, -1, "", "");
    }

    public NotificationSettingItem(long ref, String id, String backendId, String name, boolean isEnabled, SettingItem[] children, int indentLevel, int textResource) {
        super(ref, id, backendId, name, isEnabled, children, indentLevel, textResource, id.hashCode(), "", "");
    }
}
