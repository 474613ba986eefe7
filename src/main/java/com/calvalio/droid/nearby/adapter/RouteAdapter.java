/*
 * Lists the directions of a NearbyRoute, one row per direction. Directions with multiple headsigns
 * use the station schedule layout; the rest use the plain route_direction layout. computeHeights
 * caches each row's height and its multiple-headsigns flag in parallel arrays. onBindViewHolder
 * forces each row's height from the cache and passes the accessibility flag to the holder.
 * setItems recomputes the cache only when the route id, the direction count or any row's headsign
 * flag changes, then swaps the route and rebinds.
 */
package com.calvalio.droid.nearby.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.routes.NearbyListView;

import com.calvalio.CAL.R;
import com.calvalio.droid.nearby.adapter.cell.NearbyRouteCell;
import com.calvalio.droid.nearby.adapter.cell.NearbyRouteScheduleCellHolder;
import com.calvalio.droid.nearby.adapter.cell.RouteDirectionCellHolder;
import com.calvalio.droid.shared.model.cpp.NearbyRoute;
import com.calvalio.droid.shared.model.cpp.RouteDirection;
import com.calvalio.droid.shared.util.DimensionUtils;

public class RouteAdapter extends RecyclerView.Adapter<RouteDirectionCellHolder> implements NearbyListView<NearbyRoute> {
    private NearbyRoute route;
    private Context context;
    private boolean showsAccessibilityInfo;
    private int[] itemHeights;
    private boolean[] multipleHeadsigns;

    public RouteAdapter(Context context, NearbyRoute placemark) {
        this.route = placemark;
        this.context = context;
        computeHeights(placemark);
    }

    /**
     * The value is built up in pixels: (itineraries − 2) × itinerary height + 2 × subtitle + first
     * height, floored at 0 and capped at 2 × itinerary height + subtitle + first height. Say the
     * itinerary height is 30, the first height 40, the subtitle 20, with 4 itineraries: 60 + 40 +
     * 40 = 140, capped to 120. A headsign allowance and the stop-name top offset are then added.
     * Directions without multiple headsigns use the route's cell height.
     */
    private int computeDirectionHeight(RouteDirection direction) {
        if (direction.hasMultipleHeadsigns()) {
            int itineraryHeight = context.getResources().getDimensionPixelSize(R.dimen.schedule_itinerary_height);
            int firstHeight = context.getResources().getDimensionPixelSize(R.dimen.first_schedule_itinerary_height);
            int headsignHeight = context.getResources().getDimensionPixelOffset(R.dimen.subtitle);
            int headsignCount = (direction.getScheduleItineraries().length - 2) * itineraryHeight + headsignHeight * 2 + firstHeight;
            headsignCount = headsignCount > 0 ? headsignCount : 0;
            headsignCount = Math.min(headsignCount, itineraryHeight * 2 + headsignHeight + firstHeight);
            // A non-empty stop-direction headsign adds the small cell margin plus 14dp; otherwise
            // only 4dp is added.
            int headsignHeightCombined = (!TextUtils.isEmpty(direction.getStationCellStopDirectionHeadsign())) ? context.getResources().getDimensionPixelSize(R.dimen.cell_item_small_margin) + DimensionUtils.dpToPixelsInt(14, context) : DimensionUtils.dpToPixelsInt(4, context);

            headsignCount += headsignHeightCombined;
            // If the sum is still zero, a 50sp minimum is used instead.
            if (headsignCount == 0) {
                headsignCount += DimensionUtils.spToPixelsInt(50, context);
            }
            return headsignCount + context.getResources().getDimensionPixelSize(R.dimen.schedule_itinerary_stop_name_top);
        }
        return route.getCellHeight(context);
    }

    private void computeHeights(NearbyRoute placemark) {
        // This also replaces route, so the arrays and the route always describe the same
        // directions.
        this.route = placemark;
        itemHeights = new int[placemark.getDirections().length];
        multipleHeadsigns = new boolean[placemark.getDirections().length];

        int i = 0;
        for (RouteDirection direction : placemark.getDirections()) {
            itemHeights[i++] = computeDirectionHeight(direction);
            // i has already been incremented, so i - 1 is the slot that was just filled for this
            // direction.
            multipleHeadsigns[i - 1] = direction.hasMultipleHeadsigns();
        }
    }

    /**
     * Returns the cached pixel height, or -1 when there is no cache, the position is out of range
     * or the stored height is zero.
     */
    public int getItemHeight(int position) {
        if (itemHeights == null || position < 0 || position >= itemHeights.length || itemHeights[position] == 0) {
            return -1;
        } else {
            return itemHeights[position];
        }
    }

    @Override
    public void onBindViewHolder(RouteDirectionCellHolder holder, int position) {
        RouteDirection direction = route.getDirections()[position];
        // The height is forced on every bind so that a recycled row never keeps another
        // direction's height.
        holder.itemView.getLayoutParams().height = this.itemHeights[position];
        holder.bind(direction, route, showsAccessibilityInfo);
    }

    @Override
    public RouteDirectionCellHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RouteDirectionCellHolder holder;
        // A value of 1 in the low two bits means the schedule layout. Holders receive the route
        // when they are created, and bind passes the current route again.
        if ((viewType & 0b11) == 1) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.route_station_direction, viewGroup, false);
            holder = new NearbyRouteScheduleCellHolder(itemView, route);
        } else {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.route_direction, viewGroup, false);
            holder = new NearbyRouteCell(itemView, route);
        }
        return holder;
    }

    @Override
    public void onViewAttachedToWindow(RouteDirectionCellHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public int getItemCount() {
        return route.getDirections().length;
    }

    @Override
    public int getItemViewType(int position) {
        RouteDirection direction = route.getDirections()[position];

        // The low two bits pick the layout, the higher bits carry the itinerary count.
        if (direction.hasMultipleHeadsigns()) {
            // Null itineraries count as 0, which gives type 1. Two itineraries give 1 | 2<<2 = 9
            // and three give 13. More than three substitute 13 as the count, giving 1 | 13<<2 =
            // 53. The low bits stay 01 in every case, so all of these pick the schedule layout.
            int arrayCount = direction.getScheduleItineraries() != null ? (direction.getScheduleItineraries().length > 3 ? 13 : direction.getScheduleItineraries().length) : 0;
            return 0b1 | arrayCount << 2;
        }

        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The flag is read only in onBindViewHolder, and nothing is notified here, so it shows on the
     * next bind.
     */
    public void setShowAccessibilityInfo(boolean showAccessibilityInfo) {
        this.showsAccessibilityInfo = showAccessibilityInfo;
    }

    @Override
    public void setItems(NearbyRoute newRoute) {
        // The cache is kept when the id and the direction count match and every row's headsign
        // flag is unchanged. A flip in any row's flag triggers one full recompute.
        if (route.getIdRef() != newRoute.getIdRef() || itemHeights.length != newRoute.getDirections().length) {
            computeHeights(newRoute);
        } else {
            for (int i = 0; i < newRoute.getDirections().length; i++) {
                if (multipleHeadsigns[i] != newRoute.getDirections()[i].hasMultipleHeadsigns()) {
                    computeHeights(newRoute);
                    break;
                }
            }
        }
        // The route is replaced, then every row is rebound.
        this.route = newRoute;
        notifyDataSetChanged();
    }
}
