/*
 * A settings row whose test view asks for the push token and then requests test notifications for
 * this app's package with that token.
 */
package com.calvalio.droid.settings.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvalio.CAL.R;
import com.calvalio.droid.notifications.loader.NotificationLoader;
import com.calvalio.droid.shared.util.PushMessaging;

class NotificationSettingViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.test_notification)
    View testNotificationView;
    @BindView(R.id.notification_text)
    TextView notificationText;

    NotificationSettingViewHolder(View row) {
        super(row);
        ButterKnife.bind(this, row);
        // The row is captured so the static handlers can reach a context without holding the
        // holder.
        this.testNotificationView.setOnClickListener(__ -> onTestNotificationClicked(row, __));
    }

    private static void onTestNotificationClicked(View row, View __) {
        // The token arrives through a callback, so the test request runs only after the fetch
        // delivers one.
        PushMessaging.fetchTokenWithContext(row.getContext(), token -> runTestNotifications(row, token));
    }

    private static void runTestNotifications(View row, String token) {
        NotificationLoader.testNotifications(row.getContext().getPackageName(), token);
    }

}
