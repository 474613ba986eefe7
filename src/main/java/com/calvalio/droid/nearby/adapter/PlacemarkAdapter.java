/*
 * Shows nearby placemarks in a RecyclerView, one row per placemark in the current
 * NearbySimpleItems. Rows are inflated from the route_direction layout, and the holder's views are
 * bound by ButterKnife. On bind, a row is reset to a base look, its title icon is loaded
 * asynchronously, and the right-hand column is filled from the placemark's cell items. Colors come
 * from the items object, so setItems swaps it and rebinds every row. Icon loads are tracked in one
 * CompositeDisposable, so detaching from the RecyclerView cancels them all.
 */
package com.calvalio.droid.nearby.adapter;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.routes.NearbyListView;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.model.cpp.MapLayerPlacemark;
import com.calvalio.droid.shared.model.cpp.NearbyService;
import com.calvalio.droid.shared.model.cpp.NearbySimpleItems;
import com.calvalio.droid.shared.ui.RealTimeSymbol;
import com.calvalio.droid.shared.util.DimensionUtils;
import com.calvalio.droid.shared.util.FontUtility;
import com.calvalio.droid.shared.util.IconRepository;

public class PlacemarkAdapter extends RecyclerView.Adapter<PlacemarkAdapter.ViewHolder> implements NearbyListView<NearbySimpleItems> {
    private NearbySimpleItems items;
    /**
     * Holds the pending icon load of each bound row. A row swaps its own entry on rebind, and
     * detaching clears them all.
     */
    private final io.reactivex.disposables.CompositeDisposable iconLoads = new io.reactivex.disposables.CompositeDisposable();

    public PlacemarkAdapter(NearbySimpleItems items) {
        this.items = items;
    }

    @Override
    public PlacemarkAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.route_direction, parent, false);
        // The row's minimum height is the items' cell height for this context and is applied once,
        // when the view is inflated.
        itemView.setMinimumHeight(this.items.getCellHeight(itemView.getContext()));
        // Children of the row are hidden from accessibility services, so they are not announced
        // one by one.
        ViewCompat.setImportantForAccessibility(itemView, ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        return new ViewHolder(itemView);
    }

    @Override
    public void setItems(NearbySimpleItems items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MapLayerPlacemark placemark = this.items.getPlacemarks().get(position);
        // The holder keeps the placemark so that bindNextDeparture and updateMinuteWidth can read
        // its cell info.
        holder.placemark = placemark;
        if (placemark != null) {
            styleText(holder.routeName, placemark.getName(), items);
        }
        holder.nextRealTime.setColor(items.getForegroundDetailColor(holder.nextRealTime.getContext()));
        holder.nextRealTime.setVisibility(View.VISIBLE);

        // The arrow is tinted, cleared and hidden here. Whether it is shown again is left to the
        // icon loader set up below.
        holder.arrow.setColorFilter(items.getForegroundDetailColor(holder.nextRealTime.getContext()));
        holder.arrow.setImageDrawable(null);
        holder.arrow.setVisibility(View.GONE);
        // Rows are recycled, so the offsets are set on every bind. That way a reused view never
        // keeps a stale position. On a 2x density screen, -4dp is about -8 px.
        holder.arrow.setTranslationX(DimensionUtils.dpToPixelsInt(-4, holder.itemView.getContext()));
        holder.arrow.setTranslationY(0);
        holder.routeName.setTypeface(Typeface.DEFAULT);
        holder.routeName.setTranslationY(0);
        holder.routeName.setTranslationX(DimensionUtils.dpToPixelsInt(-8, holder.itemView.getContext()));
        holder.stopName.setVisibility(View.GONE);
        holder.routeNamePadding.setVisibility(View.GONE);
        // Each row holds one icon load at a time. The row's previous load is cancelled before a new
        // one starts, so other rows' loads stay subscribed.
        if (holder.disposable != null) iconLoads.remove(holder.disposable);
        // The icon comes from the placemark's cell info and is requested at 14dp.
        IconRepository iconLoader = IconRepository.of(placemark.getCellInfo().getTitleIcon());
        iconLoader.setSizeDp(14);
        iconLoader.enableVisibilityToggle();
        // loadIntoViews may return null, so only a non-null Disposable is added to iconLoads and
        // cancelled later.
        holder.disposable = iconLoader.loadIntoViews(holder.arrow);
        if (holder.disposable != null) iconLoads.add(holder.disposable);
        bindNextDeparture(holder, items);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // clear disposes every tracked load but keeps the container usable, unlike dispose, so
        // icons can still load if the adapter is attached again.
        iconLoads.clear();
    }

    /**
     * The text is colored with the service's foreground detail color. A SpannableString is set as
     * SPANNABLE so its spans stay editable. Only the bikeTitle, routeTime and route_branch views
     * get the bold font; others keep their typeface.
     */
    private void styleText(TextView textView, CharSequence text, NearbyService placemarks) {
        textView.setTextColor(placemarks.getForegroundDetailColor(textView.getContext()));
        if (text instanceof SpannableString) {
            textView.setText(text, TextView.BufferType.SPANNABLE);
        } else {
            textView.setText(text);
        }
        switch (textView.getId()) {
            case R.id.bikeTitle:
            case R.id.routeTime:
            case R.id.route_branch:
                textView.setTypeface(FontUtility.getBoldTypeface(textView.getContext()));
                break;
        }
    }

    /**
     * The right-hand column is shown only when the cell has at least one item. If the items carry
     * a right action, the bike title shows it in place of the minute badge; otherwise the badge
     * shows. The first item's value goes into the departure text and its unit into the badge. With
     * no items, both the badge holder and the bike title are hidden.
     */
    private void bindNextDeparture(ViewHolder holder, NearbyService placemark) {
        if (holder.placemark.getCellInfo().getItems().length > 0) {
            holder.routeDown.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(items.getRightAction())) {
                holder.bikeTitle.setVisibility(View.VISIBLE);
                holder.minuteHolder.setVisibility(View.GONE);
                DetailTextHelper.bind(holder.bikeTitle.getContext(), holder.bikeTitle, items.getRightAction(), placemark);
            } else {
                holder.minuteHolder.setVisibility(View.VISIBLE);
                holder.bikeTitle.setVisibility(View.GONE);
            }

            holder.noService.setVisibility(View.GONE);
            holder.nextDeparture.setVisibility(View.VISIBLE);
            holder.nextRealTime.setVisibility(View.VISIBLE);
            holder.nextRealTime.setColor(items.getForegroundDetailColor(holder.minutes.getContext()));
            if (holder.placemark.getCellInfo().getItems()[0] != null) {
                styleText(holder.nextDeparture, holder.placemark.getCellInfo().getItems()[0].getValue(), items);
                holder.minutes.setText(holder.placemark.getCellInfo().getItems()[0].getUnit());
            }
            // The badge is drawn with inverted colors: its rounded background, set in the
            // ViewHolder constructor, is tinted with the foreground color using SRC_ATOP, and its
            // text takes the background color.
            holder.minutes.getBackground().setColorFilter(items.getForegroundDetailColor(holder.minutes.getContext()), PorterDuff.Mode.SRC_ATOP);
            holder.minutes.setTextColor(items.getBackgroundColor(holder.minutes.getContext()));
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.minutes.getLayoutParams();
            layoutParams.topMargin = DimensionUtils.dpToPixelsInt(2, holder.itemView.getContext());
            holder.minutes.setLayoutParams(layoutParams);

            updateMinuteWidth(holder);
        } else {
            holder.minuteHolder.setVisibility(View.GONE);
            holder.bikeTitle.setVisibility(View.GONE);
        }
    }

    /**
     * The badge holder is 52dp wide for fewer than two cell items and 96dp otherwise. For example,
     * 1 item gives 52dp and 3 items give 96dp. The badge is visible in both cases.
     */
    private void updateMinuteWidth(ViewHolder holder) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.minuteHolder.getLayoutParams();
        if (holder.placemark.getCellInfo().getItems().length < 2) {
            holder.minutes.setVisibility(View.VISIBLE);
            params.width = DimensionUtils.dpToPixelsInt(52, holder.itemView.getContext());
        } else {
            params.width = DimensionUtils.dpToPixelsInt(96, holder.itemView.getContext());
            holder.minutes.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.getPlacemarks().size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id does not follow a placemark when setItems reorders the list.
        return position;
    }

    /**
     * Its views are filled in by ButterKnife's generated binding. The constructor gives the
     * minutes badge a rounded background with 2dp of horizontal padding, which bindNextDeparture
     * later tints.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.routeName)
        TextView routeName;
        @BindView(R.id.routeStopName)
        TextView stopName;
        @BindView(R.id.routeMinutes)
        TextView minutes;
        @BindView(R.id.routeTime)
        TextView nextDeparture;
        @BindView(R.id.noService)
        ImageView noService;

        @BindView(R.id.routeDirectionImg)
        ImageView arrow;
        @BindView(R.id.routeRealtimeSymbol)
        RealTimeSymbol nextRealTime;
        @BindView(R.id.routeItemMinuteInclude)
        View minuteHolder;
        @BindView(R.id.routeNamePadding)
        View routeNamePadding;
        @BindView(R.id.bikeTitle)
        TextView bikeTitle;
        @BindView(R.id.routeAlertDown)
        ImageView routeDown;

        MapLayerPlacemark placemark;
        /**
         * This is the row's current icon load. onBindViewHolder removes it from iconLoads before
         * starting the next one.
         */
        io.reactivex.disposables.Disposable disposable;


        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            int padding = DimensionUtils.dpToPixelsInt(2, view.getContext());
            minutes.setBackgroundResource(R.drawable.rounded_badge);
            minutes.setPadding(padding, 0, padding, 0);
        }
    }
}
