/*
 * Registers the user through TransitLib.voteForUnsupportedRegion, either by email or by push
 * token, and sets up notification channels. A banner tap in onClick logs an analytics event and
 * opens a bottom sheet offering email or push. The email choice opens a dialog whose address is
 * sent as the vote. The push choice fetches a token through PushMessaging, and onToken sends that
 * token with the package name. TransitLib answers through onVoteSaved with a success or failure
 * toast, and every entry point returns early once the weakly held activity is gone. The static
 * helpers create five notification channels and map a notification type to a channel id.
 */
package com.calvalio.droid.shared.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.cocosw.bottomsheet.BottomSheet;
import com.calvalio.CAL.R;
import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.data.TransitLib;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import androidx.core.content.ContextCompat;

public class UnsupportedRegionHandler implements
    View.OnClickListener,
    PushMessaging.TokenCallback,
    TransitLib.VoteCallback {

    /**
     * Held weakly so that pending callbacks do not keep a finished activity alive; each callback
     * reads it again and does nothing once it has been collected.
     */
    private final WeakReference<TransitActivity> activityRef;

    public UnsupportedRegionHandler(TransitActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * Creates the notification channels for push notifications.
     */
    public static void createNotificationChannels(Context context) {
        // Channels exist only from API 26; on older versions this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

            // The theme's primary color becomes the light color of the three channels that enable
            // lights.
            int color = ColorUtils.resolveThemeColor(context, R.attr.colorPrimary);

            List<NotificationChannel> channels = new ArrayList<>(4);

            String generalName = context.getString(R.string.general_notifications);
            // The ids created here are the ones channelIdFor returns, with "default" as its
            // fallback.
            NotificationChannel generalChannel = new NotificationChannel("default", generalName,
                NotificationManager.IMPORTANCE_LOW);
            generalChannel.enableLights(false);
            generalChannel.setShowBadge(false);
            generalChannel.enableVibration(false);
            generalChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channels.add(generalChannel);

            String alertName = context.getString(R.string.service_alerts);
            NotificationChannel alertsChannel = new NotificationChannel("alert", alertName,
                NotificationManager.IMPORTANCE_DEFAULT);
            alertsChannel.enableLights(true);
            alertsChannel.setShowBadge(false);
            alertsChannel.setLightColor(color);
            alertsChannel.enableVibration(true);
            alertsChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channels.add(alertsChannel);

            String alarmName = context.getString(R.string.alarm);
            // Highest importance, shared only with go_mode.
            NotificationChannel alarmChannel = new NotificationChannel("alarm", alarmName,
                NotificationManager.IMPORTANCE_MAX);
            alarmChannel.enableLights(true);
            alarmChannel.setShowBadge(false);
            alarmChannel.setLightColor(color);
            alarmChannel.enableVibration(true);
            alarmChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channels.add(alarmChannel);

            String goName = context.getString(R.string.go);
            NotificationChannel goChannel = new NotificationChannel("go_mode", goName,
                NotificationManager.IMPORTANCE_MAX);
            goChannel.enableLights(true);
            goChannel.setShowBadge(false);
            goChannel.setLightColor(color);
            goChannel.enableVibration(true);
            goChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channels.add(goChannel);

            String widgetName = context.getString(R.string.widget);
            NotificationChannel widgetChannel = new NotificationChannel("widget", widgetName,
                NotificationManager.IMPORTANCE_LOW);
            widgetChannel.enableLights(false);
            widgetChannel.setShowBadge(false);
            widgetChannel.enableVibration(false);
            // The widget channel is low importance and hides its content on the lock screen;
            // channelIdFor never maps a type to it.
            widgetChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channels.add(widgetChannel);

            // getSystemService may return null, and then no channel is created.
            if (notificationManager != null) {
                notificationManager.createNotificationChannels(channels);
            }
        }
    }

    /**
     * Maps a message type to one of the channel ids above: "notification-system-test" goes to
     * "alarm" and any unknown type such as "news" goes to "default". A null type throws
     * NullPointerException, as a switch on a String does.
     */
    public static String channelIdFor(String notificationType) {
        switch (notificationType) {
            case "go_mode":
                return "go_mode";
            case "alarm":
            case "notification-system-test":
                return "alarm";
            case "alert":
                return "alert";
            default:
                return "default";
        }
    }

    private static void showRegistrationToast(boolean success, Activity activity) {
        Toast.makeText(activity,
            success ? R.string.registered : R.string.could_not_register,
            Toast.LENGTH_SHORT).show();
    }

    /**
     * which is the menu item id picked in the sheet, and other ids do nothing. For email, the
     * dialog is shown here only when requestPermission for account access returns false.
     */
    private void onActionSheetChoice(Activity activity, DialogInterface dialog, int which) {
        switch (which) {
            case R.id.use_email:
                PermissionUtility permissionUtility = new PermissionUtility(activity);
                if (!permissionUtility.requestPermission(PermissionUtility.PermissionType.ACCOUNT)) {
                    showEmailDialog();
                }
                break;
            case R.id.use_push_notification:
                requestPushPermission();
                break;
        }
    }

    private void submitEmail(EditText input, Pattern emailPattern, Activity activity, AlertDialog dialog, View view) {
        String email = input.getText().toString();
        // Patterns.EMAIL_ADDRESS must match the whole text. A match logs the analytics event,
        // sends the address with no package name or token, and closes the dialog.
        if (emailPattern.matcher(email).matches()) {
            AnalyticUtility.getInstance(activity).trackSimpleScreen(R.string.stats_unsupported_region, R.string.stats_unsupported_region_register_email_notification);
            TransitLib.getInstance(activity).voteForUnsupportedRegion(null, null, email, this);
            dialog.dismiss();
        } else {
            // On a bad address the dialog stays open and the text is selected, so typing replaces
            // it.
            input.selectAll();
            Toast.makeText(activity, R.string.invalid_email, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs from the show listener because getButton returns null until the dialog is shown.
     * Replacing the button's click listener stops AlertDialog from dismissing on every tap, so
     * only submitEmail decides when to close.
     */
    private void attachSubmitListener(AlertDialog dialog, EditText input, Pattern emailPattern, Activity activity, DialogInterface ignored) {
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(view -> submitEmail(input, emailPattern, activity, dialog, view));
    }

    /**
     * Builds the sheet from the get_notified_actions menu and routes the picked item id to
     * onActionSheetChoice.
     */
    private void showActionSheet() {
        Activity activity = activityRef.get();
        if (activity == null) return;

        BottomSheet.Builder builder = new BottomSheet.Builder(activity);
        builder.title(R.string.get_notified_action_sheet_title)
            .sheet(R.menu.get_notified_actions)
            .listener((dialog, i) -> onActionSheetChoice(activity, dialog, i));
        BottomSheet sheet = builder.build();
        sheet.show();
        // The title view exists only after show; it is switched to multiple lines so that a long
        // title is not cut to one line.
        TextView title = (TextView) sheet.findViewById(R.id.bottom_sheet_title);
        if (title != null) {
            title.setSingleLine(false);
        }
    }

    /**
     * PushMessaging delivers the token here. The vote sends the package name and token with an
     * empty email, and this handler receives the result in onVoteSaved.
     */
    @Override
    public void onToken(String token) {
        Activity activity = activityRef.get();
        if (activity == null) return;

        String packageName = activity.getPackageName();
        TransitLib.getInstance(activity).voteForUnsupportedRegion(packageName, token, "", this);
    }

    /**
     * Shows an email dialog whose OK button is wired through attachSubmitListener after showing,
     * so an invalid address keeps it open.
     */
    public void showEmailDialog() {
        Activity activity = activityRef.get();
        if (activity == null) return;

        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.DialogStyle).create();

        EditText input = new EditText(activity);
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;

        final int padding = activity.getResources().getDimensionPixelSize(R.dimen.small);

        // Prefills the first account name that is a valid email, but only when account permission
        // is already granted; otherwise the field starts empty.
        PermissionUtility permissionUtility = new PermissionUtility(activity);
        if (permissionUtility.isPermissionGranted(PermissionUtility.PermissionType.ACCOUNT)) {
            AccountManager accountManager = AccountManager.get(activity);
            for (Account account : accountManager.getAccounts()) {
                if (emailPattern.matcher(account.name).matches()) {
                    input.setText(account.name);
                    break;
                }
            }
        }

        input.setTextColor(ContextCompat.getColor(activity, R.color.text));

        dialog.setTitle(R.string.enter_email);
        dialog.setView(input, padding, padding, padding, padding);
        // Null listeners here only create the buttons: the positive one gets its real listener on
        // show, and the negative one just dismisses.
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getText(R.string.ok), (DialogInterface.OnClickListener) null);
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getText(R.string.cancel), (DialogInterface.OnClickListener) null);

        dialog.setOnShowListener(dialogInterface -> attachSubmitListener(dialog, input, emailPattern, activity, dialogInterface));
        dialog.show();
    }

    /**
     * Starts the push path; the token arrives later through onToken.
     */
    public void requestPushPermission() {
        Activity activity = activityRef.get();
        if (activity == null) return;

        PushMessaging.fetchTokenWithContext(activity, this);
    }

    /**
     * A banner tap logs the tap, then opens the action sheet.
     */
    @Override
    public void onClick(View view) {
        Activity activity = activityRef.get();
        if (activity == null) return;

        AnalyticUtility.getInstance(activity).trackSimpleScreen(R.string.stats_unsupported_region, R.string.stats_unsupported_region_tap_banner);
        showActionSheet();
    }

    @Override
    public void onVoteSaved(boolean success) {
        Activity activity = activityRef.get();
        if (activity == null) return;

        // The vote result may arrive off the main thread, so the toast is posted with
        // runOnUiThread, which runs it at once when already on the main thread.
        activity.runOnUiThread(() -> showRegistrationToast(success, activity));
    }
}
