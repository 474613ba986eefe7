/*
 * Defines the event objects that describe changes to the shown banners: add one or several
 * banners, remove those matching a filter, or remove all. Static factories build each kind through
 * protected constructors. Equality compares action, type, filter and the banners keyed in a
 * SparseArray, so two events built from equal data compare equal.
 */
package com.calvalio.droid.shared.events;

import android.util.SparseArray;

import com.calvalio.droid.shared.model.cpp.Banner;

public class BannerEventBus {
    public static class BannerEvent {
        public Action action;
        public Banner.Type type;
        public Banner.Filter filter;
        public SparseArray<Banner> banners;

        protected BannerEvent() {
            this.type = null;
            this.banners = null;
            this.action = Action.REMOVE_ALL;
        }

        /**
         * An ADD event for one banner, stored under key 0 rather than under its id, and copying
         * the banner's type and filter.
         */
        protected BannerEvent(Banner banner) {
            this.action = Action.ADD;
            this.banners = new SparseArray<>();
            this.banners.put(0, banner);
            this.type = banner.type;
            this.filter = banner.filter;
        }

        protected BannerEvent(Banner.Filter filter) {
            this.filter = filter;
            this.banners = null;
            this.action = Action.REMOVE;
        }

        /**
         * Banners are keyed by id, so when two share an id the later one replaces the earlier;
         * type is left null.
         */
        public BannerEvent(Banner.Filter filter, Banner[] banners) {
            this.filter = filter;
            this.banners = new SparseArray<>();
            for (Banner banner : banners) this.banners.put(banner.id, banner);
            this.action = Action.ADD;
        }

        public Action getAction() {
            return action;
        }

        public Banner.Filter getFilter() {
            return filter;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof BannerEvent)) return false;
            BannerEvent other = (BannerEvent) obj;
            // Entries are compared key by key only when both events carry banners; for example,
            // two ADD events holding ids 3 and 7 are equal only if each holds an equal banner
            // under both keys.
            if (this.banners != null && other.banners != null) {
                if (this.banners.size() != other.banners.size()) return false;
                for (int i = 0; i < this.banners.size(); i++) {
                    Banner banner = other.banners.get(this.banners.keyAt(i));
                    if (banner == null) return false;
                    if (!banner.equals(this.banners.valueAt(i))) return false;
                }
            }
            // Type, filter and action are then compared with null on both sides counting as equal,
            // and the banner maps must be both present or both absent.
            return (other.type != null ? other.type.equals(this.type) : this.type == null) && (other.filter != null ? other.filter.equals(this.filter) : this.filter == null) && (other.action != null ? other.action.equals(this.action) : this.action == null) && ((this.banners != null && other.banners != null) || (this.banners == null && other.banners == null));
        }
    }

    public static class EmptyEvent {}

    public static class IndexedEvent {
        public IndexedEvent(int index) {}

    }

    public enum Action {
        ADD,
        REMOVE, REMOVE_ALL
    }

    public static BannerEvent removeAll() {
        BannerEvent bannerEvent = new BannerEvent();
        bannerEvent.action = Action.REMOVE_ALL;
        return bannerEvent;
    }

    public static BannerEvent forBanner(Banner banner) {
        return new BannerEvent(banner);
    }

    public static BannerEvent forFilter(Banner.Filter filter) {
        return new BannerEvent(filter);
    }
}
