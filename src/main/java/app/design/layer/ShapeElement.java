/*
 * Shape layer that points at a shape source URI and keeps per-index color overrides as strings in
 * a map keyed by the decimal index. The create factory fits the shape to a fraction of the page's
 * shorter side and centers it, and an aspect below 0.001 counts as square. Colors go in as integer
 * text or as any string. When read, the value is parsed as an integer first, then with
 * Color.parseColor, and gives 0 when both fail.
 */
package app.design.layer;

import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

import app.layer.Layer;

public class ShapeElement extends Layer {

    @SerializedName("u")
    private String uri;

    @SerializedName("scs")
    private HashMap<String, String> colors;

    public static ShapeElement create(float pw, float ph, String uri, float aspect, float ratio) {
        ShapeElement ele = new ShapeElement();
        ele.setUri(uri);

        // Example: pw=800, ph=600, ratio=0.5, aspect=0.5 gives sw=300, h=300, w=150, x=325, y=150.
        float sw = Math.min(pw, ph) * ratio;
        aspect = aspect < 0.001f ? 1f : aspect;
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

    public ShapeElement() {
        super("shape");
    }

    @Override
    public boolean isValid() {
        // Only a non-blank URI counts; unlike ImageElement, a background color does not make it
        // valid.
        return uri != null && uri.trim().length() > 0;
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
        this.uri = uri;
    }

    /**
     * "-65536" parses as an integer, while "#FF0000" fails that and goes to parseColor. A missing,
     * empty or unparsable entry gives 0, so use containsIndexColor to tell an unset index from a 0
     * color.
     */
    public int getIndexColor(int index) {
        String str = colors == null ? null : colors.get("" + index);
        if (TextUtils.isEmpty(str)) {
            return 0;
        } else {
            try {
                return Integer.parseInt(str);
            } catch (Exception e) {
                try {
                    return Color.parseColor(str);
                } catch (Exception x) {
                }
            }
        }
        return 0;
    }

    public void setIndexColor(int index, int color) {
        // Stores the decimal text of the ARGB int, which getIndexColor reads back through
        // Integer.parseInt.
        setIndexColor(index, color + "");
    }

    public void setIndexColor(int index, String val) {
        getColors().put(index + "", val);
    }

    public HashMap<String, String> getColors() {
        // Created on demand so setIndexColor never meets null; containsIndexColor reads the field
        // directly and creates nothing.
        if (colors == null) {
            colors = new HashMap<>();
        }
        return colors;
    }

    public void setColors(HashMap<String, String> colors) {
        this.colors = colors;
    }

    public boolean containsIndexColor(int index) {
        return colors != null && colors.containsKey(index + "");
    }
}
