/*
 * Stores one radius per corner as floats, serialized under the short keys tl, tr, bl and br. Radii
 * are set all at once through the single-radius constructor or setContentRadius, or per corner
 * through setContentRadii and the individual setters, and isValid reports whether any corner is
 * rounded.
 */
package app.style;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CornerRadii implements Serializable {

    private static final long serialVersionUID = -3965302826028878701L;

    @SerializedName("tl")
    private float topLeft;

    @SerializedName("tr")
    private float topRight;

    @SerializedName("bl")
    private float bottomLeft;

    @SerializedName("br")
    private float bottomRight;

    public CornerRadii() {
    }

    public CornerRadii(float radius) {
        setContentRadius(radius);
    }

    public float getBottomLeft() {
        return bottomLeft;
    }

    public float getBottomRight() {
        return bottomRight;
    }

    public float getTopLeft() {
        return topLeft;
    }

    public float getTopRight() {
        return topRight;
    }

    /**
     * True when at least one corner is above zero. For example, (0, 0, 0, 3) is valid, while all
     * zeros or all negatives are not.
     */
    public boolean isValid() {
        return getBottomLeft() > 0 ||
                getBottomRight() > 0 ||
                getTopLeft() > 0 ||
                getTopRight() > 0;
    }

    public void setBottomLeft(float bottomLeft) {
        this.bottomLeft = bottomLeft;
    }

    public void setBottomRight(float bottomRight) {
        this.bottomRight = bottomRight;
    }

    /**
     * Arguments run clockwise from top-left (top-left, top-right, bottom-right, bottom-left),
     * which differs from the field order. Returns this so calls can be chained.
     */
    public CornerRadii setContentRadii(float radius, float topRightRadius, float bottomRightRadius, float bottomLeftRadius) {
        topLeft = radius;
        topRight = topRightRadius;
        bottomLeft = bottomLeftRadius;
        bottomRight = bottomRightRadius;
        return this;
    }

    public CornerRadii setContentRadius(float radius) {
        bottomRight = bottomLeft = topRight = topLeft = radius;
        return this;
    }

    public void setTopLeft(float topLeft) {
        this.topLeft = topLeft;
    }

    public void setTopRight(float topRight) {
        this.topRight = topRight;
    }
}
