/*
 * Describes a fill as plain data: a linear, radial or sweep gradient, a bitmap pattern or a flat
 * color. Coordinates are stored as fractions of the target size rather than pixels. Static
 * factories check their input, return null for degenerate cases, and set type, colors, stops and
 * tile mode. shader(width, height, bitmap) later scales the fractions to pixels and builds the
 * matching Android Shader. The three tile overloads convert between Shader.TileMode, the lowercase
 * string kept in the tile field and an int code.
 */
package app.style;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;

import androidx.annotation.NonNull;

import app.image3.ImageUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

public class ShaderSpec implements Serializable {

    private static final long serialVersionUID = 8502598991927621358L;

    @SerializedName("cs")
    // ARGB int color array
    private int[] colors;

    @SerializedName("p")
    // 图片路径，位图填充才需要
    private String param;

    @SerializedName("ps")
    // 比例数组，与[colors]相对应 0 - 1
    private float[] positions;

    @SerializedName("t")
    /**
     * 渲染器类型：linear、radial、sweep、bitmap、color。
     */
    private String type;

    @SerializedName("tm")
    // 横向重复，纵向重复
    private String tile;

    @SerializedName("x1")
    // 起始x比例，位图填充不需要
    private float x1;

    @SerializedName("y1")
    // 起始y比例，位图填充不需要
    private float y1;

    @SerializedName("x2")
    // 结束x比例或者半径，位图填充不需要
    private float x2;

    @SerializedName("y2")
    // 结束y比例，位图填充不需要
    private float y2;

    public ShaderSpec() {
    }

    /**
     * Returns null for a null or empty path. The tile field holds both axes as "x,y", for example
     * "repeat,mirror", which shader later splits again.
     */
    public static ShaderSpec bitmap(String absolutePath, Shader.TileMode xRepeat, Shader.TileMode yRepeat) {
        if (absolutePath == null || absolutePath.isEmpty())
            return null;

        ShaderSpec spec = new ShaderSpec("bitmap");
        spec.tile = tile(xRepeat) + "," + tile(yRepeat);
        spec.setParam(absolutePath);
        return spec;
    }

    public static ShaderSpec bitmap(String absolutePath, Shader.TileMode repeat) {
        return bitmap(absolutePath, repeat, repeat);
    }

    /**
     * A color value of 0 (fully transparent black) yields null instead of a spec.
     */
    public static ShaderSpec color(int color) {
        if (color == 0)
            return null;
        ShaderSpec spec = new ShaderSpec("color");
        spec.colors = new int[] { color } ;
        return spec;
    }

    /**
     * An absent array or an index past its end gives 0 rather than throwing.
     */
    public int getColor(int index) {
        return colors == null || colors.length <= index ? 0 : colors[index];
    }

    public int[] getColors() {
        return colors;
    }

    public String getParam() {
        return param;
    }

    public float[] getPositions() {
        return positions;
    }

    public String getTile() {
        return tile;
    }

    public String getType() {
        return type;
    }

    public float getX1() {
        return x1;
    }

    public float getX2() {
        return x2;
    }

    public float getY1() {
        return y1;
    }

    public float getY2() {
        return y2;
    }

    public static ShaderSpec linear(float angle, int colors1, int colors2, Shader.TileMode repeat) {
        return linear(angle, new int[] { colors1, colors2 }, null, repeat);
    }

    /**
     * Returns null when start and end lie within 0.01 of each other on both axes, since such a
     * gradient has no direction. Also returns null when colors is empty.
     */
    public static ShaderSpec linear(float x1, float y1, float x2, float y2, int[] colors, float[] positions, Shader.TileMode repeat) {
        if ((Math.abs(x1 - x2) < 0.01 && Math.abs(y1 - y2) < 0.01) ||
                colors.length < 1)
            return null;
        ShaderSpec spec = new ShaderSpec("linear");
        spec.x1 = x1;
        spec.y1 = y1;
        spec.x2 = x2;
        spec.y2 = y2;
        spec.colors = colors;
        // An empty stop array is stored as null, so the Android gradient spaces the colors evenly.
        spec.positions = positions != null && positions.length >= 1 ? positions : null;
        spec.tile = tile(repeat);
        return spec;
    }

    /**
     * The rotated point is shifted by 0.5 into the unit square and rounded to two decimals, and
     * the end point mirrors it through the centre (0.5, 0.5). For example, a rotated point of
     * (-0.7071, 0) becomes a start of (-0.21, 0.5) and an end of (1.21, 0.5).
     */
    public static ShaderSpec linear(float angle, int[] colors, float[] positions, Shader.TileMode repeat) {
        // 计算线性改变色渐变两点
        float[] fs = ImageUtils.rotatePoint(-0.70710677f, 0, angle);
        fs[0] = new BigDecimal(fs[0] + 0.5f).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        fs[1] = new BigDecimal(fs[1] + 0.5f).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        return linear(fs[0], fs[1], 1 - fs[0], 1 - fs[1], colors, positions, repeat);
    }

    /**
     * x2 carries the radius as a fraction of the target's diagonal, and y2 is unused and zeroed.
     */
    public static ShaderSpec radial(float x, float y, float radius, int[] colors, float[] positions, Shader.TileMode repeat) {
        if (colors.length < 1)
            return null;
        ShaderSpec spec = new ShaderSpec("radial");
        spec.x1 = x;
        spec.y1 = y;
        spec.x2 = radius;
        spec.y2 = 0;
        spec.colors = colors;
        spec.positions = positions != null && positions.length >= 1 ? positions : null;
        spec.tile = tile(repeat);
        return spec;
    }

    public static ShaderSpec radial(int[] colors, float[] stops, Shader.TileMode repeat) {
        // The 0.707 fraction is scaled by the diagonal. On a 300×400 target the diagonal is 500,
        // so the radius is 353.5 px, past the 250 px from centre to corner.
        return radial(0.5f, 0.5f, 0.707f, colors, stops, repeat);
    }

    /**
     * No tile mode is stored because SweepGradient takes none.
     */
    public static ShaderSpec sweep(float x, float y, int[] colors, float[] positions) {
        if (colors.length < 1)
            return null;
        ShaderSpec spec = new ShaderSpec("sweep");
        spec.x1 = x;
        spec.y1 = y;
        spec.x2 = 0;
        spec.y2 = 0;
        spec.colors = colors;
        spec.positions = positions != null && positions.length >= 1 ? positions : null;
        return spec;
    }

    public static ShaderSpec sweep(int[] colors, float[] stops) {
        return sweep(0.5f, 0.5f, colors, stops);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public void setPositions(float[] positions) {
        this.positions = positions;
    }

    public void setTile(String tile) {
        this.tile = tile;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setX1(float x1) {
        this.x1 = x1;
    }

    public void setX2(float x2) {
        this.x2 = x2;
    }

    public void setY1(float y1) {
        this.y1 = y1;
    }

    public void setY2(float y2) {
        this.y2 = y2;
    }

    /**
     * Scales stored fractions by the given size. For example, linear x1 = 0.2 on a width of 500
     * starts at 100 px. The type "color", a null type or any unknown type returns null. Only the
     * bitmap type uses the bitmap argument, and it uses that argument rather than loading param.
     */
    public Shader shader(float width, float height, Bitmap bitmap) {
        Shader shader = null;
        if ("linear".equals(type)) {
            shader = new LinearGradient(x1 * width, y1 * height, x2 * width, y2 * height,
                    colors, positions, tile(tile));
        } else if ("radial".equals(type)) {
            // The radius fraction multiplies the diagonal, so the circle keeps the same reach
            // whatever the aspect ratio.
            shader = new RadialGradient(x1 * width, y1 * height, (float) (x2 * Math.sqrt(width * width + height * height)),
                    colors, positions, tile(tile));
        } else if ("sweep".equals(type)) {
            shader = new SweepGradient(x1 * width, y1 * height, colors, positions);
        } else if ("bitmap".equals(type)) {
            Shader.TileMode xTile = Shader.TileMode.CLAMP, yTile;
            // "repeat,mirror" gives REPEAT across and MIRROR down. A single token applies to both
            // axes, and a null tile clamps both.
            String[] tiles = tile == null ? null : tile.split(",");
            if (tiles == null || tiles.length < 1) {
                xTile = yTile = Shader.TileMode.CLAMP;
            } else if (tiles.length > 1) {
                xTile = tile(tiles[0]);
                yTile = tile(tiles[1]);
            } else
                xTile = yTile = tile(tiles[0]);
            shader = new BitmapShader(bitmap, xTile, yTile);
        }
        return shader;
    }

    /**
     * Used by the factories, and leaves every other field at its default until the factory sets
     * it.
     */
    private ShaderSpec(String type) {
        this.type = type;
    }

    private ShaderSpec(String type, String tile, float x1, float y1, float x2, float y2,
                      int[] colors, float[] positions, String param) {
        this.colors = colors;
        this.type = type;
        this.param = param;
        this.positions = positions;
        this.tile = tile;
        this.x1 = x1;
        this.x2 = x2;
        this.y1 = y1;
        this.y2 = y2;
    }

    /**
     * The colors and positions arrays are copied, so changing the clone's stops leaves this spec
     * untouched. Strings are shared.
     */
    @NonNull
    @Override
    public ShaderSpec clone() {
        ShaderSpec p = new ShaderSpec(type, tile, x1, y1, x2, y2,
                colors == null ? null : colors.clone(),
                positions == null ? null : positions.clone(),
                param);
        return p;
    }

    /**
     * 2 maps to MIRROR and 1 to REPEAT. Any other value, including 0 or negatives, maps to CLAMP.
     */
    public static Shader.TileMode tile(int value) {
        return value == 2 ? Shader.TileMode.MIRROR : value == 1 ? Shader.TileMode.REPEAT : Shader.TileMode.CLAMP;
    }

    /**
     * Matching ignores case, and a null or unrecognised string falls back to CLAMP.
     */
    public static Shader.TileMode tile(String value) {
        value = value == null ? null : value.toLowerCase();
        return "mirror".equals(value) ? Shader.TileMode.MIRROR : "repeat".equals(value)
                ? Shader.TileMode.REPEAT : Shader.TileMode.CLAMP;
    }

    /**
     * Produces the lowercase names the string overload reads back. Any mode other than REPEAT or
     * MIRROR, including null, becomes "clamp".
     */
    public static String tile(Shader.TileMode tileMode) {
        return tileMode == Shader.TileMode.REPEAT ? "repeat" : tileMode == Shader.TileMode.MIRROR ? "mirror" : "clamp";
    }
}
