/*
 * Item decoration that paints a shadow strip beneath the list's items, and under it a rectangle in
 * the level-1 background colour. Both start at a line derived from the scroll position. The
 * visible window frame is captured once in the constructor, and onDraw paints before delegating to
 * ItemSpacingDecoration.
 */
package com.calvalio.droid.go;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.recyclerview.widget.RecyclerView;

import app.profile.list.ItemSpacingDecoration;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.ui.TouchThroughRecyclerView;
import com.calvalio.droid.shared.util.DimensionUtils;

import androidx.core.content.ContextCompat;

class RidingModeShadowDecoration extends ItemSpacingDecoration {
    private Rect bounds;
    private Paint paint;
    private int shadowHeight;
    private Drawable shadowDrawable;

    public RidingModeShadowDecoration(Activity activity) {
        super(activity);
        bounds = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(bounds);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(activity, R.color.background_level_1));
        shadowDrawable = activity.getDrawable(R.drawable.shadow_top);
        shadowHeight = DimensionUtils.dpToPixelsInt(3, activity);
    }

    private int computeTop(RecyclerView parent) {
        int offset = Math.abs(parent.computeVerticalScrollOffset());
        // The result is the window bottom minus the scroll offset and the visible extent. For a
        // frame with top 0 and height 2000, an offset of 300 and an extent of 1500 give 200.
        return bounds.top + bounds.height() - (offset + parent.computeVerticalScrollExtent());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int top = computeTop(parent);
        if (parent instanceof TouchThroughRecyclerView) {
            TouchThroughRecyclerView touchThroughRecyclerView = (TouchThroughRecyclerView) parent;
            // Adds the list's background translation, so the drawn background moves with it.
            top += touchThroughRecyclerView.getBackgroundTranslationY();
        }

        shadowDrawable.setBounds(0, top - shadowHeight, c.getWidth(), top);
        shadowDrawable.draw(c);

        // The rectangle reaches far below the canvas, so the fill covers everything under the
        // line.
        c.drawRect(0, top, c.getWidth(), c.getHeight() * 10, paint);

        super.onDraw(c, parent, state);
    }
}
