/*
 * Records drawing commands into a Picture instead of pixels: createCanvas begins recording,
 * reusing one Picture until release drops it, finishRecording ends the recording, and draw replays
 * the commands onto any canvas.
 */
package app.text.element.target.impl;

import android.graphics.Canvas;
import android.graphics.Picture;

import app.text.element.target.RenderTarget;

public class PictureRenderTarget implements RenderTarget {
    private Picture picture;

    @Override
    public void release() {
        picture = null;
    }

    @Override
    public boolean isAllocated() {
        return picture != null;
    }

    @Override
    public Canvas createCanvas(int w, int h) {
        if (picture == null)
            picture = new Picture();

        return picture.beginRecording(w, h);
    }

    @Override
    public void finishRecording() {
        if (picture != null)
            picture.endRecording();
    }

    @Override
    public void draw(Canvas canvas) {
        if (picture != null)
            canvas.drawPicture(picture);
    }
}
