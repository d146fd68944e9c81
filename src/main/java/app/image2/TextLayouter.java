/*
 * Breaks a string into positioned characters for horizontal text, vertical text with columns
 * running left to right, or vertical text with columns running right to left, inside the content
 * box of a TextElement. It also gives the line segments for style bits 4 and 8. Each layout pass
 * splits the text into code points and fills Line objects, wrapping when the next advance would
 * overflow the box. It then returns early when only sizes are asked for. Otherwise it offsets
 * every line or column for alignment and collects glyph coordinates and segments. measureFontSize
 * temporarily writes trial sizes into the element, runs size-only passes, and restores the
 * original size.
 */
package app.image2;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

import app.cache.resource.impl.FontCache;
import app.design.layer.TextElement;
import app.registry.ComponentRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * 文本排版引擎：按码点逐字符排版，避免代理对被错误拆分。
 * <p>
 * 支持横排与两种竖排，layoutByOrientation/layout 返回 LayoutResult
 * （字符坐标与下划线/删除线线段），由调用方根据 LayoutResult 进行绘制。
 */
public class TextLayouter {

    /**
     * One code point with its measured advance and final Canvas position; the vertical passes swap
     * the meaning of width and size, as noted on those fields.
     */
    public static class Glyph {
        public String text;        // 字符（可能为代理对）
        public float  width;       // 横排：字符宽度；竖排：字号
        public float  size;        // 横排：字号；竖排：字符宽度
        public float  x,y;         // 目标 Canvas 坐标（等同于 draw 时的 x,y）
        public boolean latin;      // 码点 ≤ 0x7F 且不是 '^'（仅竖排计算）

        private Glyph(String t, float w, float s, float x, float y, boolean latin) {
            text=t; width=w; size=s; this.x=x; this.y=y; this.latin=latin;
        }
    }

    /**
     * A horizontal line or, in the vertical passes, a column; width is the running advance along
     * the flow direction, including the letter spacing after the last glyph.
     */
    public static class Line {
        public float width = 0f;
        public List<Glyph> glyphs = new ArrayList<>();
    }

    public static class Segment {
        public float startX,startY,endX,endY;
        private Segment(float a,float b,float c,float d){ startX=a;startY=b;endX=c;endY=d; }
    }

    /**
     * Holds the glyphs and segments; both lists stay empty when calculatorType is 1, because they
     * are filled only after the early size-only return.
     */
    public static class LayoutResult {
        public float width;           // 总宽
        public float height;          // 总高
        public List<Glyph> glyphs;    // 逐“字符块”的布局信息
        public List<Segment> segments;// 下划线/删除线

        private LayoutResult(float w,float h){ width=w; height=h; glyphs=new ArrayList<>(); segments=new ArrayList<>(); }
    }

    // 按 orientation 完整排版
    public LayoutResult layout(Paint paint, TextElement ele, String text) {
        return layoutByOrientation(paint, ele, text, 0);
    }

    /**
     * calculatorType：1-只计算尺寸；其他-完整排版（含字符坐标与线段）
     * 单一入口：按 orientation 自动分发
     */
    public LayoutResult layoutByOrientation(Paint paint, TextElement ele, String text, int calculatorType) {
        // Orientation 1 lays out right-to-left columns, 2 lays out left-to-right columns, and any
        // other value lays out horizontally.
        if (text == null) text = "";
        return switch (ele.getOrientation()) {
            case 1 -> layoutVerticalReversed(paint, ele, text, calculatorType);  // 竖排：列从右到左
            case 2 -> layoutVertical(paint, ele, text, calculatorType);          // 竖排：列从左到右
            default -> layoutHorizontal(paint, ele, text, calculatorType);       // 水平排版
        };


    }

    // ----------------- 水平排版（按码点） -----------------
    private LayoutResult layoutHorizontal(Paint paint, TextElement ele, String text, int calculatorType) {
        final float cw = ele.getContentW();
        final float ch = ele.getContentH();

        LayoutResult res = new LayoutResult(0,0);
        List<Line> lines = new ArrayList<>();
        Line currentLine = new Line();

        float fs = ele.getSize();
        // The extra advance added after every character, for example size 20 with letter spacing
        // 1.1 gives 2.
        float addH = fs * (ele.getLetterSpacing() - 1);

        // Windows and reversed line breaks and the <br/> tag all become a single newline; a lone
        // carriage return is left in place and measured like any other character.
        String src = text.replace("\r\n", "\n").replace("\n\r", "\n").replace("<br/>", "\n");

        int len = src.length();
        int cc = src.codePointCount(0, len);

        for (int i = 0; i < cc; i++) {
            // When length equals the code point count the string has no surrogate pairs, so a char
            // index equals a code point index and substring is enough; otherwise
            // codePointSubstring rescans from the start for each index.
            String ch2 = (len == cc) ? src.substring(i, i + 1) : codePointSubstring(src, i);

            if (ch2 == null || ch2.isEmpty()) continue;

            if ("\n".equals(ch2)) {
                res.width = Math.max(res.width, currentLine.width);
                lines.add(currentLine);
                currentLine = new Line();
                continue;
            }

            float w = paint.measureText(ch2);
            // Wrap when this character plus its spacing would pass the content width; with
            // advances of 22 and a width of 100, four characters fit (88) and the fifth (110)
            // starts a new line.
            if (currentLine.width + w + addH > cw) {
                res.width = Math.max(res.width, currentLine.width);
                // An empty line is not kept, so a single character wider than the box goes onto
                // the fresh line instead of leaving a blank line before it.
                if (currentLine.width > 0) lines.add(currentLine);
                currentLine = new Line();
            }


            // x is relative to the line start for now; the alignment offset is added in the
            // positioning loop below.
            currentLine.glyphs.add(new Glyph(ch2, w, fs, currentLine.width, 0f, false));
            currentLine.width += w + addH;
        }
        // The last line is always added, even when empty, so empty text or a trailing newline
        // still counts one line of height.
        res.width = Math.max(res.width, currentLine.width);
        lines.add(currentLine);

        // Every line takes line spacing times font size, so height is simply that times the line
        // count.
        float lineH = ele.getLineSpacing() * fs;
        res.height = lineH * lines.size();

        if(calculatorType==1){
            return res;
        }

        //行间距导致y偏移的预留
        float lineSpaceF = (ele.getLineSpacing()-1.0f) * ele.getSize()/2.0f;
        // Line align 1 centres the block vertically in the spare height and 2 pushes it to the
        // bottom; spare height is zero when the lines already fill or overflow the box.
        float base = switch (ele.getLineAlign()) {
            case 1 -> {
                float dh = Math.max(ch, lines.size() * lineH) - lines.size() * lineH;
                yield lineSpaceF +  dh/2;
            }
            case 2 -> {
                float dh = Math.max(ch, lines.size() * lineH) - lines.size() * lineH;
                yield lineSpaceF + dh;
            }
            default -> lineSpaceF;
        };

        // The segment offsets below are fixed fractions of the font size measured from the line's
        // y.
        float defaultVJustify = fs * 0.36f;
        int lineCount = lines.size();
        for (int li = 0; li < lineCount; li++) {
            Line line = lines.get(li);
            float startX = 0;
            // Align 1 centres each line in the content width and align 2 right-aligns it, using
            // that line's own width.
            if (ele.getAlign() == 1) startX = (cw - line.width) / 2;
            else if (ele.getAlign() == 2) startX = cw - line.width;
            // With line spacing 1.5, size 20 and top alignment, lines sit at y = 5, 35, 65 because
            // the half of the extra spacing (5) is added to every line.
            float y = li * lineH + base;
            // 下划线/删除线
            if ((ele.getStyle() & 4) == 4) {
                float ly = y - defaultVJustify;
                res.segments.add(new Segment(startX, ly, startX + line.width, ly));
            }
            if ((ele.getStyle() & 8) == 8) {
                // The bit 8 segment sits 0.4 × size lower than the bit 4 one, spanning the same
                // width.
                float ly = 0.4f * fs + y - defaultVJustify;
                res.segments.add(new Segment(startX, ly, startX + line.width, ly));
            }

            // 字符坐标
            for (int ci = 0, csize = line.glyphs.size(); ci < csize; ci++) {
                Glyph g = line.glyphs.get(ci);
                g.y = y;
                // Adds to the line-relative x stored during measuring, so each Glyph must be
                // positioned only once.
                g.x += startX;
                res.glyphs.add(g);
            }
        }
        return res;
    }

    // ----------------- 竖排：列从左到右 -----------------
    private LayoutResult layoutVertical(Paint paint, TextElement ele, String text, int calculatorType) {
        final float cw = ele.getContentW();
        final float ch = ele.getContentH();

        LayoutResult res = new LayoutResult(0,0);
        List<Line> cols = new ArrayList<>();
        Line currentCol = new Line();

        float fs = ele.getSize();
        float addH = fs * (ele.getLetterSpacing() - 1);

        String src = text.replace("\r\n", "\n").replace("\n\r", "\n").replace("<br/>", "\n");
        int len = src.length();
        int cc = src.codePointCount(0, len);

        for (int i = 0; i < cc; i++) {

            String ch2 = (len == cc) ? src.substring(i, i + 1) : codePointSubstring(src, i);


                if (ch2 == null || ch2.isEmpty()) continue;

                if ("\n".equals(ch2)) {
                    res.height = Math.max(res.height, currentCol.width);
                    cols.add(currentCol);
                    currentCol = new Line();
                    continue;
                }


                int cpt = Character.codePointAt(ch2, 0);
                // Marks ASCII characters other than '^' for the caller; the layout itself does not
                // use the flag.
                boolean latin = (cpt <= 0x7F && cpt != '^');
                float w = paint.measureText(ch2);

                // Columns wrap against the content height, the same way lines wrap against the
                // width in the horizontal pass.
                if (currentCol.width + w + addH > ch) {
                    res.height = Math.max(res.height, currentCol.width);
                    if (currentCol.width > 0) cols.add(currentCol);
                    currentCol = new Line();
                }


                // Font size goes into width and the measured advance into size; y is the running
                // position down the column and x is set per column later.
                currentCol.glyphs.add(new Glyph(ch2, fs, w, 0f, currentCol.width, latin));
                currentCol.width += w + addH;


        }
        res.height = Math.max(res.height, currentCol.width);
        cols.add(currentCol);

        // Each column takes line spacing times font size across, so total width is that times the
        // column count.
        float colW = ele.getLineSpacing() * fs;
        res.width = cols.size() * colW;

        if(calculatorType==1){
            return res;
        }

        //行间距导致x偏移的预留
        float lineSpaceF = (ele.getLineSpacing()-1.0f) * ele.getSize() / 2.0f;

        // Line align 1 centres the columns in the spare width and 2 pushes them to the right edge.
        float base = switch (ele.getLineAlign()) {
            case 1 -> {
                float dw = Math.max(cw, cols.size() * colW) - cols.size() * colW;
                yield lineSpaceF + dw / 2;
            }
            case 2 -> {
                float dw = Math.max(cw, cols.size() * colW) - cols.size() * colW;
                yield lineSpaceF + dw;
            }
            default -> {
                yield (lineSpaceF);
            }
        };

        float defaultHJustify = fs * 0.86f;
        int colCount = cols.size();
        for (int ci = 0; ci < colCount; ci++) {
            Line col = cols.get(ci);
            float startY = 0;
            // Align 1 centres each column in the content height and align 2 bottom-aligns it.
            if (ele.getAlign() == 1) startY = (ch - col.width) / 2;
            else if (ele.getAlign() == 2) startY = ch - col.width;
            float x = ci * colW + base;
            // 下划线/删除线（竖线）
            if ((ele.getStyle() & 4) == 4) {
                // Vertical segments run the column's length, shifted up by 0.86 × size; bit 4 sits
                // 0.46 × size right of the column x and bit 8 at 0.08 × size.
                float lx = x + fs * 0.46f;
                res.segments.add(new Segment(lx, startY - defaultHJustify,
                        lx, col.width + startY - defaultHJustify));
            }
            if ((ele.getStyle() & 8) == 8) {
                float lx = x + fs * 0.08f;
                res.segments.add(new Segment(lx, startY - defaultHJustify,
                        lx, col.width + startY - defaultHJustify));
            }
            // 字符坐标
            for (int i = 0; i < col.glyphs.size(); i++) {
                Glyph g = col.glyphs.get(i);
                g.y += startY;
                g.x = x;
                res.glyphs.add(g);
            }
        }
        return res;
    }

    // ----------------- 竖排：列从右到左 -----------------
    private LayoutResult layoutVerticalReversed(Paint paint, TextElement ele, String text, int calculatorType) {
        final float cw = ele.getContentW();
        final float ch = ele.getContentH();

        LayoutResult res = new LayoutResult(0,0);
        List<Line> cols = new ArrayList<>();
        Line currentCol = new Line();

        float fs = ele.getSize();
        float addH = fs * (ele.getLetterSpacing() - 1);

        String src = text.replace("\r\n", "\n").replace("\n\r", "\n").replace("<br/>", "\n");
        int len = src.length();
        int cc = src.codePointCount(0, len);

        for (int i = 0; i < cc; i++) {

            String ch2 = (len == cc) ? src.substring(i, i + 1) : codePointSubstring(src, i);


            if (ch2 == null || ch2.isEmpty()) continue;

            if ("\n".equals(ch2)) {
                res.height = Math.max(res.height, currentCol.width);
                cols.add(currentCol);
                currentCol = new Line();
                continue;
            }


            int cpt = Character.codePointAt(ch2, 0);
            boolean latin = (cpt <= 0x7F && cpt != '^');
            float w = paint.measureText(ch2);

            if (currentCol.width + w + addH > ch) {
                res.height = Math.max(res.height, currentCol.width);
                if (currentCol.width > 0) cols.add(currentCol);
                currentCol = new Line();
            }


            currentCol.glyphs.add(new Glyph(ch2, fs, w, 0f, currentCol.width, latin));
            currentCol.width += w + addH;


        }
        res.height = Math.max(res.height, currentCol.width);
        cols.add(currentCol);

        float colW = ele.getLineSpacing() * fs;
        res.width = cols.size() * colW;


        if(calculatorType==1){

            return res;
        }

        //行间距导致x偏移的预留
        float lineSpaceF = (ele.getLineSpacing()-1.0f) * ele.getSize() / 2.0f;
        // Here line align 1 centres, 2 keeps the columns at the left, and any other value pushes
        // them to the right edge by the full spare width.
        float base = switch (ele.getLineAlign()) {
            case 1 -> {
                float dw = Math.max(cw, cols.size() * colW) - cols.size() * colW;
                yield lineSpaceF + dw / 2;
            }
            case 2 -> lineSpaceF;
            default -> {
                float dw = Math.max(cw, cols.size() * colW) - cols.size() * colW;
                yield lineSpaceF + dw;
            }
        };

        float defaultHJustify = fs * 0.86f;
        int colCount = cols.size();
        for (int ci = 0; ci < colCount; ci++) {
            Line col = cols.get(ci);
            float startY = 0;
            if (ele.getAlign() == 1) startY = (ch - col.width) / 2;
            else if (ele.getAlign() == 2) startY = ch - col.width;
            // Reverses the column order so the first column of text is the rightmost; with three
            // columns, index 0 lands at 2 × colW + base.
            float x = (colCount - ci - 1) * colW + base;
            // 下划线/删除线（竖线）
            if ((ele.getStyle() & 4) == 4) {
                float lx = x + fs * 0.46f;
                res.segments.add(new Segment(lx, startY - defaultHJustify,
                        lx, col.width + startY - defaultHJustify));
            }
            if ((ele.getStyle() & 8) == 8) {
                float lx = x + fs * 0.08f;
                res.segments.add(new Segment(lx, startY - defaultHJustify,
                        lx, col.width + startY - defaultHJustify));
            }
            // 字符坐标
            for (int i = 0; i < col.glyphs.size(); i++) {
                Glyph g = col.glyphs.get(i);
                g.y += startY;
                g.x = x;
                res.glyphs.add(g);
            }
        }
        return res;
    }

    // ----------------- 自适应字号 -----------------
    public float measureFontSize(int mode, TextElement ele, String text) {
        // The element's size is overwritten while trying sizes, so it is saved here and restored
        // before returning from either mode.
        float originalSize = ele.getSize();
        float result = originalSize;
        if (mode < 1 || mode > 2) return result;
        if (ele == null || TextUtils.isEmpty(text)) return result;

        // A fresh Paint gets the element's typeface from the font cache when a key is set, so
        // measurements match the font used for drawing.
        Paint paint = new Paint();
        if (ele.getFont() != null && !TextUtils.isEmpty(ele.getFont().getKey())) {
            FontCache font = ComponentRegistry.get(FontCache.class);
            Typeface fontAsset = font.get(ele.getFont().getKey(), null);
            if (fontAsset != null) paint.setTypeface(fontAsset);
        }
        float min = 8;
        switch (mode) {
            case 1: // 基于包围盒比例估算
                paint.setTextSize(min);
                // Layout reads the font size from the element for spacing and line height, so the
                // element must carry the same size as the paint.
                ele.setSize(min);
                LayoutResult r0 = layoutByOrientation(paint, ele, text, 1);
                if (r0.width > 0 && r0.height > 0) {
                    float sx0 = ele.getContentW() / r0.width;
                    float sy0 = ele.getContentH() / r0.height;
                    // Scales linearly from size 8 and keeps an 8% margin; a box of 200×100 with
                    // text measuring 80×12 at size 8 gives 8 × 2.5 × 0.92 = 18.4.
                    result = min * Math.min(sx0, sy0) * 0.92f;
                } else {
                    result = min;
                }
                ele.setSize(originalSize);
                break;
            case 2: // 迭代缩小至落入盒内
                // Starts no larger than the content height or width, since one character or line
                // cannot be taller or wider than the box.
                result = Math.min(ele.getContentH(), Math.min(ele.getSize(), ele.getContentW()));
                paint.setTextSize(result);
                ele.setSize(result);
                while (result > 8) {
                    LayoutResult r = layoutByOrientation(paint, ele, text, 1);
                    if (r.width <= ele.getContentW() + 0.001f &&
                            r.height <= ele.getContentH() + 0.001f) {
                        break;
                    }
                    // Shrinks by 10% or at least 1 each step, so 30 becomes 27, then 24.3; the
                    // loop stops once the text fits within a 0.001 tolerance or the size reaches 8
                    // or less.
                    result -= Math.max(1f, result * 0.1f);
                    paint.setTextSize(result);
                    ele.setSize(result);
                }
                ele.setSize(originalSize);
                break;
        }
        // Only a result below 1 is raised to 8; mode 2 can still end between 1 and 8, for example
        // 8.5 minus 1 gives 7.5.
        if (result < 1) result = min;
        return result;
    }

    // 工具：根据码点序号切片
    public static String codePointSubstring(String str, int idx) {
        String ret = "";
        try {
            // offsetByCodePoints throws when idx is past the end, and the empty string returned in
            // that case is skipped by the layout loops.
            int start = str.offsetByCodePoints(0, idx);
            int end = str.offsetByCodePoints(0, idx + 1);
            ret = str.substring(start, end);
        } catch (Exception e) {
            // ignored
        }
        return ret;
    }

}
