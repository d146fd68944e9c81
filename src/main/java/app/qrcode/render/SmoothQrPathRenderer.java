/*
 * Draws a QR matrix with rounded modules: each set cell becomes a rectangle whose free outer
 * corners are arcs, and each empty cell gains small concave fillets where two set neighbours meet,
 * so joined modules blend into smooth shapes. All pieces go into one path drawn once at the end,
 * and cells outside the matrix count as unset.
 */
package app.qrcode.render;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.google.zxing.qrcode.encoder.ByteMatrix;

public class SmoothQrPathRenderer extends QrPathRenderer {

    @Override
    public void draw(Canvas canvas, Paint paint, ByteMatrix byteMatrix1, float dimension, int flags) {
        final int matrixWidth = byteMatrix1.getWidth();
        final int matrixWidth2 = byteMatrix1.getHeight();
        final float blockSize = Math.min((float) dimension / matrixWidth, (float) dimension / matrixWidth2);
        Path path = new Path();

        // Corner radius as a share of half a cell: roundness 100 gives rD = blockSize / 2, a full
        // half-circle end, and 0 gives square corners; e.g. roundness 40 with 10 px cells gives 2
        // px.
        float rD = getRoundness() / 2.f * blockSize / 100;

        for (int y = 0; y < matrixWidth2; y++) {
            for (int x = 0; x < matrixWidth; x++) {
                int xT = x - 1;
                int xB = x + 1;
                int yT = y - 1;
                int yB = y + 1;
                final float l = x * blockSize;
                final float t = y * blockSize;
                final float r = l + blockSize;
                final float b = t + blockSize;
                // Orthogonal neighbours: off1 is left, off5 above, off7 right and off3 below; the
                // bounds checks make edge cells see unset neighbours.
                final boolean off1 = xT >= 0 && byteMatrix1.get(xT, y) == 1;
                final boolean off5 = yT >= 0 && byteMatrix1.get(x, yT) == 1;
                final boolean off7 = xB < matrixWidth && byteMatrix1.get(xB, y) == 1;
                final boolean off3 = yB < matrixWidth2 && byteMatrix1.get(x, yB) == 1;

                if (byteMatrix1.get(x, y) == 1) {
                    // set module: round each corner that touches no set neighbour
                    boolean tl1 = !off1 && !off5 && (xT < 0 || yT < 0 || byteMatrix1.get(xT, yT) != 1);
                    boolean tl2 = !off5 && !off7 && (xB >= matrixWidth || yT < 0 || byteMatrix1.get(xB, yT) != 1);
                    boolean tl3 = !off7 && !off3 && (xB >= matrixWidth || yB >= matrixWidth2 || byteMatrix1.get(xB, yB) != 1);
                    boolean tl4 = !off1 && !off3 && (xT < 0 || yB >= matrixWidth2 || byteMatrix1.get(xT, yB) != 1);
                    Path pIns = new Path();
                    // The outline runs clockwise from the top-left, each corner either a 90-degree
                    // arc or a sharp vertex.
                    if (tl1) {
                        pIns.moveTo(l, t + rD);
                        pIns.arcTo(new RectF(l, t, l + rD * 2, t + rD * 2), -180, 90, false);
                    }
                    else
                        pIns.moveTo(l, t);

                    if (tl2) {
                        pIns.lineTo(r - rD, t);
                        pIns.arcTo(new RectF(r - rD * 2, t, r, t + rD * 2), -90, 90, false);
                    }
                    else
                        pIns.lineTo(r, t);

                    if (tl3) {
                        pIns.lineTo(r, b - rD);
                        pIns.arcTo(new RectF(r - rD * 2, b - rD * 2, r, b), 0, 90, false);
                    }
                    else
                    pIns.lineTo(r, b);

                    if (tl4) {
                        pIns.lineTo(l + rD, b);
                        pIns.arcTo(new RectF(l, b - rD * 2, l + rD * 2, b), 90, 90, false);
                    }
                    else
                        pIns.lineTo(l, b);

                    pIns.close();

                    path.addPath(pIns);
                } else {
                    // empty module: fill the inner corner between two set neighbours

                    if (off5 && off1) {
                        // Fillet shape: the cell's rD-sized corner square minus a quarter circle,
                        // bridging the left and upper neighbours.
                        Path p2 = new Path();
                        p2.moveTo(l, t + rD);
                        p2.lineTo(l, t);
                        p2.lineTo(l + rD, t);
                        p2.arcTo(new RectF(l, t, l + 2 * rD, t + 2 * rD), -90, -90, false);
                        p2.close();

                        path.addPath(p2);
                    }
                    // The other three corners repeat this for the above-right, right-below and
                    // below-left pairs.
                    if (off5 && off7) {
                        Path p2 = new Path();

                        p2.moveTo(r - rD, t);
                        p2.lineTo(r, t);
                        p2.lineTo(r, t + rD);
                        p2.arcTo(new RectF(r - 2 * rD, t, r, t + 2 * rD), 0, -90, false);
                        p2.close();

                        path.addPath(p2);
                    }
                    if (off7 && off3) {
                        Path p2 = new Path();

                        p2.moveTo(r, b - rD);
                        p2.lineTo(r, b);
                        p2.lineTo(r - rD, b);
                        p2.arcTo(new RectF(r - 2 * rD, b - 2 * rD, r, b), 90, -90, false);
                        p2.close();

                        path.addPath(p2);
                    }
                    if (off3 && off1) {
                        Path p2 = new Path();

                        p2.moveTo(l + rD, b);
                        p2.lineTo(l, b);
                        p2.lineTo(l, b - rD);
                        p2.arcTo(new RectF(l, b - 2 * rD, l + 2 * rD, b), 180, -90, false);
                        p2.close();

                        path.addPath(p2);
                    }
                }
            }
        }

        // One drawPath call covers every module and fillet.
        canvas.drawPath(path, paint);
    }
}
