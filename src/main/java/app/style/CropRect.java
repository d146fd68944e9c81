/*
 * Holds a crop window plus rotation that Gson stores under the short keys l, t, r, b and ro. The
 * float reset sets only the four edges, while the CropRect reset and clone also carry the rotation
 * across.
 */
package app.style;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A crop window over an image, edges as fractions (0..1) of the source size, plus a rotation in degrees.
 */
public class CropRect implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    @SerializedName("l")
    public float left;

    @SerializedName("t")
    public float top;

    @SerializedName("r")
    public float right;

    @SerializedName("b")
    public float bottom;

    @SerializedName("ro")
    public float rotation;

    public CropRect() {
    }

    /**
     * Rotation stays 0 here; only the five-argument constructor sets it.
     */
    public CropRect(float left, float top, float right, float bottom) {
        reset(left, top, right, bottom);
    }

    public CropRect(float left, float top, float right, float bottom, float rotation) {
        this(left, top, right, bottom);
        this.rotation = rotation;
    }

    public void reset(float left, float top, float right, float bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void reset(CropRect rect) {
        reset(rect.left, rect.top, rect.right, rect.bottom);
        rotation = rect.rotation;
    }

    /**
     * A box with no width or height fails, for example left 0.3 and right 0.3, while edges at
     * exactly 0 or 1 pass.
     */
    public boolean isValid() {
        return left >= 0 && left < right && right <= 1 && top >= 0 && top < bottom && bottom <= 1;
    }

    @Override
    public CropRect clone() {
        return new CropRect(left, top, right, bottom, rotation);
    }
}
