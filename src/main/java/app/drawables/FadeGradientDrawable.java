/*
 * Fills the lower part of the canvas with a diagonal linear gradient, running from the map
 * background color to transparent across a 170 dp band anchored to the canvas bottom.
 */
package app.drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.calvalio.CAL.R;
import com.calvalio.droid.shared.util.DimensionUtils;
import androidx.core.content.ContextCompat;

public class FadeGradientDrawable extends Drawable {

    private int topColor;
    private int bottomColor;
    private int gradientHeight;

    private Paint paint = new Paint(Paint.DITHER_FLAG);

    public FadeGradientDrawable(Context context) {

        topColor = ContextCompat.getColor(context, R.color.map_background);
        bottomColor = ContextCompat.getColor(context, R.color.transparent);
        gradientHeight = DimensionUtils.dpToPixelsInt(170, context);

    }

    @Override
    public void draw(Canvas canvas) {

        // Because height + translation equals gradientHeight, each y below works out to fraction *
        // gradientHeight - translation, measured inside the band from -translation to the canvas
        // bottom. A 400 px canvas with a 340 px band gives translation -60 and gradient points at
        // y 376.2 and 155.2.
        final int translation = gradientHeight - canvas.getHeight();

        float pointOneX = 0.27f;
        float pointOneY = 0.93f;
        float pointTwoX = 0.38f;
        float pointTwoY = 0.28f;

        // CLAMP keeps topColor beyond the lower point and bottomColor beyond the upper one. The
        // shader is rebuilt on each draw because it depends on the canvas size.
        LinearGradient gradient = new LinearGradient(
                pointOneX * canvas.getWidth(),
                pointOneY * (canvas.getHeight() + translation) - translation,
                pointTwoX * canvas.getWidth(),
                pointTwoY * (canvas.getHeight() + translation) - translation,
                topColor,
                bottomColor,
                Shader.TileMode.CLAMP);
        paint.setShader(gradient);

        canvas.drawRect(0, -translation, canvas.getWidth(), canvas.getHeight(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
