/*
 * Gives BitmapLayer's behaviour, unchanged, to BackgroundElement models.
 */
package app.layer2;

import androidx.annotation.NonNull;

import app.design.layer.BackgroundElement;

public class PlainBitmapLayer extends BitmapLayer<BackgroundElement> {

    public PlainBitmapLayer(@NonNull BackgroundElement layer) {
        super(layer);
    }

}
