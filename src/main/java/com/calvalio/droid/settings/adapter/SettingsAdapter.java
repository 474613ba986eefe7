/*
 * Shows settings as one flat RecyclerView list of section headers and setting rows, where an
 * expanded row has its child rows inserted right below it, one indent deeper. setSections flattens
 * the sections depth-first into the shared items list. Row taps come back from the view holders
 * through positionClicks to onPositionClicked, which inserts or removes the tapped row's
 * descendants in place and reports the exact range changed. insertIndex and removedCount are
 * scratch state shared by the recursive helpers and reset before each pass. Holders also push
 * theme, accent, location and item choices into subjects that callers read through the getters,
 * always on the main thread.
 */
package com.calvalio.droid.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.model.cpp.LocationSettingItem;
import com.calvalio.droid.shared.model.cpp.NotificationSettingItem;
import com.calvalio.droid.shared.model.cpp.Placemark;
import com.calvalio.droid.shared.model.cpp.SettingItem;
import com.calvalio.droid.shared.model.cpp.SettingSection;
import com.calvalio.droid.shared.ui.ColorViewHolder;
import com.calvalio.droid.shared.ui.SectionTitle;
import com.calvalio.droid.shared.util.DimensionUtils;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;

import androidx.core.content.ContextCompat;

public class SettingsAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * Fed with adapter positions by each SettingItemViewHolder; only the constructor subscribes to
     * it.
     */
    private final Subject<Integer> positionClicks = PublishSubject.create();
    private final Subject<SettingItem> itemClicks = PublishSubject.create();
    private final Subject<SettingItem> itemSelections = PublishSubject.create();
    private final Subject<Placemark> locationSelections = PublishSubject.create();
    private final Subject<SettingItem> themeSelections = PublishSubject.create();
    private final Subject<SettingItem> accentSelections = PublishSubject.create();
    /**
     * Mixes SettingSection headers, SettingItem rows and possibly null spacer entries;
     * getItemViewType and onBindViewHolder branch on each entry's runtime type.
     */
    private ArrayList items;
    /**
     * Where the next expanded row is inserted or removed; it only has meaning during one
     * setSections or onPositionClicked pass.
     */
    private int insertIndex = 0;
    private int removedCount = 0;

    public SettingsAdapter(Context context) {
        this.context = context;
        items = new ArrayList();
        // Drops any click arriving within 300 ms of an accepted one, so a double tap cannot expand
        // and then collapse the same row; accepted positions are handled on the main thread, where
        // the list is changed.
        positionClicks.throttleFirst(300, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(this::onPositionClicked);
    }

    /**
     * Inserts rows depth-first starting at insertIndex, storing each row's depth in item.position
     * and leaving insertIndex just past the last row; children of enabled rows follow their parent
     * recursively, so their children list must not be null. Example: insertIndex 1 with rows A
     * (enabled, children A1, A2) and B puts A at 1, A1 at 2, A2 at 3 and B at 4, ending with
     * insertIndex 5.
     */
    private void insertExpandedItems(ArrayList<SettingItem> itemsToAdd, int indentLevel) {
        for (SettingItem item : itemsToAdd) {
            item.position = indentLevel;
            items.add(insertIndex, item);
            insertIndex++;

            if (item.isEnabled()) {
                insertExpandedItems(item.children, indentLevel + 1);
            }
        }
    }

    /**
     * Toggles the tapped row: an enabled row collapses and loses every visible descendant, while a
     * disabled one expands. itemClicks is told first, before the list changes.
     */
    private void onPositionClicked(Integer integer) {
        SettingItem item = (SettingItem) items.get(integer);
        itemClicks.onNext(item);

        // Both branches start just below the tapped row and count from zero, so leftovers from an
        // earlier pass cannot skew the reported range.
        insertIndex = integer + 1;
        removedCount = 0;
        if (item.isEnabled()) {
            item.setEnabled(false);
            // Example: a row at 3 with two children, one of them expanded with one row of its own,
            // removes three rows at index 4, giving notifyItemRangeRemoved(4, 3).
            removeChildItems(item.children);
            notifyItemRangeRemoved(integer + 1, removedCount);
        } else {
            int itemSize = item.children.size();
            item.setEnabled(true);
            // Children go one level deeper than the tapped row, and the inserted count is how far
            // insertIndex moved: a row at 5 with two collapsed children moves it from 6 to 8 and
            // notifies (6, 2).
            insertExpandedItems(item.children, item.position + 1);
            notifyItemRangeInserted(integer + 1, insertIndex - (integer + 1));
        }
    }

    /**
     * Always removes at insertIndex, because each removal shifts the next visible descendant into
     * that slot. The recursion visits rows in the same depth-first order that insertExpandedItems
     * laid them out, so only the subtrees of expanded children are removed.
     */
    private void removeChildItems(ArrayList<SettingItem> itemsToRemove) {
        for (SettingItem i : itemsToRemove) {
            items.remove(insertIndex);
            removedCount += 1;

            if (i.isEnabled() && i.children.size() > 0) {
                removeChildItems(i.children);
            }
        }
    }

    public Observable<SettingItem> getAccentSelections() {
        return accentSelections.observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Each call builds a new chain, so the 300 ms throttle applies per subscriber; location
     * choices use 500 ms, while theme and accent choices are not throttled.
     */
    public Observable<SettingItem> getItemSelections() {
        return itemSelections.throttleFirst(300, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Placemark> getLocationSelections() {
        return locationSelections.throttleFirst(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<SettingItem> getThemeSelections() {
        return themeSelections.observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Setting rows use getIndent as their id, headers the hash of their title, null spacers -1 and
     * anything else its own hashCode; the same getIndent value is what findPositionOfItem searches
     * for.
     */
    @Override
    public long getItemId(int position) {
        Object item = items.get(position);
        if (item instanceof SettingItem) {
            return ((SettingItem) item).getIndent();
        } else if (item instanceof SettingSection) {
            return ((SettingSection) item).getTitle().hashCode();
        } else if (item == null) {
            return -1;
        }
        return item.hashCode();
    }

    /**
     * Each type number must match a case in onCreateViewHolder and onBindViewHolder. The
     * instanceof checks run before the cast, so any entry reaching the else branch must be a
     * SettingItem or the cast throws.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);

        if (item == null) {
            return 4; // ColorViewHolder
        } else if (item instanceof SettingSection) {
            return 0; // SectionTitleViewHolder
        } else if (item instanceof LocationSettingItem) {
            return 1; // LocationSettingViewHolder
        } else if (item instanceof NotificationSettingItem) {
            return 2; // NotificationSettingViewHolder
        } else {
            SettingItem.ItemType itemtype = ((SettingItem) item).itemType;
            if (itemtype == SettingItem.ItemType.ThemeOption) {
                return 5; // ThemeSettingViewHolder
            } else if (itemtype == SettingItem.ItemType.AccentPicker) {
                return 6; // AccentSettingViewHolder
            }

            // Every indent depth gets its own type, so holders are only recycled between rows of
            // the same depth: depth 0 is 7 and depth 2 is 9, and all of them fall to the default
            // case below.
            return 7 + ((SettingItem) item).position; // SettingItemViewHolder
        }
    }

    public Observable<SettingItem> getItemClicks() {
        return itemClicks.observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns the index of the first SettingItem whose getIndent equals itemId, or null when none
     * does, so callers must check the result before unboxing.
     */
    public Integer findPositionOfItem(int itemId) {
        for (Object item : items) {
            if (item instanceof SettingItem && itemId == ((SettingItem) item).getIndent()) {
                return items.indexOf(item);
            }
        }

        return null;
    }

    /**
     * Replaces the whole list. Each section header is appended and insertIndex is set just after
     * it, so its rows, with enabled ones already expanded, follow at depth 0. A section with null
     * items shows only its header.
     */
    public void setSections(ArrayList<SettingSection> sections) {
        items = new ArrayList();
        for (SettingSection section : sections) {
            items.add(section);
            insertIndex = items.size();
            if (section.getItems() != null) {
                insertExpandedItems(section.getItems(), 0);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Switches on the holder's view type, so each cast relies on getItemViewType having returned
     * the matching type for this position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = items.get(position);
        switch (holder.getItemViewType()) {
            case 0:
                ((SectionTitleViewHolder) holder).setTitle(((SettingSection) item).getTitle());
                break;
            case 1:
                ((LocationSettingViewHolder) holder).bind((LocationSettingItem) item);
                break;
            case 2:
                break;
            case 4:
                ((ColorViewHolder) holder).setHeightAndColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.background_level_1), 0);
                break;
            case 5:
                ((ThemeSettingViewHolder) holder).bind((SettingItem) item);
                break;
            case 6:
                ((AccentSettingViewHolder) holder).bind((SettingItem) item);
                break;
            default:
                ((SettingItemViewHolder) holder).bind((SettingItem) item);
                break;
        }
    }

    /**
     * Holders that report choices receive the matching subject directly; the default holder also
     * gets positionClicks, which is how row taps reach onPositionClicked.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                // Margins are 16 dp on both sides and 30 dp above, with none below, converted
                // using the adapter's own context.
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(DimensionUtils.dpToPixelsInt(16, context), DimensionUtils.dpToPixelsInt(30, context), DimensionUtils.dpToPixelsInt(16, context), 0);

                SectionTitle sectionTitle = new SectionTitle(parent.getContext());
                sectionTitle.setLayoutParams(layoutParams);

                return new SectionTitleViewHolder(sectionTitle);

            case 1:
                View locationView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_setting_location_item, parent, false);
                return new LocationSettingViewHolder(locationView, locationSelections);

            case 2:
                View notificationView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_notification_item, parent, false);
                return new NotificationSettingViewHolder(notificationView);

            case 4:
                FrameLayout frameLayout = new FrameLayout(parent.getContext());
                return new ColorViewHolder(frameLayout);

            case 5:
                View theme = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_setting_theme, parent, false);
                return new ThemeSettingViewHolder(theme, themeSelections);
            case 6:
                View accentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_setting_accent, parent, false);
                return new AccentSettingViewHolder(accentView, accentSelections);
            default:
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_setting_item, parent, false);
                return new SettingItemViewHolder(itemView, positionClicks, itemSelections);
        }
    }
}
