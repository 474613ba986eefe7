/*
 * Draws a centered row of page markers for a pager: each page is a plain dot or, when its favorite
 * type has an icon, a small tinted icon. The selected page is drawn at the drawable alpha and the
 * others at 76. The set*Pages and setRouteDirections methods turn model arrays into favoriteTypes
 * and then call setPageState, which stores the count, selection and tint and requests a redraw;
 * draw reads that state. Optional edge lines extend from the row toward both sides.
 */
package app.drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.model.cpp.Placemark;
import com.calvalio.droid.shared.model.cpp.RouteDetailsPage;
import com.calvalio.droid.shared.model.cpp.RouteDirection;
import com.calvalio.droid.shared.model.cpp.ServiceAlertsPage;
import com.calvalio.droid.shared.model.cpp.schedule.SchedulePage;
import com.calvalio.droid.shared.util.DimensionUtils;
import androidx.appcompat.content.res.AppCompatResources;

public class PageIndicatorDrawable extends StateListDrawable {

    private int pageCount;
    private Placemark.FavoriteType[] favoriteTypes;
    private Context context;
    private float dotSize;
    private Paint dotPaint;
    private float dotRadius;
    private int selectedIndex;
    private boolean showEdgeLines;
    private int tintColor;


    public PageIndicatorDrawable(Context context) {
        this.context = context;
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        dotSize = context.getResources().getDimension(R.dimen.page_dot_normal);
        dotRadius = dotSize / 2;
    }

    /**
     * Delegates to the one-argument constructor, then replaces its resource-based dot size and
     * radius with the given size.
     */
    public PageIndicatorDrawable(Context context, boolean showEdgeLines, float dotSize) {
        this(context);
        this.context = context;
        this.showEdgeLines = showEdgeLines;
        this.dotSize = dotSize;
        dotRadius = dotSize / 2;
    }

    public void setPageState(int pageCount, int selectedIndex, int tintColor) {
        this.pageCount = pageCount;
        // An index past the end falls back to the first page, so 5 of 3 becomes 0; a negative
        // index passes through and selects no page.
        this.selectedIndex = selectedIndex >= pageCount ? 0 : selectedIndex;
        dotPaint.setColor(tintColor);
        this.tintColor = tintColor;
        super.invalidateSelf();
    }


    public void setRoutePages(RouteDetailsPage[] pages, int selectedIndex, int tintColor) {
        favoriteTypes = new Placemark.FavoriteType[pages.length];
        for (int i = 0; i < pages.length; i++) {
            favoriteTypes[i] = pages[i].getFavoriteType();
        }
        setPageState(favoriteTypes.length, selectedIndex, tintColor);
    }

    public void setRouteDirections(RouteDirection[] directions, int selectedIndex, int tintColor) {
        favoriteTypes = new Placemark.FavoriteType[directions.length];
        for (int i = 0; i < directions.length; i++) {
            favoriteTypes[i] = directions[i].favoriteTypeInt;
        }
        setPageState(favoriteTypes.length, selectedIndex, tintColor);
    }

    public void setServiceAlerts(ServiceAlertsPage[] pages, int selectedIndex, int tintColor) {
        favoriteTypes = new Placemark.FavoriteType[pages.length];
        for (int i = 0; i < pages.length; i++) {
            favoriteTypes[i] = pages[i].getFavoriteType();
        }
        setPageState(favoriteTypes.length, selectedIndex, tintColor);
    }

    @Override
    public void draw(Canvas canvas) {
        float q = 3.0f;
        // The row width assumes dots separated by 1.5 dot sizes (3 radii). It is computed from
        // pageCount before pageCount is reset from favoriteTypes below.
        float dotWidth = pageCount * dotSize + (pageCount - 1) * q * dotRadius;
        float startX = (canvas.getWidth() - dotWidth) / 2;
        // Vertically centers a dot of dotSize in the canvas, which works out to half the canvas
        // height.
        float centerY = (canvas.getHeight() - dotSize) / 2 + dotRadius;
        float indent = startX;
        pageCount = favoriteTypes != null ? favoriteTypes.length : pageCount;
        for (int i = 0; i < pageCount; i++) {

            // Pages with an icon draw the icon, the others a plain dot
            if (favoriteTypes != null && context != null && favoriteTypes[i].getIconId() != 0) {
                // mutate gives this icon its own state, so the tint and alpha set here do not
                // carry over to other users of the same resource drawable.
                Drawable icon = AppCompatResources.getDrawable(context, favoriteTypes[i].getIconId()).mutate();
                icon.setBounds(0, 0, DimensionUtils.dpToPixelsInt(10, context), DimensionUtils.dpToPixelsInt(10, context));
                icon.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
                // 76 is about 30% of full alpha and dims unselected pages; the selected page uses
                // the alpha stored by setAlpha.
                icon.setAlpha(i == selectedIndex ? getAlpha() : 76);
                canvas.save();
                canvas.translate(indent, 0);
                icon.draw(canvas);
                canvas.restore();
                // Icons are placed with their top at y 0, and the cursor advances by the 10 dp
                // icon width plus 1.5 dot sizes.
                indent += DimensionUtils.dpToPixelsInt(10, context) + dotSize + dotRadius;
            } else {
                // Moves the cursor to the dot center, then past the dot and a one-dot gap, so dots
                // sit two dot sizes apart from center to center.
                indent += dotRadius;
                dotPaint.setAlpha(i == selectedIndex ? getAlpha() : 76);
                canvas.drawCircle(indent, centerY, dotRadius, dotPaint);
                indent += dotSize + dotSize;
            }
        }

        if (showEdgeLines) {
            dotPaint.setAlpha(76);
            // Edge lines use the dim alpha and the paint's default hairline width. The left line
            // runs from 12 dp to 12 dp short of the row start, shifted by a radius. The right line
            // runs from just after the last marker to the width minus the right route padding.
            float lineAmount = DimensionUtils.dpToPixelsInt(12, context);

            float leftEnd = startX - DimensionUtils.dpToPixelsInt(12, context) + dotRadius;
            canvas.drawLine(lineAmount, centerY, leftEnd, centerY, dotPaint);
            float rightStart = indent + DimensionUtils.dpToPixelsInt(12, context) - dotSize - dotRadius;
            canvas.drawLine(rightStart, centerY, canvas.getWidth() - context.getResources().getDimensionPixelSize(R.dimen.route_padding_right), centerY, dotPaint);
        }

    }

    public void setSchedulePages(SchedulePage[] pages, int selectedIndex, int tintColor) {
        favoriteTypes = new Placemark.FavoriteType[pages.length];
        for (int i = 0; i < pages.length; i++) {
            favoriteTypes[i] = pages[i].getPageIndicatorType();
        }
        setPageState(favoriteTypes.length, selectedIndex, tintColor);
    }

    @Override
    public void setAlpha(int alpha) {
        // super stores the alpha that getAlpha returns to draw for the selected page; dotPaint
        // gets the same value.
        super.setAlpha(alpha);
        dotPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        dotPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
