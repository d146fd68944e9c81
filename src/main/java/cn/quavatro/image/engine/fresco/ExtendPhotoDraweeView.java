package cn.quavatro.image.engine.fresco;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;

import g.d.h.b.a.d;
import g.d.h.b.a.f_2;
import g.d.h.d.c;
import g.d.h.g.a;
import g.d.l.l.h_2;

import me.relex.photodraweeview.PhotoDraweeView;

/**
 * Photo view whose zoom matrix stays off while an image loads and is turned on only once a
 * callback reports the loaded image.
 */
public class ExtendPhotoDraweeView extends PhotoDraweeView {

    public ExtendPhotoDraweeView(Context context, a hierarchy) {
        super(context, hierarchy);
    }

    public ExtendPhotoDraweeView(Context context) {
        super(context);
    }

    public ExtendPhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendPhotoDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPhotoGifUri(Uri uri){
        // Off before the new load starts, so a failed load leaves the view with the matrix
        // disabled.
        setEnableDraweeMatrix(false);
        f_2 controller = d.j().d(null).b(uri).I(true).e(getController());
        setController(controller.L(new c<h_2>() {
            @Override
            public void b(String id, Throwable throwable) {
                super.b(id, throwable);
                // Both callbacks that carry a Throwable keep the matrix disabled.
                setEnableDraweeMatrix(false);
            }

            @Override
            public void g(String id, Throwable throwable) {
                super.g(id, throwable);
                setEnableDraweeMatrix(false);
            }

            @Override
            public void f(String id, h_2 imageInfo, Animatable animatable) {
                super.f(id, imageInfo, animatable);
                setEnableDraweeMatrix(true);
                // imageInfo can be null here; the matrix is still enabled, but the size is passed
                // on only when info is present.
                if(imageInfo != null){
                    ExtendPhotoDraweeView.this.c(imageInfo.getWidth(), imageInfo.getHeight());
                }
            }

            @Override
            public void a(String id, h_2 imageInfo) {
                super.a(id, imageInfo);
                setEnableDraweeMatrix(true);
                if(imageInfo != null){
                    ExtendPhotoDraweeView.this.c(imageInfo.getWidth(), imageInfo.getHeight());
                }
            }
        }).a());
    }
}
