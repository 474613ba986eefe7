/*
 * Lists the rideshare categories of a NearbyRideshare, one row per category. Row heights are
 * precomputed into itemHeights whenever data arrives, and onBindViewHolder forces each row's
 * layout height from that array before binding. Categories with more than one product get a view
 * type with the low bit set and use the multiple-direction layout with RideshareItinerariesHolder;
 * the rest use the simple layout. setItems recomputes heights before swapping the data and
 * rebinding.
 */
package com.calvalio.droid.nearby.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.routes.NearbyListView;
import app.ui.binding.RouteRideshareDirectionBinding;
import app.ui.binding.RouteRideshareMultipleDirectionBinding;

import com.calvalio.CAL.R;
import com.calvalio.droid.nearby.adapter.cell.DirectionRideshareHolder;
import com.calvalio.droid.nearby.adapter.cell.DirectionSimpleRideshareHolder;
import com.calvalio.droid.nearby.adapter.cell.RideshareItinerariesHolder;
import com.calvalio.droid.shared.model.cpp.NearbyRideshare;
import com.calvalio.droid.shared.model.cpp.RideshareCategory;

public class RideshareAdapter extends RecyclerView.Adapter<DirectionRideshareHolder> implements NearbyListView<NearbyRideshare> {
    private NearbyRideshare rideshare;
    private Context context;
    private int[] itemHeights;

    public RideshareAdapter(Context context, NearbyRideshare rideshare) {
        this.rideshare = rideshare;
        this.context = context;
        computeHeights(rideshare);
    }

    /**
     * For more than one product, the height is (itinerary height + margin) × min(3, products),
     * plus the bottom padding and the extra first-item margin, and never below
     * cell_rideshare_height. Say the itinerary height is 40, the margin 8, there are 5 products,
     * the padding is 12 and the first margin 16: 48×3 + 12 + 8 = 164 px. A null category or a
     * single product uses the rideshare's default cell height.
     */
    private int computeCategoryHeight(RideshareCategory category) {
        if ((category != null && category.getProducts().length > 1)) {
            int startFirstItem = this.context.getResources().getDimensionPixelSize(R.dimen.rideshare_schedule_itinerary_first_margin);
            int margin = this.context.getResources().getDimensionPixelSize(R.dimen.rideshare_schedule_itinerary_margin);
            int height = (context.getResources().getDimensionPixelSize(R.dimen.rideshare_schedule_itinerary_height) + margin);
            int headsignCount = height * Math.min(3, category.getProducts().length);
            headsignCount += this.context.getResources().getDimensionPixelSize(R.dimen.cell_nearby_multiple_rideshare_padding_bottom) + (startFirstItem - margin);
            return (int) Math.max(headsignCount, this.context.getResources().getDimension(R.dimen.cell_rideshare_height));
        }
        return this.rideshare.getCellHeight(context);
    }

    private void computeHeights(NearbyRideshare placemark) {
        this.itemHeights = new int[placemark.getCategories().length];

        int i = 0;
        for (RideshareCategory category : placemark.getCategories()) {
            this.itemHeights[i++] = this.computeCategoryHeight(category);
        }
    }

    /**
     * Returns the cached pixel height, or -1 when there is no cache, the position is out of range
     * or the stored height is zero.
     */
    public int getItemHeight(int position) {
        if (this.itemHeights == null || position < 0 || position >= this.itemHeights.length || this.itemHeights[position] == 0) {
            return -1;
        } else {
            return this.itemHeights[position];
        }
    }

    @Override
    public void onBindViewHolder(DirectionRideshareHolder holder, int position) {
        RideshareCategory direction = rideshare.getCategories()[position];
        // The height is written into the existing layout params so that a recycled row never keeps
        // the previous row's height.
        holder.itemView.getLayoutParams().height = this.itemHeights[position];
        holder.bind(direction, rideshare);
    }

    @Override
    public DirectionRideshareHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        DirectionRideshareHolder holder;
        // Only the low two bits of viewType choose the holder: 0 gives the simple layout, and any
        // other value gives the multiple-direction layout.
        if ((viewType & 0b11) == 0) {
            RouteRideshareDirectionBinding binding = RouteRideshareDirectionBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false);
            holder = new DirectionSimpleRideshareHolder(binding, rideshare);
        } else {
            LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.route_rideshare_mutiple_direction, viewGroup, false);
            RouteRideshareMultipleDirectionBinding binding = RouteRideshareMultipleDirectionBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false);

            holder = new RideshareItinerariesHolder(binding, rideshare);
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        return rideshare.getCategories().length;
    }

    @Override
    public int getItemViewType(int position) {
        // A single product or none gives 0. Two products give 1 | 2<<2 = 9, and three give 1 |
        // 3<<2 = 13. More than three also return 13, so those rows share the three-product type
        // and its recycle pool.
        RideshareCategory category = rideshare.getCategories()[position];

        // The low two bits pick the layout, the higher bits carry the product count.
        if (category.getProducts().length > 1) {
            int arrayCount = category.getProducts().length;
            return arrayCount > 3 ? 13 : 0b1 | arrayCount << 2;
        }

        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void setItems(NearbyRideshare rideshare) {
        // Heights are recomputed from the new data before the field is replaced and the rows are
        // rebound.
        this.computeHeights(rideshare);
        this.rideshare = rideshare;
        this.notifyDataSetChanged();
    }
}
