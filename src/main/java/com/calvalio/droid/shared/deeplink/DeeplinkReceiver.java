package com.calvalio.droid.shared.deeplink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class DeeplinkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String referrer = intent.getStringExtra("referrer");
            if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction()) && !TextUtils.isEmpty(referrer)) {
                String[] referrerVars = referrer.split("&");
                for (String var : referrerVars) {
                    // Only the first pair containing "utm_term=" is used. substring(9) drops the
                    // nine characters of "utm_term=", so "utm_term=transit%3A%2F%2Fx" yields
                    // "transit%3A%2F%2Fx".
                    if (var.contains("utm_term=")) {
                        openDeeplink(context, var.substring(9));
                        return;
                    }
                }
            }
        }
    }

    private void openDeeplink(Context context, String deeplink) {
        try {
            // If decoding fails, the undecoded text is kept and still checked for the scheme.
            deeplink = URLDecoder.decode(deeplink, "utf8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
        }
        if (deeplink.startsWith("transit://")) {
            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink), context, TransitLaunchActivity.class);
            // A receiver has no activity task, so NEW_TASK is required to start an activity from
            // this context.
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
            context.startActivity(in);
        }
    }
}
