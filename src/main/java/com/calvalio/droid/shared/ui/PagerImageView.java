/*
 * Shows a page indicator. The view's only image is a PageIndicatorDrawable built at construction,
 * and each setter passes its pages or current page, with the active and inactive colours, straight
 * to that drawable. setAlpha also fades the drawable so it follows the view's alpha.
 */
package com.calvalio.droid.shared.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.model.cpp.RouteDetailsPage;
import com.calvalio.droid.shared.model.cpp.RouteDirection;
import com.calvalio.droid.shared.model.cpp.ServiceAlertsPage;
import com.calvalio.droid.shared.model.cpp.schedule.SchedulePage;

import app.drawables.PageIndicatorDrawable;


public class PagerImageView extends AppCompatImageView {
    private PageIndicatorDrawable drawable;

    public PagerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDrawable(context, attrs);
    }

    private void initDrawable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            // Reads the pageIndicator styleable; the dot size defaults to the page_dot_normal
            // dimension and inset defaults to false.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.pageIndicator);
            // index 0: dot size, index 1: inset flag
            float size = a.getDimension(0, context.getResources().getDimension(R.dimen.page_dot_normal));
            boolean inset = a.getBoolean(1, false);
            drawable = new PageIndicatorDrawable(context, inset, size);
            // Recycled after reading so the TypedArray can be reused.
            a.recycle();
        } else {
            // Without attributes the drawable is built with its own defaults.
            drawable = new PageIndicatorDrawable(context);
        }
        setImageDrawable(drawable);
    }

    public void setCurrentPage(int page, int activeColor, int inactiveColor) {
        drawable.setPageState(page, activeColor, inactiveColor);
    }

    public void setRouteDetailPages(RouteDetailsPage[] pages, int activeColor, int inactiveColor) {
        drawable.setRoutePages(pages, activeColor, inactiveColor);
    }

    public void setRouteDirections(RouteDirection[] directions, int activeColor, int inactiveColor) {
        drawable.setRouteDirections(directions, activeColor, inactiveColor);
    }

    public void setServiceAlertPages(ServiceAlertsPage[] pages, int activeColor, int inactiveColor) {
        drawable.setServiceAlerts(pages, activeColor, inactiveColor);
    }

    public void setSchedulePages(SchedulePage[] pages, int activeColor, int inactiveColor) {
        drawable.setSchedulePages(pages, activeColor, inactiveColor);
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        // drawable is null until initDrawable runs after the super constructor, so an early
        // setAlpha affects only the view. An alpha of 0.5 gives floor(127.5) = 127 of 255.
        if (drawable != null)
            drawable.setAlpha((int) Math.floor(255 * alpha));
    }
}
