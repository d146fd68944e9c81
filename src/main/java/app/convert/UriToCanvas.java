/*
 * Builds a Project whose size matches the image at a content uri, with that image set as a
 * full-size background element. It reads only the image header, closing the stream in every case.
 */
package app.convert;

import android.graphics.BitmapFactory;
import android.net.Uri;


import io.reactivex.functions.Function;

import java.io.InputStream;

import app.core.AppContext;
import app.drawing.project.Project;
import app.design.layer.BackgroundElement;

public class UriToCanvas implements Function<String, Project> {

    @Override
    public Project apply(@io.reactivex.annotations.NonNull String uri) throws Exception {
        if (null == uri || uri.isEmpty()) {
            throw new Exception("Uri is empty");
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels, so even
        // large images are cheap to measure.
        options.inJustDecodeBounds = true;
        InputStream input = AppContext.getContext().getContentResolver().openInputStream(Uri.parse(uri));
        try {
            BitmapFactory.decodeStream(input, null, options);
        } catch (Exception e) {
            throw e;
        } finally {
            if (null != input) {
                try {
                    input.close();
                } catch (Exception ignored) {
                }
            }
        }
        final Project bean = new Project();
        bean.setWidth(options.outWidth);
        bean.setHeight(options.outHeight);
        // The background takes the same dimensions as the project, so the image covers the whole
        // canvas.
        final BackgroundElement back = new BackgroundElement(options.outWidth, options.outHeight);
        back.setUri(uri);
        bean.setBackground(back);
        return bean;
    }
}
