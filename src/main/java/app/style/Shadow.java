/*
 * Holds a drop-shadow offset, blur radius and ARGB color under short Gson keys. Setters and
 * getters use whole numbers, but the fields are floats that scale multiplies directly, so
 * fractions survive repeated scaling until they are read.
 */
package app.style;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Shadow implements Serializable {

    private static final long serialVersionUID = -9164127875662539337L;

    @SerializedName("r")
    private float radius;

    @SerializedName("x")
    private float x;

    @SerializedName("y")
    private float y;

    @SerializedName("c")
    private int color;

    public Shadow() {
    }

    public int getColor() {
        return color;
    }

    /**
     * Truncates toward zero. For example, a radius scaled from 3 by 0.9 is 2.7 and reads back as
     * 2.
     */
    public int getRadius() {
        return (int) radius;
    }

    public int getX() {
        return (int) x;
    }

    public int getY() {
        return (int) y;
    }

    /**
     * Requires both a nonzero color and a positive radius. Offsets alone don't make a shadow
     * valid.
     */
    public boolean isValid() {
       return color != 0 && radius > 0;
    }

    public void scale(float scale) {
        this.x *= scale;
        this.y *= scale;
        this.radius *= scale;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public Shadow(int x, int y, int radius, int color) {
        this.radius = radius;
        this.x = x;
        this.y = y;
        this.color = color;
    }
}
