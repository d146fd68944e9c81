/*
 * Text layer holding the string and its styling under short Gson keys: style bit flags, writing
 * orientation, two alignments, ARGB color, font size, letter and line spacing, font, effects and
 * shadow. The create factory estimates a box from the character count and font size, wraps past
 * two thirds of the page width, and centers the box. scale does the layer's own scaling, then
 * scales the shadow and the font size by the horizontal factor. getVal and getEffects_val fill in
 * empty defaults, so callers get no null from them.
 */
package app.design.layer;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

import app.layer.Layer;
import app.style.Shadow;
import app.style.SymbolEntry;

public class TextElement extends Layer {

    private static final long serialVersionUID = -3455729605630054769L;
    /**
     * STYLE_BLOD 粗体
     */
    public static final int STYLE_BLOD = 1;
    /**
     * STYLE_ITALIC 斜体
     */
    public static final int STYLE_ITALIC = 2;
    /**
     * STYLE_STRICK 删除线
     */
    public static final int STYLE_STRICK = 4;
    /**
     * STYLE_UNDERLINE 下划线
     */
    public static final int STYLE_UNDERLINE = 8;

    /**
     * ORIENTATION_H_LTR 横向由左开始
     */
    public static final int ORIENTATION_H_LTR = 0;
    /**
     * ORIENTATION_V_RTL 纵向由右开始
     */
    public static final int ORIENTATION_V_RTL = 1;
    /**
     * ORIENTATION_V_LTR 纵向由左开始
     */
    public static final int ORIENTATION_V_LTR = 2;

    /**
     * ALIGN_LEFT 横向靠左对齐
     */
    public static final int ALIGN_LEFT = 0;
    /**
     * ALIGN_CENTER 横向居中对齐
     */
    public static final int ALIGN_CENTER = 1;
    /**
     * ALIGN_RIGHT横向置右对齐
     */
    public static final int ALIGN_RIGHT = 2;

    /**
     * ALIGN_TOP 纵向靠顶部对齐
     */
    public static final int ALIGN_TOP = ALIGN_LEFT;
    /**
     * ALIGN_BOTTOM 纵向靠底部对齐
     */
    public static final int ALIGN_BOTTOM = ALIGN_RIGHT;

    @SerializedName("v")
    private String val;

    @SerializedName("ef")
    private String effects;

    /**
     * Raw map with untyped keys and values; getEffects_val creates it empty when it is missing.
     */
    @SerializedName("efv")
    private HashMap effects_val;
    /**
     * Bitwise OR of the STYLE_ flags; for example, bold with underline is 1|8 = 9.
     */
    @SerializedName("ts")
    private int style = 0;
    @SerializedName("to")
    private int orientation = ORIENTATION_H_LTR;
    /**
     * ALIGN_TOP and ALIGN_BOTTOM share the values 0 and 2 with ALIGN_LEFT and ALIGN_RIGHT, so both
     * alignment fields use the same range 0 to 2.
     */
    @SerializedName("va")
    private int lineAlign = ALIGN_LEFT;
    @SerializedName("ha")
    private int align = ALIGN_LEFT;
    /**
     * -16777216 is 0xFF000000, opaque black, the same value as Color.BLACK.
     */
    @SerializedName("tc")
    private int color = -16777216;
    /**
     * Stays 0 until set; create sets it from ts, and scale multiplies it by sx.
     */
    @SerializedName("s")
    private float size = 0;
    @SerializedName("le")
    private float letterSpacing = 1.0f;
    @SerializedName("li")
    private float lineSpacing = 1.0f;
    @SerializedName("f")
    private SymbolEntry font;

    @SerializedName("sw")
    private Shadow shadow;


    public static TextElement create(int pw, int ph, int ts, String txt) {
        // Null text gets a placeholder prompt; empty text is kept and gives a width of 0 before
        // the 50 floor.
        if (txt == null) {
            txt = "点击修改内容";
        }
        TextElement text = new TextElement();
        text.setVal(txt);
        text.setSize(ts);
        text.setColor(Color.BLACK);
        text.setLetterSpacing(1.12f);
        text.setLineSpacing(1.12f);

        // The estimate treats each character as 1.12 times ts wide, matching the spacing set
        // above, and adds 0.3*ts of padding to each dimension.
        int length = txt.length();
        int tw = (int) (pw / 3f * 2);
        float w = length * ts * 1.12f;
        // Example: pw=1080, ts=40, 10 chars gives tw=720 and w=448 < 720, so W=max(460,50)=460 and
        // H=12+48=60.
        if (w < tw) {
            text.setW(Math.max(w + 0.3f * ts, 50f));
            text.setH(0.3f * ts + 1.20f * ts);
        } else {
            // Example: 30 chars gives w=1344 and x=1343.9, so W=720+12=732 and
            // H=12+44.8*(1+1343.9/720), about 140.4.
            float x = w - 0.1f;
            text.setW(tw + 0.3f * ts);
            text.setH(0.3f * ts + 1.12f * ts * (1f + x / tw));
        }
        text.setX((pw - text.getW()) / 2f);
        text.setY((ph - text.getH()) / 2f);
        return text;
    }

    public TextElement() {
        super("text");
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getLineAlign() {
        return lineAlign;
    }

    public void setLineAlign(int lineAlign) {
        this.lineAlign = lineAlign;
    }

    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public float getLetterSpacing() {
        return letterSpacing;
    }

    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(float spacingRate) {
        this.lineSpacing = spacingRate;
    }

    public String getVal() {
        // Fills in "" so callers and getContentValue never get null; the field itself is changed
        // on this read.
        if (val == null) {
            val = "";
        }
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }

    @Override
    public String getContentValue() {
        return getVal();
    }

    @Override
    public void setContentValue(String val) {
        setVal(val);
    }

    public SymbolEntry getFont() {
        return font;
    }

    public void setFont(SymbolEntry font) {
        this.font = font;
    }

    public HashMap getEffects_val() {
        if (effects_val == null) {
            effects_val = new HashMap<>();
        }
        return effects_val;
    }

    public void setEffects_val(HashMap effects_val) {
        this.effects_val = effects_val;
    }

    public String getEffects() {
        return effects;
    }

    public void setEffects(String effects) {
        this.effects = effects;
    }

    public Shadow getShadow() {
        return shadow;
    }

    public void setShadow(Shadow shadow) {
        this.shadow = shadow;
    }

    @Override
    public void scale(float sx, float sy) {
        // The shadow gets sx, and the font size is multiplied by sx alone; sy does not affect
        // them.
        super.scale(sx, sy);

        if (shadow != null) {
            shadow.scale(sx);
        }
        this.size *= sx;
    }
}
