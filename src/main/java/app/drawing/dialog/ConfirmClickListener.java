/*
 * Dialog click handler that removes a layer from its parent, holding the layer only through a weak
 * reference so the open dialog does not keep it alive.
 */
package app.drawing.dialog;

import android.content.DialogInterface;

import com.fenlazo.R;

import java.lang.ref.WeakReference;

import app.layer2.Layer;

public class ConfirmClickListener implements DialogInterface.OnClickListener {

    private final WeakReference<Layer> targetRef;

    public ConfirmClickListener(Layer target) {
        this.targetRef = new WeakReference<>(target);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Layer target = this.targetRef.get();
        // Removal needs both a live layer and a which value equal to R.id.submit.
        if (target != null && which == R.id.submit) {
            target.removeFromParent();
        }
        // The reference is cleared after every click, so later clicks do nothing.
        this.targetRef.clear();
    }
}
