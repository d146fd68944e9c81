/*
 * Warms the resource caches for every layer of a Project before it is drawn, reporting progress
 * along the way. apply hands the same Project on unchanged. loadResources walks the background,
 * the address layer and the top-level list, and preloadLayer dispatches on layer type and recurses
 * into groups. A failed load only turns the boolean result false; apply discards that result, so
 * missing resources do not stop the pipeline.
 */
package app.convert;

import android.text.TextUtils;

import java.util.List;

import cn.quavatro.drawing.R;



import app.core.AppContext;
import app.progress.ProgressTask;
import app.drawing.project.Project;
import app.layer.Layer;
import app.layer.LayerGroup;
import app.design.layer.ImageElement;
import app.design.layer.QrCodeElement;
import app.design.layer.ShapeElement;
import app.design.layer.TextElement;
import app.style.SymbolEntry;
import app.registry.ComponentRegistry;
import app.cache.resource.impl.FontCache;
import app.cache.resource.impl.RawCache;
import app.cache.resource.impl.UriCache;

public class ResourcePreloadTask extends ProgressTask<Project, Project> {

    private boolean loadResources(Project project) {
        if (null == project) return true;
        this.setMessage(AppContext.getString(R.string.string_load_resource_begin));
        boolean result = true;
        // Results for the background and address layers do not affect the returned flag.
        preloadLayer(project.getBackground());
        preloadLayer(project.getAddress());
        List<Layer> list = project.getLayers();
        int i, n = list.size();
        for (i = 0; i < n; i++) {
            if (!preloadLayer(list.get(i))) result = false;
            // With 4 layers, progress goes 0, 25, 50, 75, and apply then sets 100. With no layers
            // the loop never runs, so there is no division by zero.
            setProgress(100 * i / n);
        }
        return result;
    }

    /**
     * Returns false if any load in this layer or its descendants returned null. Each type checks
     * its own resource key, and an empty key counts as success.
     */
    private boolean preloadLayer(Layer si) {
        if (null == si) return true;
        boolean result = true;
        if (si instanceof ImageElement) {
            ImageElement ie = (ImageElement) si;
            // An image with an empty uri returns before its shade is loaded as well.
            if (TextUtils.isEmpty(ie.getUri())) return result;
            final RawCache rawCache = ComponentRegistry.get(RawCache.class);
            // The outcome of loading the shade is not checked; only the uri load decides the
            // result.
            rawCache.load(ie.getShade());
            final UriCache uriCache = ComponentRegistry.get(UriCache.class);
            if (null == uriCache.load(ie.getUri())) {
                result = false;
            }
        } else if (si instanceof TextElement) {
            TextElement te = (TextElement) si;
            if (null != te.getFont()) {
                final SymbolEntry entry = te.getFont();
                // Only the font key is loaded; an entry with an empty key is skipped as success.
                if (TextUtils.isEmpty(entry.getKey())) return result;
                final FontCache cache = ComponentRegistry.get(FontCache.class);
                if (null == cache.load(entry.getKey())) {
                    result = false;
                }
            }
        } else if (si instanceof ShapeElement) {
            ShapeElement se = (ShapeElement) si;
            if (!TextUtils.isEmpty(se.getUri())) {
                final RawCache cache = ComponentRegistry.get(RawCache.class);
                if (null == cache.load(se.getUri())) {
                    result = false;
                }
            }
        } else if (si instanceof QrCodeElement) {
            QrCodeElement qe = (QrCodeElement) si;
            if (!TextUtils.isEmpty(qe.getLogo_uri())) {
                final UriCache cache = ComponentRegistry.get(UriCache.class);
                if (null == cache.load(qe.getLogo_uri())) {
                    result = false;
                }
            }
        } else if (si instanceof LayerGroup) {
            List<Layer> layers = ((LayerGroup) si).getLayers();
            // Every child is visited even after a failure, so all resources get loaded, and a
            // single failure makes the whole group report false.
            for (Layer layer : layers) {
                if (!preloadLayer(layer)) {
                    result = false;
                }
            }
        }
        return result;
    }

    @Override
    public Project apply(@io.reactivex.annotations.NonNull Project drawingBean) throws Exception {
        loadResources(drawingBean);
        setProgress(100);
        return drawingBean;
    }
}
