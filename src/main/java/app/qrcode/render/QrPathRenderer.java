/*
 * Draws the set modules of a QR byte matrix as one filled path of square cells, selecting
 * finder-pattern and data modules through the FLAG bits. draw adjusts sizes that the matrix width
 * does not divide, then delegates to buildPath; roundness is only stored here and is read by the
 * smooth subclass.
 */
package app.qrcode.render;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.annotation.NonNull;

import com.google.zxing.qrcode.encoder.ByteMatrix;

public class QrPathRenderer {

    public static final int FLAG_FINDER = 0b01;
    public static final int FLAG_DATA = 0b10;

    private int roundness;

    public void draw(Canvas canvas, Paint paint, ByteMatrix matrix, float dimension, int flags) {
        if (matrix == null || canvas == null || paint == null)
            return;

        Matrix m = null;
        final int size = (int) dimension;
        // E.g. dimension 100 with a 21-module width: d = 16, so the path is built at 116 and
        // scaled by 100/116 ≈ 0.862 back to 100.
        final int d = size % matrix.getWidth();
        if (d != 0) {
            // build the path at an enlarged size and scale it back to the requested one
            m = new Matrix();
            final float padded = d + size;
            final float scale = dimension / padded;
            m.setScale(scale, scale);
            dimension = padded;
        }


        Path path = buildPath(matrix, dimension, flags);
        if (m != null)
            path.transform(m);

        canvas.drawPath(path, paint);
    }

    public Path buildPath(@NonNull ByteMatrix byteMatrix, float dimension, int flags) {
        final int matrixWidth = byteMatrix.getWidth();
        final int matrixWidth2 = byteMatrix.getHeight();
        // Square cells sized by the smaller axis, so a non-square matrix still fits inside
        // dimension.
        final float blockSize = Math.min((float) dimension / matrixWidth, (float) dimension / matrixWidth2);

        Path path = new Path();

        for (int y = 0; y < matrixWidth2; y++) {
            for (int x = 0; x < matrixWidth; x++) {
                // Only the value 1 counts as a set module; any other value leaves the cell empty.
                if (byteMatrix.get(x, y) == 1) {
                    final boolean finderPixel = isFinderRegion(x, y, matrixWidth, matrixWidth2);
                    if ((finderPixel && (flags & FLAG_FINDER) != 0) ||
                            (!finderPixel && (flags & FLAG_DATA) != 0)) {
                        final float l = x * blockSize;
                        final float t = y * blockSize;
                        final float r = l + blockSize;
                        final float b = t + blockSize;

                        path.addRect(l, t, r, b, Path.Direction.CW);
                    }
                }
            }
        }

        return path;
    }

    public QrPathRenderer setRoundness(int roundness) {
        this.roundness = roundness;
        return this;
    }

    public int getRoundness() {
        return roundness;
    }

    public boolean isFinderRegion(int x, int y, int matrixWidth, int matrixHeight) {
        // True inside the three 7x7 corner squares; e.g. width 21 puts x 14 to 20 with y 0 to 6 in
        // the top-right one, since 21 - 14 = 7.
        return ((x < 7 && y < 7) || (matrixWidth - x <= 7 && y < 7) || (x < 7 && matrixHeight - y <= 7));
    }


}
