/*
 * Horizontal row of rideshare category tabs kept in step with a WrappingViewPager. setCategories
 * stores the categories and pager, listens for page selection and loads each category's icon at 20
 * dp into a cache shared by all instances. When every load has called back, whether it succeeded
 * or not, one tab is inflated per category and tagged with its index, and the stored selection is
 * applied. Tapping a tab moves the pager, and each page change updates which tab is selected and
 * how tabs are tinted. setCategories must run before clicks or setSelectedView, since both read
 * the pager and categories.
 */
package com.calvalio.droid.service_picker;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.model.cpp.RideshareCategory;
import com.calvalio.droid.shared.ui.WrappingViewPager;
import com.calvalio.droid.shared.util.IconRepository;
import com.calvalio.droid.shared.util.SmartStringFormatter;

import io.reactivex.ObservableSource;
import io.reactivex.subjects.SingleSubject;

import java.util.HashMap;
import java.util.List;

import io.reactivex.Observable;

import androidx.core.content.ContextCompat;

public class ServicePickerTableLayout extends LinearLayout {
    /**
     * Keyed by category image and static, so icons loaded by one instance are reused by others;
     * nothing in this class removes entries.
     */
    private static HashMap<String, Bitmap> iconCache = new HashMap<>();
    private RideshareCategory[] categories;
    private WrappingViewPager viewPager;
    /**
     * Tab to mark as selected; starts at 0, follows the pager's selected page and is reapplied
     * after tabs are rebuilt.
     */
    private int selectedIndex = 0;

    public ServicePickerTableLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setHorizontal();
    }

    private void addCategoryViews() {
        // Clearing first keeps a rebuild from appending a second set of tabs.
        removeAllViews();
        for (int i = 0; i < categories.length; i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.rideshare_table_layout, this, false);
            // The Integer index tag is how setSelectedView finds each tab through findViewWithTag.
            view.setTag(i);
            // Copied into an effectively final local so the click lambda can capture it.
            int index = i;
            view.setOnClickListener(v -> onCategoryClicked(index, v));
            ImageView imageView = view.findViewById(R.id.rideshare_icon);
            RideshareCategory category = categories[i];
            // Reads the icon from the cache; a category whose load failed gets a null bitmap and
            // shows no image.
            imageView.setImageBitmap(iconCache.get(category.getImage()));
            // The accessibility string and hint are joined with a space before formatting them as
            // the content description.
            imageView.setContentDescription(SmartStringFormatter.getContentDescription(category.getAccessibilityString() + " " + category.getAccessibilityHint(), getContext()));
            this.addView(view);
        }
    }

    private void setHorizontal() {
        setOrientation(HORIZONTAL);
    }

    private void onCategoryClicked(int index, View view) {
        // Only moves the pager; the tab highlight changes through the page-change listener
        // registered in setCategories.
        viewPager.setCurrentItem(index);
    }

    private static void cacheIcon(RideshareCategory category, SingleSubject<Bitmap> subject, boolean successful, List<Bitmap> bitmaps) {
        // Only the first bitmap is used. A failure or an empty list caches nothing and ends the
        // subject with an error.
        Bitmap bitmap = (successful && !bitmaps.isEmpty()) ? bitmaps.get(0) : null;

        if (bitmap != null) {
            // The bitmap is cached before onSuccess so it is already present if this completion
            // ends the stream and triggers refreshCategories.
            iconCache.put(category.getImage(), bitmap);
            subject.onSuccess(bitmap);
        } else {
            // loadIcon turns this error into an empty stream, so one failed icon neither stops the
            // other loads nor blocks the tab rebuild.
            subject.onError(new IllegalStateException("Icon not loaded"));
        }
    }

    private ObservableSource<Bitmap> loadIcon(RideshareCategory category) {
        SingleSubject<Bitmap> subject = SingleSubject.create();

        IconRepository loader = IconRepository.of(category.getImage());
        // Icons are requested at 20 dp.
        loader.setSizeDp(20);
        loader.loadBitmaps(getContext(), (successful, bitmaps) -> cacheIcon(category, subject, successful, bitmaps));

        // Converting an error into an empty completion lets flatMap still reach its overall
        // completion.
        return subject.toObservable().onErrorResumeNext(Observable.<Bitmap>empty());
    }

    private void refreshCategories() {
        addCategoryViews();
        // Reapplies selectedIndex to the freshly inflated tabs so the highlight survives the
        // rebuild.
        setSelectedView(selectedIndex);
    }

    public void tintIcon(View view, int tint) {
        ImageView imageView = view.findViewById(R.id.rideshare_icon);
        // A single colour filter tints the whole icon.
        imageView.setColorFilter(tint);
    }

    public void setCategories(RideshareCategory[] categories, WrappingViewPager viewPager) {
        this.viewPager = viewPager;
        this.categories = categories;

        // setOnPageChangeListener replaces any single listener set earlier on this pager rather
        // than adding another one.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The position is stored so a later tab rebuild restores the same selection.
                selectedIndex = position;
                setSelectedView(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        setGravity(Gravity.TOP);

        // flatMap merges all icon loads, so doOnComplete runs once after the last one ends, and no
        // tabs exist before then. An empty array completes immediately and builds an empty row.
        Observable.fromArray(categories)
                .flatMap(this::loadIcon)
                .doOnComplete(this::refreshCategories)
                .subscribe();
    }


    public void setSelectedView(int index) {
        View selectedView = findViewWithTag(index);

        // This returns early when no tab carries the tag yet, for example before the icons finish
        // loading. It also returns early when the tab is already selected, so it is not retinted.
        if (selectedView == null || selectedView.isSelected()) {
            return;
        }

        // Every other tab is deselected and tinted with the faded text colour. For example, with
        // three tabs and index 1, tabs 0 and 2 fade.
        for (int i = 0; i < categories.length; i++) {
            if (i != index) {
                View view = findViewWithTag(i);
                if (view != null) {
                    view.setSelected(false);
                    tintIcon(view, ContextCompat.getColor(getContext(), R.color.faded_text));
                }
            }
        }

        RideshareCategory category = categories[index];
        selectedView.setSelected(true);
        // The selected tab is tinted with its own category colour, resolved against the tab's
        // context.
        tintIcon(selectedView, category.getColor().get(selectedView.getContext()));
    }

}
