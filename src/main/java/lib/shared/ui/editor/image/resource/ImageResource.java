package lib.shared.ui.editor.image.resource;

import app.kit.ui.picker.resource.bean.PickedResource;

/**
 * A picked image (type 1) given by its uri.
 */
public class ImageResource extends PickedResource {

    public ImageResource(String uri) {
        super(0, 1, uri, uri, false, true);
    }

    public static ImageResource createImageResource(String uri) {
        return new ImageResource(uri);
    }
}
