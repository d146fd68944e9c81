/*
 * Offscreen surface contract: createCanvas, draw into it, finishRecording, then draw to replay.
 */
package app.text.element.target;

import android.graphics.Canvas;

public interface RenderTarget {
    void release();

    boolean isAllocated();

    Canvas createCanvas(int w, int h);

    void finishRecording();

    void draw(Canvas canvas);
}
