/*
 * Receives the text from an edit dialog and adds it as a text layer to a drawing view held through
 * a weak reference. The element is sized from the layer controller, uses 26sp text and is inserted
 * at index -1. The reference is then cleared, so each callback adds at most one layer.
 */
package app.drawing.insert;

import android.text.TextUtils;

import cn.quavatro.drawing.DrawingView;

import com.fenlazo.module.drawing.dialog.impl.EditTextBottomDilaogFragment;

import app.design.layer.TextElement;
import app.file.DeviceUtils;
import app.layer2.LayerUtils;

import java.lang.ref.WeakReference;

public class TextLayerCallback implements EditTextBottomDilaogFragment.ResultCallback {

    private final WeakReference<DrawingView> viewRef;

    public TextLayerCallback(DrawingView view) {
        this.viewRef = view == null ? null : new WeakReference<>(view);
    }

    @Override
    public void onResult(String content) {
        DrawingView view = null;
        if (this.viewRef != null) {
            view = this.viewRef.get();
        }
        // Empty or null text, or a view that has already been collected, adds nothing.
        if(!TextUtils.isEmpty(content) && view != null) {
            TextElement element = TextElement.create(view.getLayerController().getWidth(),view.getLayerController().getHeight(), DeviceUtils.spToPx(26),content);
            view.getLayerController().insertLayers(-1, LayerUtils.createController(element));
        }
        // The reference is cleared even when nothing was inserted, so any later call finds no
        // view.
        if(viewRef != null) {
            viewRef.clear();
        }
    }
}
