/*
 * Feeds a RecyclerView with an optional minibar row at position 0, one row per leg, and an
 * optional footer row at the end. getItemViewType picks a numeric view type per row,
 * onCreateViewHolder builds the matching holder, and onBindViewHolder recomputes the type to cast
 * and bind it. Expansion maps are handed to every holder that takes one, so all such rows share
 * the same state. setLegs and setPlacemarks both call refreshPlacemarks, which gives a leg a
 * map-layer action when its placemark allows exactly one, then redraws that row.
 */
package riding;

import android.util.LongSparseArray;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.servicealert.ActionCallback;

import com.calvalio.CAL.R;
import com.calvalio.droid.go.RidingModeScreen;
import com.calvalio.droid.go.adapter.cells.EntranceLegHolder;
import com.calvalio.droid.go.adapter.cells.LegWalkingHolder;
import com.calvalio.droid.go.adapter.cells.MinibarViewHolder;
import com.calvalio.droid.go.adapter.cells.RideshareViewHolder;
import com.calvalio.droid.go.adapter.cells.TransitLegRidingViewHolder;
import com.calvalio.droid.go.adapter.cells.TripPlanLegCellHolder;
import com.calvalio.droid.shared.activity.TransitActivity;
import com.calvalio.droid.shared.core.service.MapBusinessService;
import com.calvalio.droid.shared.model.CustomRidingModeAction;
import com.calvalio.droid.shared.model.cpp.MapLayer;
import com.calvalio.droid.shared.model.cpp.MapLayerAction;
import com.calvalio.droid.shared.model.cpp.MapLayerPlacemark;
import com.calvalio.droid.shared.model.cpp.VehicleLocation;
import com.calvalio.droid.shared.model.cpp.riding.ActionViewModel;
import com.calvalio.droid.shared.model.cpp.riding.BasicLegViewModel;
import com.calvalio.droid.shared.model.cpp.riding.EntranceLegViewModel;
import com.calvalio.droid.shared.model.cpp.riding.LegViewModel;
import com.calvalio.droid.shared.model.cpp.riding.MinibarViewModel;
import com.calvalio.droid.shared.model.cpp.riding.PlacemarkViewModel;
import com.calvalio.droid.shared.model.cpp.riding.RideshareSelectionLegViewModel;
import com.calvalio.droid.shared.model.cpp.riding.TransitLegViewModel;
import com.calvalio.droid.shared.model.cpp.riding.WalkLegViewModel;
import com.calvalio.droid.shared.ui.ColorViewHolder;

import io.reactivex.subjects.PublishSubject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import androidx.core.content.ContextCompat;

public class RidingModeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final RidingModeScreen.ServiceIdCallback listener;
    private final PublishSubject<Boolean> refreshSubject;
    private List<BasicLegViewModel> legs = new ArrayList<>();
    private MinibarViewModel minibar;
    private ActionCallback<ActionViewModel> actions;
    private ActionCallback<CustomRidingModeAction> customActions;
    private ActionCallback<VehicleLocation.OccupancyStatus> occupancy;
    /**
     * A nonzero value adds exactly one footer row, whatever its size; the value itself is handed
     * to the footer holder when it is bound.
     */
    private int footerCount = 0;
    /**
     * Given to both the trip-leg and transit holders, so they share one expansion map.
     */
    private HashMap<String, Boolean> expandedLegs = new HashMap<>();
    private LongSparseArray<Boolean> walkingExpanded = new LongSparseArray<>();
    /**
     * Replaced as a whole by setPlacemarks; findPlacemark searches every array in it.
     */
    private Map<PlacemarkViewModel.PlacemarkViewModelType, PlacemarkViewModel[]> placemarks = new HashMap<>();
    /**
     * Weak so the adapter does not keep the activity reachable; refreshPlacemarks passes whatever
     * get() returns to the layer overlay lookup.
     */
    private WeakReference<TransitActivity> activityRef;

    public RidingModeAdapter(TransitActivity activity, ActionCallback<ActionViewModel> actions, ActionCallback<CustomRidingModeAction> customActions, RidingModeScreen.ServiceIdCallback listener, ActionCallback<VehicleLocation.OccupancyStatus> occupancy, PublishSubject<Boolean> refreshSubject) {
        this.activityRef = new WeakReference<>(activity);
        this.actions = actions;
        this.customActions = customActions;
        this.listener = listener;
        this.occupancy = occupancy;
        this.refreshSubject = refreshSubject;
    }

    /**
     * Walks the legs in order while tracking each leg's adapter position. A leg is updated only if
     * its action's first argument names a known placemark, that placemark's layer exists, and the
     * layer allows exactly one action.
     */
    private void refreshPlacemarks() {
        // Starts past the minibar row; with a minibar, the third leg (index 2) is position 3.
        int x = hasMinibar() ? 1 : 0;
        for (BasicLegViewModel leg : this.legs) {
            if (leg instanceof LegViewModel) {
                LegViewModel l = (LegViewModel) leg;
                if (l.getAction() == null) {
                    // Legs without an action still advance the position before skipping.
                    x++;
                    continue;
                }
                // The action's first argument is used as the placemark id.
                MapLayerPlacemark mapLayerPlacemark = findPlacemark(l.getAction().getArguments()[0]);
                if (mapLayerPlacemark != null) {
                    MapLayer mapLayer = MapBusinessService.getMapLayer(mapLayerPlacemark.getSystemIdentifier().getValue());
                    if (mapLayer != null) {
                        List<MapLayerAction> mapLayerActions = MapBusinessService.getLayerOverlay(mapLayer, activityRef.get()).getAllowedActions(mapLayerPlacemark, mapLayer);
                        // With zero or several allowed actions the leg is left unchanged and no
                        // row is redrawn.
                        if (mapLayerActions.size() == 1) {
                            l.getAction().setMapLayerAction(mapLayerActions.get(0));
                            notifyItemChanged(x);
                        }
                    }
                }
            }
            x++;
        }
    }

    /**
     * Checks run in order, so a transit leg gets 4 before any other test; a leg that is none of
     * the named kinds gets 11.
     */
    private int legViewType(BasicLegViewModel leg) {
        // Walk legs keep 9, the walking cell.
        int type = 9;
        if (leg instanceof TransitLegViewModel)
            type = 4; //transit
        else if (leg instanceof RideshareSelectionLegViewModel)
            type = 12; //rideshare
        else if (!(leg instanceof WalkLegViewModel)) {
            if (leg instanceof EntranceLegViewModel)
                type = 13; //entrance
            else {
                // A plain leg gets the expandable cell, enabled or not: the walking cell binds
                // walk legs only.
                type = 11;//trip leg
            }
        }
        return type;
    }

    /**
     * Returns the first matching placemark in map iteration order, or null; entries without a
     * map-layer placemark are skipped.
     */
    private MapLayerPlacemark findPlacemark(String id) {
        Iterator<PlacemarkViewModel[]> iterator = placemarks.values().iterator();
        while (iterator.hasNext()) {
            for (PlacemarkViewModel placemark : iterator.next()) {
                if (placemark.getMapLayerPlacemark() == null)
                    continue;
                if (id.equals(placemark.getMapLayerPlacemark().getId()))
                    return placemark.getMapLayerPlacemark();
            }
        }
        return null;
    }

    private boolean hasMinibar() {
        return minibar != null;
    }

    public void setLegs(BasicLegViewModel[] legs1) {
        // The count is taken before the list is replaced, to tell whether rows were added or
        // removed.
        int oldCount = getItemCount();
        this.legs.clear();
        Collections.addAll(this.legs, legs1);
        if (oldCount != getItemCount()) {
            this.notifyDataSetChanged();
        } else {
            // Same count: each leg row is redrawn in place, from the row after the minibar to the
            // last row. With a minibar and 4 rows in total, positions 1 to 3 are redrawn.
            for (int i = hasMinibar() ? 1 : 0; i < getItemCount(); i++) {
                this.notifyItemChanged(i);
            }
        }
        // Runs after the list is replaced, so placemark actions are matched against the new legs.
        refreshPlacemarks();
    }

    public void setMinibar(MinibarViewModel model) {
        // Sends no change notification; the row count and leg offsets change only once the adapter
        // is next notified.
        minibar = model;
    }

    @Override
    public int getItemCount() {
        // With no legs the list is empty, even if a minibar or footer is set. For example, 3 legs
        // with a minibar and footer size 40 give 3 + 1 + 1 = 5 rows.
        int footerCount = this.footerCount > 0 ? 1 : 0;
        return legs == null || legs.isEmpty() ? 0 : legs.size() + (hasMinibar() ? 1 : 0) + footerCount;
    }

    @Override
    public long getItemId(int position) {
        return this.legs.get(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // The minibar is checked before the footer; the footer is only ever the last row.
        if (position == 0 && hasMinibar())
            type = 202; //minibar
        else if (position == getItemCount() - 1 && footerCount > 0)
            type = 204; //footer
        else {
            // Converts the adapter position to a leg index.
            position -= hasMinibar() ? 1 : 0;
            BasicLegViewModel leg = this.legs.get(position);
            type = legViewType(leg);
        }
        return type;
    }

    public void setFooterCount(int count) {
        if (this.footerCount != count) {
            // A change in size alone still triggers a full refresh, because the footer holder
            // reads this value when bound.
            this.footerCount = count;
            this.notifyDataSetChanged();
        }
    }

    public void setPlacemarks(Map<PlacemarkViewModel.PlacemarkViewModelType, PlacemarkViewModel[]> placemarks) {
        this.placemarks = placemarks;
        // Placemark actions are matched against the legs already held.
        this.refreshPlacemarks();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MinibarViewHolder) {
            ((MinibarViewHolder) holder).bind(minibar);
        } else if (holder instanceof ColorViewHolder) {
            ColorViewHolder colorViewHolder = ((ColorViewHolder) holder);
            int finalColor = ContextCompat.getColor(holder.itemView.getContext(), R.color.background_level_1);
            // The footer gets the level-1 background color together with the footerCount value.
            colorViewHolder.setHeightAndColor(finalColor, footerCount);
        } else {
            position -= hasMinibar() ? 1 : 0;
            BasicLegViewModel leg = this.legs.get(position);

            LegViewModel transportLeg = null;
            WalkLegViewModel walkingLeg = null;
            TransitLegViewModel transitLeg = null;

            // At most one of these three is set; the others stay null, and the switch below casts
            // the holder by type.
            if (leg instanceof LegViewModel)
                transportLeg = (LegViewModel) leg;
            else if (leg instanceof WalkLegViewModel)
                walkingLeg = (WalkLegViewModel) leg;
            else if (leg instanceof TransitLegViewModel)
                transitLeg = (TransitLegViewModel) leg;

            // Recomputed with the same rule as getItemViewType so the cast matches the holder
            // onCreateViewHolder built.
            int type = legViewType(leg);
            switch (type) {
                case 4:
                    ((TransitLegRidingViewHolder) holder).bind(transitLeg);
                    break;
                case 9:
                    ((LegWalkingHolder) holder).bind(walkingLeg);
                    break;
                case 11:
                    ((TripPlanLegCellHolder) holder).bind(transportLeg);
                    break;
                case 12:
                    // Also hands the listener to the rideshare holder.
                    RideshareSelectionLegViewModel lyft = (RideshareSelectionLegViewModel) leg;
                    ((RideshareViewHolder) holder).bind(lyft, listener);
                    break;
                case 13:
                    // Type 13 is only ever chosen for entrance legs, so this check always passes.
                    if (leg instanceof EntranceLegViewModel) {
                        ((EntranceLegHolder) holder).bind((EntranceLegViewModel) leg);
                    }
                    break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder r;
        switch (viewType) {
            // An unknown view type falls through to the trip-leg holder.
            default:
            case 11:
                r = TripPlanLegCellHolder.create(parent, actions, customActions, expandedLegs);
                break;
            case 4:
                r = TransitLegRidingViewHolder.create(parent, expandedLegs, customActions, actions);
                break;
            case 12:
                r = RideshareViewHolder.create(parent, customActions, actions);
                break;
            case 9:
                r = LegWalkingHolder.create(parent, actions, walkingExpanded);
                break;
            case 13:
                r = EntranceLegHolder.create(parent, actions, customActions);
                break;
            case 202:
                r = MinibarViewHolder.create(parent, actions, customActions, occupancy, refreshSubject);
                break;
            case 204:
                // The footer is a bare FrameLayout with no layout inflation; its color is set when
                // it is bound.
                FrameLayout v = new FrameLayout(parent.getContext());
                r = new ColorViewHolder(v);
                break;
        }
        return r;
    }
}
