/*
 * Turns an incoming broadcast into a posted notification, whether it holds a Firebase push bundle
 * or plain extras such as those GeofenceTransitionsIntentService sends. onReceive reads title,
 * body, category and sound from the extras and lets a notification inside a RemoteMessage override
 * them. It then builds a NotificationCompat builder, merges values from an optional JSON "payload"
 * extra, and hands off to a category builder that returns the tag to post under. When the payload
 * names an icon, posting happens later in the icon loader's callback; otherwise analytics is
 * logged and the notification is posted at once. Every notification uses id 0, so the tag alone
 * decides which earlier notification a new one replaces.
 */
package com.calvalio.droid.shared.core.broadcast;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.RemoteMessage;
import com.calvalio.CAL.R;
import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.data.ScheduleAlarm;
import com.calvalio.droid.shared.data.TransitLib;
import com.calvalio.droid.shared.model.cpp.NearbyRoute;
import com.calvalio.droid.shared.util.AnalyticUtility;
import com.calvalio.droid.shared.util.ColorUtils;
import com.calvalio.droid.shared.util.IconRepository;
import com.calvalio.droid.shared.util.MapMarkerRenderer;
import com.calvalio.droid.shared.util.UnsupportedRegionHandler;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.content.ContextCompat;

import receiver.BaseBroadcastReceiver;

public class TransitBroadcastReceiver extends BaseBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The returned instance is discarded, so this call matters only for whatever setup
        // getInstance performs before the rest of the method runs.
        TransitLib.getInstance(context);

        Bundle extras = intent.getExtras();
        String title = extras.getString("title");
        String body = extras.getString("body");
        // Category defaults to an empty string, which matches none of the named categories below
        // and so reaches the generic path.
        String category = extras.getString("category", "");
        String sound = extras.getString("sound");
        // Both start empty. They may be filled first from RemoteMessage data and then overridden
        // by the JSON payload.
        String scheme = "";
        String campaignId = "";

        // Wrapping the raw extras lets the Firebase parser decide whether the bundle has a
        // notification section; for plain data or extras from other senders, getNotification
        // returns null and the extras values stand.
        RemoteMessage remoteMessage = new RemoteMessage(extras);
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            title = notification.getTitle();
            body = notification.getBody();
            sound = notification.getSound();

            Map<String, String> remoteData = remoteMessage.getData();
            if (remoteData.containsKey("campaign_id")) {
                campaignId = remoteData.get("campaign_id");
            }

            if (remoteData.containsKey("url")) {
                scheme = remoteData.get("url");
                // A "url" data entry forces the category to "url", which none of the category
                // builders match, so the notification falls through to the scheme branch and opens
                // TransitActivity with that url.
                category = "url";
            }

            // Stops the ordered broadcast from reaching lower-priority receivers once a Firebase
            // notification message has been taken here.
            abortBroadcast();
        }

        // A dismiss request cancels the notification tagged "alarm_<id>", the same tag
        // buildAlarmNotification returns, and posts nothing new; a missing alarmId reads as 0,
        // giving tag "alarm_0".
        if ("alarm-dismiss".equalsIgnoreCase(category)) {
            int alarmId = extras.getInt("alarmId");
            NotificationManagerCompat.from(context).cancel("alarm_" + alarmId, 0);
            return;
        }

        // Nothing is shown when both title and body are null or empty; one of them is enough to go
        // on.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(body)) return;

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, UnsupportedRegionHandler.channelIdFor(category));
        mBuilder.setSmallIcon(R.drawable.stat_notify);
        mBuilder.setContentTitle(title);
        mBuilder.setColor(ColorUtils.resolveThemeColor(context, R.attr.colorPrimary));
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setShowWhen(true);
        mBuilder.setAutoCancel(true);
        // Every notification from this receiver joins the single "Transit" group.
        mBuilder.setGroup("Transit");

        // The body is set twice, once as collapsed text and once through BigTextStyle, so long
        // text can be expanded.
        if (!TextUtils.isEmpty(body)) {
            mBuilder.setContentText(body);
            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
            bigStyle.bigText(body);
            mBuilder.setStyle(bigStyle);
        }

        // A missing or empty payload becomes an empty object so the opt* lookups below and in the
        // builders return their defaults. optString falls back to the current campaignId and
        // scheme only when the key is absent, so payload values win over RemoteMessage data.
        JSONObject json;
        try {
            String payload = extras.getString("payload");
            if (TextUtils.isEmpty(payload)) {
                json = new JSONObject();
            } else {
                json = new JSONObject(payload);
            }

            campaignId = json.optString("campaign_id", campaignId);
            scheme = json.optString("url", scheme);
        } catch (JSONException e) {
            // A malformed payload is reported with its raw text attached as a custom key.
            // Processing then continues with an empty object, so campaignId and scheme keep their
            // earlier values.
            FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
            firebaseCrashlytics.setCustomKey("json", extras.getString("payload"));
            firebaseCrashlytics.recordException(e);
            json = new JSONObject();
        }

        if (!TextUtils.isEmpty(sound)) {
            int alertSoundResId = 0;
            // Names are compared in lower case with Locale.ROOT, so "Chime.CAF" maps to
            // R.raw.chime. Any unknown name gets the default sound plus vibration instead.
            switch (sound.toLowerCase(Locale.ROOT)) {
                case "alarm.caf":
                    alertSoundResId = R.raw.alarm;
                    break;
                case "chime.caf":
                    alertSoundResId = R.raw.chime;
                    break;
                case "ding.caf":
                    alertSoundResId = R.raw.ding;
                    break;
                case "ding-ding-ding.caf":
                    alertSoundResId = R.raw.ding_ding_ding;
                    break;
                default:
                    mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
                    break;
            }

            if (alertSoundResId != 0) {
                Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + alertSoundResId);
                mBuilder.setSound(soundUri);
                mBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            }

            // Any non-empty sound raises priority to max. A category builder may lower it later,
            // because the last setPriority call wins.
            mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        } else if ("notification-system-test".equals(category)) {
            mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
        }

        // Default tap target, which a category builder may replace through setContentIntent.
        Intent notificationIntent = new Intent(context, TransitActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        notificationIntent.putExtra("from_push", true);
        notificationIntent.putExtra("campaign_id", campaignId);

        // Request code 0 with FLAG_UPDATE_CURRENT means all notifications using this default share
        // one PendingIntent, whose extras are updated to the latest values.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(contentIntent);

        // The notification tag defaults to the title, or the body when there is no title, when no
        // category-specific tag applies
        String groupKey = title != null ? title : body;
        // Category builders replace the tag. "alert" gives "alert_<routeId>", or null when no
        // route id is found. "alarm" gives "alarm_<alarmId>". "url_scheme" gives the payload's
        // url_scheme string, which may be empty. Any other category with a non-empty scheme uses
        // the scheme itself as the tag and opens it inside TransitActivity.
        if ("alert".equalsIgnoreCase(category)) {
            groupKey = buildAlertNotification(context, mBuilder, json, campaignId);
        } else if ("alarm".equalsIgnoreCase(category)) {
            groupKey = buildAlarmNotification(context, mBuilder, json, campaignId);
        } else if ("url_scheme".equalsIgnoreCase(category)) {
            groupKey = buildUrlSchemeNotification(context, mBuilder, json, campaignId);
        } else if (!TextUtils.isEmpty(scheme)) {
            addUrlContentIntent(context, mBuilder, scheme, campaignId);
            groupKey = scheme;
        }

        Notification notif;
        // A null tag posts nothing. A true result means an icon load is pending and its callback
        // posts; on that path logNotificationReceived is not called. A false result logs and posts
        // now.
        if (groupKey != null && !loadNotificationIcon(context, mBuilder, json, groupKey)) {
            logNotificationReceived(context, campaignId);
            notif = mBuilder.build();
            postNotification(context, groupKey, notif);
        }
    }

    /**
     * Replaces the content intent with one that opens TransitActivity carrying the url and
     * campaign id, under the fixed request code 900.
     */
    private void addUrlContentIntent(Context context, NotificationCompat.Builder mBuilder, String scheme, String campaignId) {
        Intent intent = new Intent(context, TransitActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("url", scheme);
        intent.putExtra("campaign_id", campaignId);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 900, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(contentIntent);
    }

    /**
     * Severity is read as a string defaulting to "100". Values below 2 add lights, 2 leaves the
     * builder as is, and anything above 2 lowers priority. For example, a payload without severity
     * parses to 100 and gets PRIORITY_LOW, overriding the PRIORITY_MAX a sound set earlier. Route
     * 42 yields tag "alert_42", while -1 yields null and suppresses posting.
     */
    private String buildAlertNotification(Context context, NotificationCompat.Builder mBuilder, JSONObject json, String campaignId) {
        int globalRouteId = addRouteAction(context, mBuilder, json, campaignId);

        int severity = Integer.parseInt(json.optString("severity", "100"));
        if (severity < 2) {
            mBuilder.setLights(ContextCompat.getColor(context, R.color.positive), 1000, 1000);
        } else if (severity > 2) {
            mBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
        }

        return globalRouteId != -1 ? "alert_" + globalRouteId : null;
    }

    /**
     * Payload values are copied into the tap intent. optInt gives 0 for a missing direction or
     * route, and optDouble gives NaN for missing coordinates. The tag is "alarm_<id>" even when
     * the id is missing, giving "alarm_-1". Using alarmId as the request code gives each alarm its
     * own PendingIntent.
     */
    private String buildAlarmNotification(Context context, NotificationCompat.Builder mBuilder, JSONObject json, String campaignId) {
        int alarmId = json.optInt("alarm_id", -1);
        int directionType = json.optInt("direction_type");
        int globalRouteId = json.optInt("global_route_id");
        String groupingHeadsign = json.optString("grouping_headsign");
        double latitude = json.optDouble("latitude");
        double longitude = json.optDouble("longitude");
        String groupKey = "alarm_" + alarmId;

        Intent alarmIntent = new Intent(context, TransitActivity.class);
        alarmIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        alarmIntent.putExtra("alarm_id", alarmId);
        alarmIntent.putExtra("direction_type", directionType);
        alarmIntent.putExtra("global_route_id", globalRouteId);
        alarmIntent.putExtra("grouping_headsign", groupingHeadsign);
        alarmIntent.putExtra("latitude", latitude);
        alarmIntent.putExtra("longitude", longitude);
        alarmIntent.putExtra("campaign_id", campaignId);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, alarmId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Only a real alarm id cancels the scheduled route alarm, when ScheduleAlarm still has a
        // route for it, and installs the alarm intent, high priority, the alarm category and
        // lights. With -1 the default tap target remains.
        if (alarmId != -1) {
            NearbyRoute nearbyRoute = ScheduleAlarm.getRouteForAlarm(alarmId);
            if (nearbyRoute != null) {
                ScheduleAlarm.cancelRouteAlarm(alarmId, nearbyRoute, null);
            }
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            mBuilder.setCategory(NotificationCompat.CATEGORY_ALARM);
            mBuilder.setLights(ContextCompat.getColor(context, R.color.positive), 1000, 1000);
        }

        return groupKey;
    }

    /**
     * Opens the url_scheme URI with ACTION_VIEW rather than through TransitActivity. When the key
     * is absent the builder is untouched and "" is returned; since that is non-null, the
     * notification is still posted under tag "".
     */
    private String buildUrlSchemeNotification(Context context, NotificationCompat.Builder mBuilder, JSONObject json, String campaignId) {
        String scheme = json.optString("url_scheme");
        if (!TextUtils.isEmpty(scheme)) {
            Uri intentData = Uri.parse(scheme);
            Intent intentForNotification = new Intent(Intent.ACTION_VIEW, intentData);
            intentForNotification.putExtra("campaign_id", campaignId);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 900, intentForNotification, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(contentIntent);
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            mBuilder.setLights(ContextCompat.getColor(context, R.color.positive), 1000, 1000);
        }
        return scheme;
    }

    /**
     * The route id comes from "global_route_id", falling back to "globalRouteId". Both are read as
     * strings with "-1" as default and then parsed.
     */
    private int addRouteAction(Context context, NotificationCompat.Builder mBuilder, JSONObject json, String campaignId) {
        int globalRouteId = Integer.parseInt(json.optString("global_route_id", "-1"));
        if (globalRouteId == -1) {
            globalRouteId = Integer.parseInt(json.optString("globalRouteId", "-1"));
        }

        // optInt turns non-numeric entries into 0, so ["12","x"] becomes [12, 0].
        JSONArray arr = json.optJSONArray("stable_stop_ids");
        int[] stops = null;
        if (arr != null) {
            stops = new int[arr.length()];
            for (int i = 0; i < arr.length(); i++) {
                int id = arr.optInt(i);
                stops[i] = id;
            }
        }

        // The same PendingIntent, keyed by route id, serves both as the tap target and as the "see
        // more" action.
        if (globalRouteId != -1) {
            Intent moreIntent = new Intent(context, TransitActivity.class);
            moreIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            moreIntent.putExtra("alert_global_route_id", globalRouteId);
            if (stops != null) {
                moreIntent.putExtra("stable_stop_ids", stops);
            }
            moreIntent.putExtra("campaign_id", campaignId);
            PendingIntent morePendingIntent = PendingIntent.getActivity(context, globalRouteId, moreIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(morePendingIntent);
            mBuilder.addAction(R.drawable.ic_more_white_24dp, context.getString(R.string.see_more), morePendingIntent);
        }
        return globalRouteId;
    }

    /**
     * Colors are hex without '#'. Foreground defaults to "ffffff", and background defaults to the
     * theme's primary color. With an icon name, 34dp bitmaps load asynchronously and true is
     * returned, telling the caller not to post because the callback will. Without an icon name,
     * false is returned.
     */
    private boolean loadNotificationIcon(Context context, NotificationCompat.Builder mBuilder, JSONObject json, String groupKey) {
        String foreground = json.optString("icon_foreground_color", "ffffff");
        String background = json.optString("icon_background_color");
        int foregroundColor = Color.parseColor("#" + foreground);
        int backgroundColor = TextUtils.isEmpty(background) ? ColorUtils.resolveThemeColor(context, R.attr.colorPrimary) : Color.parseColor("#" + background);
        String icon = json.optString("icon");
        if (!TextUtils.isEmpty(icon)) {
            IconRepository imageLoader = IconRepository.of(icon);
            imageLoader.setSizeDp(34);
            imageLoader.loadBitmaps(context, (animate, images) -> {
                setLargeIconAndPost(mBuilder, context, backgroundColor, foregroundColor, groupKey, animate, images);
            });
            return true;
        }
        return false;
    }

    private void setLargeIconAndPost(NotificationCompat.Builder mBuilder, Context context, int backgroundColor, int foregroundColor, String groupKey, boolean animate, List<Bitmap> images) {
        // The first bitmap is used only when animate is true and the list is non-empty; otherwise
        // the notification is posted without a large icon.
        Bitmap image = animate && !images.isEmpty() ? images.get(0) : null;
        if (image != null) {
            mBuilder.setLargeIcon(MapMarkerRenderer.makeCircularBitmap(context, image, backgroundColor, foregroundColor));
        }
        Notification notif = mBuilder.build();
        postNotification(context, groupKey, notif);
    }

    /**
     * The id is always 0, so a notification with the same tag replaces the earlier one.
     */
    private void postNotification(Context context, String groupKey, Notification notif) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(groupKey, 0, notif);
    }

    private void logNotificationReceived(Context context, String campaignId) {
        // Tracking is skipped when there is no campaign id. Otherwise the received event is
        // recorded with that campaign's properties.
        if (!TextUtils.isEmpty(campaignId)) {
            JSONObject props = AnalyticUtility.getInstance(context).buildCampaignProperties(campaignId);
            AnalyticUtility.getInstance(context).trackWithProperties(0, R.string.stats_push_notification_received, props);
        }
    }
}
