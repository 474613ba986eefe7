/*
 * Turns SVG files on disk into transparent ARGB bitmaps sized for the screen density. Both decode
 * entry points parse the file, one of them after swapping two placeholder colours in the SVG text,
 * and pass the result to renderSvg. renderSvg asks computeSize for the output size, sets it as the
 * document size and draws into a new bitmap. Any failure makes the decoders return null.
 */
package com.calvalio.droid.shared.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.caverock.androidsvg.SVG;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class SvgRenderer {

    /**
     * With both requested values negative, the aspect ratio is kept and the image is scaled to
     * about density² × 7000 pixels: at density 2 a 100×50 view box (200×100 after getSvgSize)
     * scales by sqrt(28000/20000) ≈ 1.18 to 236×118. Both positive give exactly that size.
     * Otherwise the natural size is used, and a positive height rescales the width to match, so
     * 200×100 with {-1, 50} gives 100×50; a lone positive width is ignored.
     */
    private static float[] computeSize(SVG svgFile, DisplayMetrics metrics, int[] requestedSize) {
        float width;
        float height;
        if (requestedSize[0] < 0 && requestedSize[1] < 0) {
            double currentPixelArea = Math.pow(metrics.density, 2.0) * 7000.0D;
            float[] dimensions = getSvgSize(svgFile, metrics);
            double scaleProportion = Math.sqrt(currentPixelArea / (dimensions[0] * dimensions[1]));
            width = (float) Math.floor(dimensions[0] * scaleProportion);
            height = (float) Math.floor(dimensions[1] * scaleProportion);
        } else if (requestedSize[0] > 0 && requestedSize[1] > 0) {
            width = requestedSize[0];
            height = requestedSize[1];
        } else {
            float[] dimensions = getSvgSize(svgFile, metrics);
            width = dimensions[0];
            height = dimensions[1];
            if (requestedSize[1] > 0) {
                width = width * requestedSize[1] / height;
                height = requestedSize[1];
            }
        }
        return new float[]{width, height};
    }

    static Bitmap decodeSvgFile(String path, DisplayMetrics metrics, int[] requestedSize) {
        SVG svgFile;
        try {
            svgFile = SVG.getFromInputStream(new FileInputStream(path));
            return renderSvg(svgFile, metrics, requestedSize);
        } catch (Exception e) {
            new StringBuilder().append("Unable to locate image file: ").append(path);
            return null;
        }
    }

    static Bitmap decodeSvgFileWithColors(String path, DisplayMetrics metrics, int[] requestedSize, String color1, String color2) {
        SVG svgFile;

        try {
            String svgText = readStream(new FileInputStream(path));
            // "#010101" is matched case-sensitively and "#fefefe" case-insensitively; each is
            // replaced only when its new colour is non-empty, and the edited text is parsed
            // instead of the file.
            if (!TextUtils.isEmpty(color1)) {
                svgText = svgText.replaceAll("#010101", color1);
            }
            if (!TextUtils.isEmpty(color2)) {
                svgText = svgText.replaceAll("(?i)#fefefe", color2);
            }
            svgFile = SVG.getFromString(svgText);
            return renderSvg(svgFile, metrics, requestedSize);
        } catch (Exception e) {
            new StringBuilder().append("Unable to locate image file: ").append(path);
            return null;
        }
    }

    /**
     * The getDocumentViewBox() bounds are multiplied by density. The getDocumentWidth()/
     * getDocumentHeight() fallback is not.
     */
    private static float[] getSvgSize(SVG svgFile, DisplayMetrics metrics) {
        float width;
        float height;
        RectF bounds = svgFile.getDocumentViewBox();
        if (bounds != null) {
            width = (bounds.right - bounds.left) * metrics.density;
            height = (bounds.bottom - bounds.top) * metrics.density;
        } else {
            width = svgFile.getDocumentWidth();
            height = svgFile.getDocumentHeight();
            // Giving the document a view box makes the later width and height settings scale the
            // drawing to the output size.
            svgFile.setDocumentViewBox(0.0F, 0.0F, width, height);
        }
        return new float[]{width, height};
    }

    private static String readStream(FileInputStream svgFileStream) throws IOException {
        StringBuilder text = new StringBuilder();
        // Lines are rejoined with '\n', so the text matches the file apart from its line-ending
        // style.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(svgFileStream, "UTF-8"))) {

            String line = reader.readLine();
            while (line != null) {
                text.append(line);
                text.append('\n');
                line = reader.readLine();
            }
        }
        return text.toString();
    }


    private static Bitmap renderSvg(SVG svgFile, DisplayMetrics metrics, int[] requestedSize) {
        float[] outputSize = computeSize(svgFile, metrics, requestedSize);
        svgFile.setDocumentWidth(outputSize[0]);
        svgFile.setDocumentHeight(outputSize[1]);
        // The int cast truncates any fraction, and eraseColor(0) makes the background fully
        // transparent.
        Bitmap outputBitmap = Bitmap.createBitmap((int) Math.abs(outputSize[0]), (int) Math.abs(outputSize[1]), Bitmap.Config.ARGB_8888);
        outputBitmap.eraseColor(0);
        Canvas canvas = new Canvas(outputBitmap);
        canvas.setDensity(metrics.densityDpi);
        svgFile.setRenderDPI(metrics.densityDpi);
        svgFile.renderToCanvas(canvas);
        canvas.save();
        return outputBitmap;
    }
}
