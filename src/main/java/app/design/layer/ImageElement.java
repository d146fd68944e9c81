/*
 * Image layer that holds a source URI, a shade string, a crop rectangle, four corner radii and a
 * list of color tints, each under a short Gson key. The static create factory sizes a new layer to
 * a fraction of the page's shorter side at a given aspect ratio and centers it on the page. The
 * copy constructor gives the copy its own rounding array and passes crop and filters through clone
 * and ImageUtils.deepCopy. Changing the URI clears the crop, so set the URI before the crop, as
 * create does.
 */
package app.design.layer;

import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import app.image3.ImageUtils;
import app.layer.Layer;
import app.style.ColorTint;
import app.style.CropRect;

public class ImageElement extends Layer {

    @SerializedName("u")
    private String uri;

    @SerializedName("is")
    private String shade;

    @SerializedName("ic")
    private CropRect crop;

    @SerializedName("rd")
    private float[] rounding;

    @SerializedName("fis")
    private ArrayList<ColorTint> filters;

    /**
     * Example: pw=1080, ph=1920, ratio=0.5, aspect=2 gives sw=540, w=540, h=270,
     * x=(1080-540)/2=270, y=(1920-270)/2=825.
     */
    public static ImageElement create(float pw, float ph, String uri, float aspect, CropRect crop, float ratio) {
        ImageElement ele = new ImageElement();
        ele.setUri(uri);
        ele.setCrop(crop);

        float sw = Math.min(pw, ph) * ratio;
        // An aspect below 0.001 counts as unknown: it is taken from the valid crop as width over
        // height, or else set to 1 for a square.
        aspect = aspect < 0.001f ? (crop != null && crop.isValid() ? ((crop.right - crop.left) / (crop.bottom - crop.top)) : 1f) : aspect;
        // The longer side gets sw, so the box never exceeds ratio times the shorter page side.
        if (aspect > 1) {
            ele.setW(sw);
            ele.setH(sw / aspect);
        } else {
            ele.setH(sw);
            ele.setW(sw * aspect);
        }
        ele.setX((pw - ele.getW()) / 2f);
        ele.setY((ph - ele.getH()) / 2f);
        return ele;
    }

    public ImageElement() {
        this("image");
    }

    public ImageElement(String type) {
        super(type);
    }

    public ImageElement(ImageElement source) {
        this("image", source);
    }

    public ImageElement(String type, ImageElement source) {
        super(type, source);
        if (source != null) {
            uri = source.uri;
            shade = source.shade;
            crop = source.crop == null ? null : source.crop.clone();
            rounding = source.rounding == null ? null : source.rounding.clone();
            filters = source.filters == null ? null : ImageUtils.deepCopy(source.filters);
        }
    }

    @Override
    public boolean isValid() {
        // Counts as drawable if it has a URI with non-blank text, a background color other than
        // transparent, or a shader.
        return (uri != null && uri.trim().length() > 0) || getBackground() != Color.TRANSPARENT || getShader() != null;
    }

    @Override
    public void scale(float sx, float sy) {
        super.scale(sx, sy);

        // All four radii use sx only, so under a non-uniform scale they follow the horizontal
        // factor.
        if (rounding != null) {
            rounding[0] *= sx;
            rounding[1] *= sx;
            rounding[2] *= sx;
            rounding[3] *= sx;
        }
    }

    public String getUri() {
        return uri;
    }

    @Override
    public String getContentValue() {
        return getUri();
    }

    @Override
    public void setContentValue(String val) {
        setUri(val);
    }

    public void setUri(String uri) {
        // TextUtils.equals accepts nulls; setting the same URI again keeps the crop, and only a
        // real change clears it.
        if (!TextUtils.equals(uri, this.uri)) {
            this.uri = uri;
            this.crop = null;// 更换素材时crop为空
        }
    }

    public String getShade() {
        return shade;
    }

    public void setShade(String shade) {
        this.shade = shade;
    }


    public CropRect getCrop() {
        return crop;
    }

    public void setCrop(CropRect crop) {
        this.crop = crop;
    }

    /**
     * A missing array or one of the wrong length becomes four zeros; the live array is returned,
     * so writing into it changes the layer.
     */
    public float[] getRounding() {
        if (rounding == null || rounding.length != 4) {
            rounding = new float[]{0, 0, 0, 0};
        }
        return rounding;
    }

    public boolean isRoundingValid() {
        if (rounding == null) {
            rounding = new float[]{0, 0, 0, 0};
        }
        // True only when all four corners are positive; a single zero corner makes it false.
        return rounding[0] > 0 && rounding[1] > 0 && rounding[2] > 0 && rounding[3] > 0;
    }

    public void setRounding(float tl, float tr, float br, float bl) {
        if (rounding == null || rounding.length != 4) {
            rounding = new float[]{0, 0, 0, 0};
        }
        // Corners run tl, tr, br, bl, and each is held within 0 and the room that its neighbour on
        // the same edge and the one on the same side leave. tl uses the raw tr; the later corners
        // use values already clamped.
        float w = getContentW();
        float h = getContentH();
        // Example: w=100, h=60, input (50,70,0,20): tl=min(50,30,40)=30, tr=min(70,70,60)=60,
        // br=0, bl=min(20,100,30)=20.
        tl = Math.max(0, Math.min(tl, Math.min(w - tr, h - bl)));
        rounding[0] = tl;
        tr = Math.max(0, Math.min(tr, Math.min(w - tl, h - br)));
        rounding[1] = tr;
        br = Math.max(0, Math.min(br, Math.min(w - bl, h - tr)));
        rounding[2] = br;
        rounding[3] = Math.max(0, Math.min(bl, Math.min(w - br, h - tl)));
    }

    public boolean isFiltesValid() {
        // False for both null and empty lists.
        return filters != null && filters.size() > 0;
    }

    public ArrayList<ColorTint> getFilters() {
        return filters;
    }

    public void setFilters(ArrayList<ColorTint> filters) {
        this.filters = filters;
    }
}
