/*
 * Shows a destination's itinerary as a list. Stop items use stop cells, with a separate view type
 * for the destination's selected stop, and all other items use continuation info rows.
 * setDestination replaces the list and redraws it. Taps on enabled stops send the adapter position
 * through getItemClicks. Every stop holder also receives the same stopSubject.
 */
package app.itinerary;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.stopitem.StopItemViewHolder;
import app.ui.binding.ContinuationInfoHolderBinding;
import app.ui.binding.StopCellHolderBinding;

import com.calvalio.CAL.R;
import com.calvalio.droid.routedetails.adapter.ContinuationViewHolder;
import com.calvalio.droid.shared.model.cpp.ContinuationInfoItem;
import com.calvalio.droid.shared.model.cpp.ItineraryItem;
import com.calvalio.droid.shared.model.cpp.schedule.DestinationStop;
import com.calvalio.droid.shared.model.cpp.schedule.StopItem;

import androidx.core.content.ContextCompat;

import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.Observable;

public class ItineraryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Filled only by setDestination, so the list stays empty until that is called.
     */
    private List<ItineraryItem> items = new ArrayList<>();
    private PublishSubject<Integer> clickSubject = PublishSubject.create();
    /**
     * Null until setDestination runs; getItemViewType checks for that.
     */
    private DestinationStop destination;
    private PublishSubject<StopItem> stopSubject = PublishSubject.create();

    private void onItemClicked(int index, View view) {
        clickSubject.onNext(index);
    }

    public void setDestination(DestinationStop destination) {
        this.destination = destination;
        items.clear();
        // Copies the destination's items into this adapter's own list, so later changes to that
        // array do not show here until setDestination is called again.
        Collections.addAll(items, destination.getItineraryItems());
        notifyDataSetChanged();
    }

    public ItineraryItem getItem(int index) {
        return items.get(index);
    }

    public Observable<Integer> getItemClicks() {
        return clickSubject;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (getItem(position) instanceof StopItem) {
            // Layout resource IDs double as view types. A stop at the destination's selected index
            // gets cell_stop_selected; every other stop gets stop_cell_holder.
            return (destination != null && position == destination.getSelectedItemIndex()) ? R.layout.cell_stop_selected : R.layout.stop_cell_holder;
        }
        return R.layout.continuation_info_holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        var item = getItem(position);
        if (holder instanceof StopItemViewHolder) {
            // This cast is valid because getItemViewType maps every StopItem to a type that
            // onCreateViewHolder turns into a StopItemViewHolder.
            StopItem stopItem = (StopItem) item;
            if (stopItem.getEnabled()) {
                // The lambda captures the position at bind time. notifyDataSetChanged in
                // setDestination forces a rebind, which refreshes the captured value.
                holder.itemView.setOnClickListener(view -> onItemClicked(position, view));
            } else {
                // Holders are recycled, so the listener must be cleared. Otherwise a disabled stop
                // shown in a holder last used for an enabled stop would still report clicks.
                holder.itemView.setOnClickListener(null);
            }
            ((StopItemViewHolder) holder).bind(stopItem);
        } else {
            ContinuationInfoItem continuationItem = (ContinuationInfoItem) getItem(position);
            ((ContinuationViewHolder) holder).bind(continuationItem);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final int defaultBackground = ContextCompat.getColor(parent.getContext(), R.color.background_level_2);
        final View itemView;
        final RecyclerView.ViewHolder viewHolder;

        // Every type except the continuation layout, cell_stop_selected included, inflates the
        // same stop cell binding. The selected type therefore only keeps selected and normal
        // holders in separate recycle pools.
        if (viewType != R.layout.continuation_info_holder) {
            final StopCellHolderBinding binding = StopCellHolderBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            itemView = binding.getRoot();
            viewHolder = new StopItemViewHolder(binding, stopSubject);
        } else {
            final ContinuationInfoHolderBinding binding = ContinuationInfoHolderBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            itemView = binding.getRoot();
            viewHolder = new ContinuationViewHolder(binding, defaultBackground);
        }
        // The background is set once when the holder is created, not on each bind, and it applies
        // to both holder kinds.
        itemView.setBackgroundColor(defaultBackground);
        return viewHolder;
    }
}
