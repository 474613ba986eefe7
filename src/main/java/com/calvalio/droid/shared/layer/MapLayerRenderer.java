/*
 * Replays a pre-recorded drawing program onto a Canvas. An array of opcodes is walked in order,
 * and each opcode takes its operands from two cursors, one into a float array and one into an int
 * array. The opcodes set stroke and fill paint state, clip, save and restore, build a shared Path,
 * and then stroke or fill it. Every coordinate and width is multiplied by the pixel size given to
 * replay, and the read cursors only advance and are not rewound between calls.
 */
package com.calvalio.droid.shared.layer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;

public class MapLayerRenderer {
    private Paint fillPaint;
    private float lastX;
    private float lastY;
    /**
     * Opcode stream; operands are stored in floatArgs and intArgs in exactly the order the opcodes
     * consume them.
     */
    private int[] commands;
    private float[] floatArgs;
    private int[] intArgs;
    private Paint strokePaint;
    private Path path = new Path();
    private int intIndex;
    private int floatIndex = 0;
    private RectF rect = new RectF();

    public MapLayerRenderer(int[] commands, float[] floatArgs, int[] intArgs) {
        this.commands = commands;
        this.floatArgs = floatArgs;
        this.intArgs = intArgs;

        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        this.strokePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Angles arrive in radians and are converted to degrees. The end angle minus the start angle
     * is handed to Path.arcTo as the sweep angle. Everything is scaled by ratio; for example, ratio 2 with x 10
     * and radius 3 gives a rect from 14 to 26.
     */
    private void arcTo(int ratio, float x, float y, float radius, float startAngle, float endAngle) {
        x *= ratio;
        y *= ratio;
        radius *= ratio;
        this.rect.set(x - radius, y - radius, x + radius, y + radius);
        this.path.arcTo(this.rect, (float) Math.toDegrees(startAngle), (float) Math.toDegrees(endAngle - startAngle));
    }

    private void closePath() {
        this.path.close();
    }

    /**
     * Drawing resets the path, so each fill or stroke consumes only the path built since the
     * previous one; filling and stroking the same shape needs the path emitted twice.
     */
    private void fillPath(Canvas canvas) {
        canvas.drawPath(this.path, this.fillPaint);
        this.path.reset();
    }

    private void fillRect(Canvas canvas, int ratio, float left, float top, float right, float bottom) {
        canvas.drawRect(left * ratio, top * ratio, right * ratio, bottom * ratio, this.fillPaint);
    }

    private int readColor() {
        // The four ints are read as alpha, red, green and blue because Java evaluates arguments
        // left to right; 255, 0, 0, 255 gives opaque blue.
        return Color.argb(readInt(), readInt(), readInt(), readInt());
    }

    private void lineTo(int ratio, float x, float y) {
        this.path.lineTo(x * ratio, y * ratio);
    }

    private void moveTo(int ratio, float x, float y) {
        this.path.moveTo(x * ratio, y * ratio);
    }

    private int readInt() {
        return this.intArgs[this.intIndex++];
    }

    private float readFloat() {
        return this.floatArgs[this.floatIndex++];
    }

    private void clipRect(Canvas canvas, int ratio, float l, float t, float r, float b) {
        canvas.clipRect(l * ratio, t * ratio, r * ratio, b * ratio);
    }

    private void setFillColor(int color) {
        this.fillPaint.setColor(color);
    }

    private enum LineCap {
        LINE_CAP_ROUND(Cap.ROUND),
        LINE_CAP_BUTT(Cap.BUTT),
        LINE_CAP_SQUARE(Cap.SQUARE);

        private Cap cap;

        LineCap(Cap cap) {
            this.cap = cap;
        }

        public Cap getCap() {
            return cap;
        }
    }

    private void setStrokeCap(int strokeCap) {
        // The int indexes LineCap in declared order: 0 round, 1 butt, 2 square; any other value
        // throws ArrayIndexOutOfBoundsException.
        this.strokePaint.setStrokeCap(LineCap.values()[strokeCap].getCap());
    }

    private void setStrokeColor(int color) {
        this.strokePaint.setColor(color);
    }

    private void setDashPattern(float phase, float[] intervals) {
        // An empty interval list clears the dash on both paints; otherwise the same dash effect
        // applies to strokes and fills.
        if (intervals.length <= 0) {
            this.strokePaint.setPathEffect(null);
            this.fillPaint.setPathEffect(null);
            return;
        }
        PathEffect pathEffect = new DashPathEffect(intervals, phase);
        this.strokePaint.setPathEffect(pathEffect);
        this.fillPaint.setPathEffect(pathEffect);
    }

    private enum LineJoin {
        LINE_JOIN_ROUND(Join.ROUND),
        LINE_JOIN_BEVEL(Join.BEVEL),
        LINE_JOIN_MITER(Join.MITER);

        private Join join;

        LineJoin(Join join) {
            this.join = join;
        }

        public Join getJoin() {
            return this.join;
        }
    }

    private void setStrokeJoin(int strokeJoin) {
        // The int indexes LineJoin in declared order: 0 round, 1 bevel, 2 miter.
        this.strokePaint.setStrokeJoin(LineJoin.values()[strokeJoin].getJoin());
    }

    private void setStrokeWidth(int ratio, float strokeWidth) {
        this.strokePaint.setStrokeWidth(strokeWidth * ratio);
    }

    private void strokePath(Canvas canvas) {
        canvas.drawPath(this.path, this.strokePaint);
        this.path.reset();
    }

    /**
     * pixelSize scales coordinates, widths and clip bounds, but not dash intervals. Unknown
     * opcodes are skipped and read no operands.
     */
    public void replay(int pixelSize, Canvas canvas) {
        for (int command : commands) {
            switch (command) {
                case 0:
                    setStrokeCap(readInt());
                    break;
                case 1:
                    setStrokeJoin(readInt());
                    break;
                case 2:
                    setStrokeColor(readColor());
                    break;
                case 3:
                    setStrokeWidth(pixelSize, readFloat());
                    break;
                case 4:
                    setFillColor(readColor());
                    break;
                case 5:
                    // The clip stays in force until a restore (opcode 7) pops the state saved by a
                    // matching save (opcode 6).
                    clipRect(canvas, pixelSize, readFloat(), readFloat(), readFloat(), readFloat());
                    break;
                case 6:
                    save(canvas);
                    break;
                case 7:
                    restore(canvas);
                    break;
                case 8:
                    // Operands: an int count, then the phase, then that many interval floats;
                    // count 2, phase 0 and intervals 4, 2 give dashes of 4 on and 2 off.
                    int numPathInterval = readInt();
                    float phase = readFloat();
                    float[] intervals = new float[numPathInterval];
                    for (int i = 0; i < intervals.length; i++) {
                        intervals[i] = readFloat();
                    }
                    setDashPattern(phase, intervals);
                    break;
                case 32:
                    // The unscaled start point is kept so that a later line back to the same point
                    // can be detected.
                    this.lastX = readFloat();
                    this.lastY = readFloat();
                    moveTo(pixelSize, this.lastX, this.lastY);
                    break;
                case 33:
                    float x = readFloat();
                    float y = readFloat();
                    // Only the last moveTo point is compared, since lineTo does not update lastX
                    // and lastY; a match is nudged, so y 100 becomes 100.001, while a y of 0 stays
                    // unchanged.
                    if (x == this.lastX && y == this.lastY) {
                        y *= 1.00001f;
                    }
                    lineTo(pixelSize, x, y);
                    break;
                case 34:
                    // Operands in order: centre x, centre y, radius, start angle, end angle.
                    arcTo(pixelSize, readFloat(), readFloat(), readFloat(), readFloat(), readFloat());
                    break;
                case 37:
                    closePath();
                    break;
                case 38:
                    strokePath(canvas);
                    break;
                case 39:
                    fillPath(canvas);
                    break;
                case 40:
                    fillRect(canvas, pixelSize, readFloat(), readFloat(), readFloat(), readFloat());
                    break;
                default:
                    break;
            }
        }
    }

    public boolean isEmpty() {
        // True for a null or zero-length opcode array; any other program counts as non-empty even
        // if it draws nothing.
        return this.commands == null || this.commands.length == 0;
    }

    public void restore(Canvas canvas) {
        canvas.restore();
    }

    public void save(Canvas canvas) {
        canvas.save();
    }
}
