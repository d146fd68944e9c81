/*
 * Base for pipeline steps that replace local resource URIs in a drawing with those returned by
 * ImageCache, which is handed the Uploader chosen by the resource type. validateDrawing covers the
 * background, the address layer and each top-level layer, and validateLayer recurses into
 * LayerGroups. Objects are changed in place. The first resource that cannot be resolved stops the
 * walk with false, and any rewrites already made stay applied. The helper objects are created
 * lazily on first use.
 */
package app.poster.convert;

import app.device.util.ImageCompressor;
import app.upload.UploadHelper;
import app.upload.uploader.Uploader;
import app.drawing.project.Project;
import app.layer.Layer;
import app.layer.LayerGroup;
import app.design.layer.ImageElement;
import app.design.layer.ShapeElement;
import app.cache.files.ImageCache;

import io.reactivex.functions.Function;

import java.util.List;

public abstract class ResourceConverter<T> implements Function<T, T> {
    /**
     * Passed to UploadHelper.getUploader; the no-argument constructor sets it to "resource".
     */
    private final String resourceType;
    private Uploader resourceStore;
    private ImageCache resourceLoader;
    private ImageCompressor resourceCache;

    private boolean resolveImageLayer(ImageElement imageObject) {
        if (imageObject != null && imageObject.getUri() != null && imageObject.getUri().contains("://") && !imageObject.getUri().startsWith("http")) {
            String uri = getResourceLoader().cacheImage(getResourceStore(), imageObject.getUri(), getResourceCache());
            if (uri != null && !uri.isEmpty()) {
                imageObject.setUri(uri);
            } else {
                // A null or empty result means the resource could not be resolved, and returning
                // false makes the whole conversion fail.
                return false;
            }
        }
        // The shade URI follows the same scheme rule but goes through resolveImageUrl instead of
        // cacheImage.
        if (imageObject != null && imageObject.getShade() != null && imageObject.getShade().contains("://") && !imageObject.getShade().startsWith("http")) {
            String uri = getResourceLoader().resolveImageUrl(getResourceStore(), imageObject.getShade(), getResourceCache());
            if (uri != null && !uri.isEmpty()) {
                imageObject.setShade(uri);
            } else {
                return false;
            }
        }
        return true;
    }

    private boolean resolveLayerUri(ShapeElement shapeObject) {
        // Shape URIs are resolved with cacheSvg, which takes no compressor.
        if (shapeObject != null && shapeObject.getUri() != null && shapeObject.getUri().contains("://") && !shapeObject.getUri().startsWith("http")) {
            String uri = getResourceLoader().cacheSvg(getResourceStore(), shapeObject.getUri());
            if (uri != null && !uri.isEmpty()) {
                shapeObject.setUri(uri);
            } else {
                return false;
            }
        }
        return true;
    }

    private ImageCompressor getResourceCache() {
        if (resourceCache == null) {
            resourceCache = new ImageCompressor();
        }
        return resourceCache;
    }

    private ImageCache getResourceLoader() {
        if (resourceLoader == null) {
            resourceLoader = new ImageCache();
        }
        return resourceLoader;
    }

    private Uploader getResourceStore() {
        if (resourceStore == null) {
            resourceStore = UploadHelper.getUploader(resourceType);
        }
        return resourceStore;
    }

    /**
     * A null project fails. The background is resolved as an image directly, and a null address
     * layer passes. The layer list itself must not be null.
     */
    public boolean validateDrawing(Project drawing) {
        if (drawing == null) {
            return false;
        }
        if (!resolveImageLayer(drawing.getBackground())) {
            return false;
        }
        if (!validateLayer(drawing.getAddress())) {
            return false;
        }
        List<Layer> list = drawing.getLayers();
        for (int i = 0, len = list.size(); i < len; i++) {
            if (!validateLayer(list.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null layer counts as valid. A layer matching more than one instanceof check has each
     * matching rule applied in turn.
     */
    public boolean validateLayer(Layer layerObject) {
        if (layerObject != null) {
            if (layerObject instanceof ImageElement) {
                if (!resolveImageLayer((ImageElement) layerObject)) {
                    return false;
                }
            }
            if (layerObject instanceof ShapeElement) {
                if (!resolveLayerUri((ShapeElement) layerObject)) {
                    return false;
                }
            }
            if (layerObject instanceof LayerGroup) {
                List<Layer> layers = ((LayerGroup) layerObject).getLayers();
                for (int j = 0, ls = layers.size(); j < ls; j++) {
                    if (!validateLayer(layers.get(j))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }


    public ResourceConverter() {
        this.resourceType = "resource";
    }

    public ResourceConverter(String type) {
        this.resourceType = type;
    }
}
