/*
 * Banner view model for riding mode that also carries a transient long handle _ref and an optional
 * ride; toString lists both its own fields and the inherited ones.
 */
package com.calvalio.droid.shared.model.cpp.riding;

import com.calvalio.droid.shared.model.cpp.Banner;

public class BannerViewModel extends Banner {
    private static final long serialVersionUID = -6574953149436244762L;

    public transient long _ref;

    /**
     * Both constructors pass Filter.RIDING_MODE. This one leaves the banner type null, and the
     * dismissable argument sets the inherited dismissible field.
     */
    public BannerViewModel(long ref, String title, String message, boolean dismissable) {
        super(title, message, null, null, Filter.RIDING_MODE, null);
        _ref = ref;
        this.dismissible = dismissable;
    }

    /**
     * type is a Banner.Type ordinal and must be in range, or the lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    public BannerViewModel(long ref, String title, String message, int type, boolean dismissable) {
        super(title, message, null, null, Filter.RIDING_MODE, Banner.Type.values()[type]);
        _ref = ref;
        this.dismissible = dismissable;
    }

    public TransitRide ride;

    @Override
    public String toString() {
        return "BannerViewModel{" +
                "_ref=" + _ref +
                ", ride=" + ride +
                ", id=" + id +
                ", title='" + title + '\'' +
                ", message='" + message + '\'' +
                ", url='" + url + '\'' +
                ", image='" + image + '\'' +
                ", color=" + color +
                ", textColor=" + textColor +
                ", dismissible=" + dismissible +
                ", type=" + type +
                ", filter=" + filter +
                '}';
    }
}
