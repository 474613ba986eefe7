/*
 * Fills NotificationSettingViewHolder's test view and text field from the row by id, and clears
 * them on unbind. The test view is looked up as a plain View, while the text must be a TextView.
 */
package com.calvalio.droid.settings.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvalio.CAL.R;

public class NotificationSettingViewHolder_ViewBinding implements Unbinder {
    private NotificationSettingViewHolder target;

    public NotificationSettingViewHolder_ViewBinding(NotificationSettingViewHolder target, View row) {
        this.target = target;
        target.testNotificationView = Utils.findRequiredView(row, R.id.test_notification, "field 'testNotificationView'");
        target.notificationText = Utils.findRequiredViewAsType(row, R.id.notification_text, "field 'notificationText'", TextView.class);
    }

    @Override
    public void unbind() {
        NotificationSettingViewHolder target = this.target;
        if (target == null) {
            // A second unbind throws, because the target was already dropped.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.testNotificationView = null;
        target.notificationText = null;
    }

}
