/*
 * Picasso transformation that centre-crops a bitmap to a square and redraws it as a circle. It can
 * add a coloured ring when a border width and colour are given.
 */
package com.calvalio.droid.shared.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;
import com.calvalio.CAL.R;

import java.lang.ref.WeakReference;

import androidx.core.content.ContextCompat;

public class CircleTransformation implements Transformation {
    /**
     * The Context is held weakly so the transformation does not keep it from being collected;
     * without it, white is used.
     */
    private WeakReference<Context> contextRef;
    private int borderWidth;
    private int borderColor;

    public CircleTransformation(Context context) {
        this(context, 0, 0);
    }

    public CircleTransformation(Context context, int borderWidth, int borderColor) {
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
        contextRef = new WeakReference<>(context);
    }

    @Override
    public Bitmap transform(Bitmap source) {
        // The crop is centred: a 200x100 source gives size 100, x 50 and y 0.
        int size = Math.min(source.getWidth(), source.getHeight());

        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
        // Picasso expects the source to be recycled when a different bitmap is returned. A
        // same-size crop can return the source itself, which must not be recycled here.
        if (squaredBitmap != source) {
            source.recycle();
        }

        Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        float radius = size / 2f;
        // The ring is drawn only when both the width and the colour are non-zero. A full-size
        // circle is filled first, then the image is drawn inset by borderWidth: with size 100 and
        // border 4, the ring radius is 50 and the image radius is 46.
        if (borderWidth > 0 && borderColor != 0) {
            paint.setColor(borderColor);
            canvas.drawCircle(radius, radius, radius, paint);
        }
        BitmapShader shader = new BitmapShader(squaredBitmap,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        Context context = contextRef.get();
        paint.setColor(context != null
                ? ContextCompat.getColor(context, R.color.white) : Color.WHITE);
        canvas.drawCircle(radius, radius, radius - borderWidth, paint);
        squaredBitmap.recycle();
        return bitmap;
    }

    @Override
    public String key() {
        // The key includes the border settings so Picasso caches each border variant separately.
        return "circle(" + borderWidth + "," + borderColor + ")";
    }
}
