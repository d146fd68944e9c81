/*
 * QR code layer holding the encoded text, a foreground color, an error-correction level, an effect
 * name with its strength, and an optional logo URI and size, each under a short Gson key. The
 * layer stays square: setting the width also sets the height, getH reports the width, and the
 * constructor locks scaling.
 */
package app.design.layer;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

import app.layer.Layer;

public class QrCodeElement extends Layer {

    private static final long serialVersionUID = 7989293537639538494L;

    /**
     * ARGB foreground, opaque black by default.
     */
    @SerializedName("c")
    private int color = Color.BLACK;

    /**
     * Error-correction level; it defaults to "q", and getLevel returns "q" in place of a null or
     * empty value.
     */
    @SerializedName("ecl")
    private String level = "q";

    @SerializedName("efv")
    private int effects_val = 60;

    @SerializedName("ef")
    private String effects;

    @SerializedName("lsize")
    private int logo_size = 25;

    @SerializedName("luri")
    private String logo_uri;

    @SerializedName("v")
    private String val;

    @Override
    public void setW(float w) {
        // Both stored dimensions are written, so the stored height always matches the width.
        super.setW(w);
        super.setH(w);
    }

    @Override
    public float getH() {
        // Any height set on its own is ignored when read; the width is the side length.
        return super.getW();
    }

    public QrCodeElement() {
        super("qrcode");
        // Locks the scale so resizing keeps the square shape.
        setLockScale(true);
    }

    @Override
    public String getContentValue() {

        return getVal();
    }

    @Override
    public void setContentValue(String val) {
        setVal(val);
    }

    public int getEffects_val() {
        return effects_val;
    }

    public void setEffects_val(int effects_val) {
        this.effects_val = effects_val;
    }

    public String getEffects() {
        return effects;
    }

    public void setEffects(String effects) {
        this.effects = effects;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }


    public String getLevel() {
        // Gson can put null here if the JSON holds it, so this fallback matters after loading.
        if (level == null || level.isEmpty()) {
            return "q";
        }
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public int getLogo_size() {
        return logo_size;
    }

    public void setLogo_size(int logo_size) {
        this.logo_size = logo_size;
    }

    public String getLogo_uri() {
        return logo_uri;
    }

    public void setLogo_uri(String logo_uri) {
        this.logo_uri = logo_uri;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }
}
