/*
 * Describes a message banner with a title, message, link, image and colors, plus a filter that
 * ranks banners and an optional type. A banner with a nonzero id is backed by native methods that
 * record dismissal, display and taps. Id 0 marks a locally built banner, and those calls skip it.
 * Warning banners get their colors from app resources through createWarningBanner. isMoreImportant
 * ranks banners by filter order.
 */
package com.calvalio.droid.shared.model.cpp;

import android.content.Context;
import android.view.View;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.data.TransitLib;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.Serializable;
import java.util.Objects;

public class Banner implements Serializable {
    private static final long serialVersionUID = -2332523056989201740L;

    /**
     * Declaration order is meaningful: isMoreImportant compares ordinals, so constants declared
     * later outrank earlier ones. For example, OFFLINE_BANNER outranks INFO.
     */
    public enum Filter {
        INFO, RIDING_MODE, GLOBAL_SERVICE_ALERT, REGION_IN_FLAGSHIP, LOCATION_SERVICES, MESSAGE, NEARBY_ERROR, OFFLINE_BANNER
    }

    public enum Type {
        DepartureChange, OfflineConnection, Permissions
    }

    public enum BannerLayout {
        Default,
        Royale
    }

    public int id;
    public String title;
    public String message;
    public String url;
    public boolean dismissible;
    public Colors textColor;
    public Colors color;
    public ImageViewModel image;
    public Filter filter = Filter.INFO;
    public Banner.Type type;
    /**
     * This field is transient, so the click listener is dropped when a banner is serialized and
     * must be set again afterwards.
     */
    public transient View.OnClickListener onClickListener;
    public BannerLayout bannerLayout;

    public Banner(int id, String title, String message, String url, ImageViewModel image, Colors color, Colors textColor, boolean dismissible, int bannerLayout) {
        this.id = id;
        this.title = title;
        this.message = message;
        this.url = url;
        this.image = image;
        this.color = color;
        this.textColor = textColor;
        this.dismissible = dismissible;
        // The int is an index into BannerLayout.values(): 0 gives Default and 1 gives Royale. Any
        // other value throws ArrayIndexOutOfBoundsException.
        this.bannerLayout = Banner.BannerLayout.values()[bannerLayout];
    }

    public Banner(String title, String message, Colors color, Colors textColor, Filter filter, Type type) {
        // Local banners get id 0, no url or image, dismissible true and the Default layout.
        // Because the id is 0, the native dismiss, log and lookup calls are skipped for them.
        this(0, title, message, null, null, color, textColor, true, BannerLayout.Default.ordinal());
        this.filter = filter;
        this.type = type;
    }

    public static Banner createWarningBanner(String title, String message, Filter filter, Context context) {
        int color = ContextCompat.getColor(context, R.color.warning_banner);
        int textColor = ContextCompat.getColor(context, R.color.warning_banner_text);
        return new Banner(title, message, new Colors(color), new Colors(textColor), filter, null);
    }

    /**
     * These methods are declared native, so they run through JNI keyed by the banner id. The
     * public wrappers below only call them when the id is nonzero.
     */
    private native void dismiss(int id);

    private native boolean wasDismissed(int id);

    private native void logShown(int id);

    private native void logTapped(int id);

    public void dismiss() {
        if (id != 0) {
            this.dismiss(this.id);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Banner banner = (Banner) o;
        // This compares every field except onClickListener and bannerLayout. hashCode hashes the
        // same set of fields, so equal banners always hash equally.
        return id == banner.id &&
                dismissible == banner.dismissible &&
                Objects.equals(title, banner.title) &&
                Objects.equals(message, banner.message) &&
                Objects.equals(url, banner.url) &&
                Objects.equals(image, banner.image) &&
                Objects.equals(color, banner.color) &&
                Objects.equals(textColor, banner.textColor) &&
                type == banner.type && filter == banner.filter;

    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public String getParsedBannerUrl() {
        return TransitLib.parseBannerUrl(this.url);
    }

    @Override
    public int hashCode() {

        return Objects.hash(id, title, message, url, image, color, textColor, dismissible, type, filter);
    }

    /**
     * A null argument counts as less important, so this returns true. If this banner has no filter
     * it returns false, and if only the other banner lacks a filter it returns true. Otherwise the
     * ordinal must be strictly greater. For example, RIDING_MODE (1) against INFO (0) gives true,
     * while two INFO banners give false.
     */
    public boolean isMoreImportant(Banner banner) {
        boolean moreImportant = false;
        if (banner == null) {
            return true;
        }
        if (this.filter == null) {
            return false;
        }
        if (banner.filter == null) {
            return true;
        }
        if (this.filter.ordinal() > banner.filter.ordinal()) {
            moreImportant = true;
        }
        return moreImportant;
    }

    public void logShown() {
        if (id != 0) {
            this.logShown(this.id);
        }
    }

    public void logTapped() {
        if (id != 0) {
            this.logTapped(this.id);
        }
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public String toString() {
        // The fields are joined with File.pathSeparatorChar, which is ':' on Android. The filter
        // and type are appended back to back with no separator between them.
        return new StringBuffer().append(this.title).append(File.pathSeparatorChar).append(this.message).append(File.pathSeparatorChar).append(this.url).append(File.pathSeparatorChar).append(this.color)
                .append(File.pathSeparatorChar).append(this.filter).append(this.type).toString();
    }

    /**
     * A banner with id 0 counts as already dismissed without any native call. Only banners with a
     * nonzero id consult the native record.
     */
    public boolean wasDismissed() {
        return id == 0 || this.wasDismissed(this.id);
    }
}
