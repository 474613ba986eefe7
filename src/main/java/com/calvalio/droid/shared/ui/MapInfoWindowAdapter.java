/*
 * Renders Google Maps info windows into one inflated view that is reused for every marker.
 * getInfoWindow fills in the title, shows a bell icon when the snippet starts with "@t" or "@f",
 * formats the snippet into a subtitle, and sets the disclosure arrow from the marker's tag type.
 * When a subtitle was bound, a Handler message re-shows the window every second while it stays
 * open. Maps draws info windows as static images, so this re-show is what refreshes the content.
 */
package com.calvalio.droid.shared.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.model.cpp.MapLayerPlacemark;
import com.calvalio.droid.shared.model.cpp.Stop;
import com.calvalio.droid.shared.model.cpp.VehicleLocation;
import com.calvalio.droid.shared.model.cpp.riding.PlacemarkViewModel;
import com.calvalio.droid.shared.util.AccessibilityUtils;
import com.calvalio.droid.shared.util.SmartStringFormatter;

import androidx.core.content.ContextCompat;

public class MapInfoWindowAdapter implements GoogleMap.InfoWindowAdapter, Handler.Callback {
    /**
     * Shared by every marker, so getInfoWindow resets the visibility of each child on every call.
     */
    private final View infoWindowView;
    private final Handler handler = new Handler(this);
    private final Activity activity;

    public MapInfoWindowAdapter(final Activity activity) {
        this.activity = activity;
        this.infoWindowView = activity.getLayoutInflater().inflate(R.layout.info_window, null);
    }

    /**
     * The label defaults to the snippet. A VehicleLocation tag uses its own subtitle. A
     * PlacemarkViewModel tag uses its accessibility label when touch exploration is on, and
     * otherwise uses the annotation subtitle if it is an Entrance. If AccessibilityUtils reports
     * an enabled service, the raw snippet is returned as plain text instead of the spannable
     * label.
     */
    private CharSequence buildSubtitle(final Marker ac, final String subtitle, TextView infoDepart) {
        try {
            final AccessibilityManager accessibilityManager = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
            String accessibilityLabel = subtitle;
            if (ac.getTag() instanceof VehicleLocation) {
                accessibilityLabel = ((VehicleLocation) ac.getTag()).getSubtitle();
            } else if (ac.getTag() instanceof PlacemarkViewModel) {

                final boolean enabled = accessibilityManager.isEnabled();
                final boolean isTouchExplorationEnabled = accessibilityManager.isTouchExplorationEnabled();

                PlacemarkViewModel vm = (PlacemarkViewModel) ac.getTag();

                if (isTouchExplorationEnabled && enabled) {
                    accessibilityLabel = vm.getAccessibilityLabel();
                } else if (vm.getType().equals(PlacemarkViewModel.PlacemarkViewModelType.Entrance)) {
                    accessibilityLabel = vm.getMapLayerPlacemark().getAnnotationInfo().getSubtitle();
                }
            }

            boolean hasTouchAccessibility = AccessibilityUtils.hasEnabledAccessibilityService(accessibilityManager);
            if (hasTouchAccessibility) {
                return SmartStringFormatter.getPlainText(subtitle, false, activity);
            }

            return SmartStringFormatter.buildSpannable(accessibilityLabel, infoDepart, false, false);
        } catch (final NumberFormatException | IndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * Returns true whenever the snippet is non-empty, even if formatting produced no text. That
     * return value is what starts the refresh loop.
     */
    private boolean bindSubtitle(final Marker ac, TextView infoDepart) {
        boolean showHandler = false;
        CharSequence subtitle = ac.getSnippet();
        String ss = ac.getSnippet();
        if (!TextUtils.isEmpty(ss)) {
            showHandler = true;
            subtitle = buildSubtitle(ac, ss, infoDepart);
        }
        if (!TextUtils.isEmpty(subtitle)) {
            infoDepart.setVisibility(View.VISIBLE);
            infoDepart.setText(subtitle, TextView.BufferType.SPANNABLE);
        }

        return showHandler;
    }

    @Override
    public View getInfoWindow(final Marker ac) {
        // Returning null for an untitled marker sends Maps to getInfoContents, which also returns
        // null, so the default window is used.
        if (TextUtils.isEmpty(ac.getTitle())) {
            return null;
        }

        TextView infoName = (TextView) infoWindowView.findViewById(R.id.info_name);
        infoName.setText(ac.getTitle());
        TextView infoDepart = (TextView) infoWindowView.findViewById(R.id.info_depart);
        // Reset on each call because the view is reused; bindSubtitle makes it visible again only
        // when there is text.
        infoDepart.setVisibility(View.GONE);
        ImageView infoBell = (ImageView) infoWindowView.findViewById(R.id.info_bell);
        infoBell.setColorFilter(ContextCompat.getColor(infoWindowView.getContext(), R.color.progress_hud_foreground));
        // The first two characters of the snippet select the bell: "@t" shows the active bell and
        // "@f" shows the old bell.
        if (ac.getSnippet() != null && ac.getSnippet().startsWith("@t")) {
            infoBell.setVisibility(View.VISIBLE);
            infoBell.setImageResource(R.drawable.bell_active);
        } else if (ac.getSnippet() != null && ac.getSnippet().startsWith("@f")) {
            infoBell.setVisibility(View.VISIBLE);
            infoBell.setImageResource(R.drawable.old_bell);
        } else {
            infoBell.setVisibility(View.GONE);
        }

        boolean showHandler = false;
        String ss = ac.getSnippet();
        // A snippet of exactly two characters, such as a bare "@t", only sets the bell and binds
        // no subtitle.
        if (ss != null && ss.length() != 2) {
            showHandler = bindSubtitle(ac, infoDepart);
        }

        ImageView infoArrow = (ImageView) infoWindowView.findViewById(R.id.info_arrow);
        if (ac.getTag() instanceof Boolean) {
            infoArrow.setVisibility(((Boolean) ac.getTag()) ? View.VISIBLE : View.GONE);
        } else if (ac.getTag() instanceof MapLayerPlacemark) {
            infoArrow.setVisibility(((MapLayerPlacemark) ac.getTag()).isActionable() ? View.VISIBLE : View.GONE);
        } else if (ac.getTag() instanceof Stop) {
            infoArrow.setVisibility(View.VISIBLE);
        } else if (ac.getTag() instanceof VehicleLocation) {
            infoArrow.setVisibility(View.GONE);
        } else if (ac.getTag() instanceof PlacemarkViewModel) {
            PlacemarkViewModel vm = (PlacemarkViewModel) ac.getTag();
            // A placemark shows the arrow only if it is not an Entrance, has a tap action and has
            // a non-zero stop id.
            if (vm.getType().equals(PlacemarkViewModel.PlacemarkViewModelType.Entrance)
                    || vm.getTapAction() == null) {
                infoArrow.setVisibility(View.GONE);
            } else if (vm.getStopId() != 0) {
                infoArrow.setVisibility(View.VISIBLE);
            } else {
                infoArrow.setVisibility(View.GONE);
            }
        } else {
            infoArrow.setVisibility(View.GONE);
        }

        // Clears any refresh still pending from the previously shown marker before scheduling one
        // for this marker.
        handler.removeMessages(0);
        if (showHandler) {
            handler.sendMessageDelayed(handler.obtainMessage(0, ac), 1000);
        }
        return infoWindowView;
    }

    @Override
    public View getInfoContents(final Marker ac) {
        return getInfoWindow(ac);
    }

    @Override
    public boolean handleMessage(final Message inputMessage) {
        // The loop continues only while the marker's window is still shown, so closing the window
        // stops the refreshes.
        final Marker ac = (Marker) inputMessage.obj;
        if (ac.isInfoWindowShown()) {
            ac.showInfoWindow();
            handler.sendMessageDelayed(handler.obtainMessage(0, ac), 1000);
        }
        return true;
    }
}
