/*
 * Pairs a color key with an integer intensity that Gson maps to the short JSON names "k" and "i"
 * and that Java serialization can also persist.
 */
package app.style;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ColorTint implements Serializable {

    private static final long serialVersionUID = 1666375950293229063L;

    @SerializedName("k")
    public String key;

    @SerializedName("i")
    public int intensity;

    public int getIntensity() {
        return intensity;
    }

    public String getKey() {
        return key;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * With no arguments, key stays null and intensity stays 0 until the setters or a deserializer
     * fill them.
     */
    public ColorTint() {
    }

    public ColorTint(String key) {
        this.key = key;
    }

    public ColorTint(String key, int intensity) {
        this.key = key;
        this.intensity = intensity;
    }
}
