/*
 * Draws a vertical dashed or dotted line for a walking leg, at a fixed x taken from margin
 * dimensions and spanning the full height of its bounds. The constructor sets the color and dash
 * pattern from the view model. setBounds rebuilds the path, so it must run before draw.
 */
package app.drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.model.cpp.riding.WalkLegViewModel;
import com.calvalio.droid.shared.util.DimensionUtils;

public class WalkLegDrawable extends Drawable {

    private int startX;
    private int topInset;
    private Paint paint;
    private Path path;


    public WalkLegDrawable(Context context, WalkLegViewModel walkItem) {
        startX = context.getResources().getDimensionPixelOffset(R.dimen.trip_details_left_margin);
        // The x position does not depend on the left edge of the bounds.
        startX -= context.getResources().getDimensionPixelOffset(R.dimen.five_o_padding);
        topInset = DimensionUtils.dpToPixelsInt(0, context);

        int strokeWidth = context.getResources().getDimensionPixelOffset(R.dimen.stroke_width);
        int dashEnd = context.getResources().getDimensionPixelSize(R.dimen.dash_separation);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(walkItem.getLegIllustrationColor().get(context));
        // Dashed legs draw dashes; other legs draw round dots (zero-length dashes with round caps)
        if (walkItem.getLegIllustrationType() == WalkLegViewModel.LegIllustrationType.DASHED) {
            // Each dash is dashEnd long with a gap twice that. Round caps add half a stroke at
            // each end, so with dashEnd 4 and a 3 px stroke the visible gap is 5 px.
            paint.setPathEffect(new DashPathEffect(new float[]{
                    dashEnd,
                    dashEnd * 2
            }, 0));
        } else {
            // Dots repeat every 2 * dashEnd, and each dot is as wide as the stroke.
            paint.setPathEffect(new DashPathEffect(new float[]{
                    0,
                    dashEnd * 2
            }, 0));
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);

        // Raises the start of the path by topInset above the top of the bounds.
        top -= topInset;

        path = new Path();
        path.moveTo(startX, top);
        path.lineTo(startX, bottom);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
