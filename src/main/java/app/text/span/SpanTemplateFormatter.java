/*
 * Turns placeholders of the form _&%name%&_ in a string into ImageSpans whose drawable is a
 * TextBadgeDrawable showing a label for that name. The constructor fixes the badge text size and
 * colours and fills a table from short pattern keys to labels. format finds each placeholder,
 * looks up its label and covers the whole placeholder with a badge span. The underlying text is
 * left unchanged.
 */
package app.text.span;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ImageSpan;

import app.text.span.drawable.TextBadgeDrawable;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpanTemplateFormatter {
    private final float textSize;
    private final int backgroundColor;
    private final int textColor;
    /**
     * Lookup is exact and case-sensitive, so yy and YY differ. The regex in format matches names
     * in either case, and a name not in this table gets the fallback label.
     */
    private final Map<String, String> tokens;
    public SpanTemplateFormatter(float textSize, int textColor, int backgroundColor){
        this.textSize=textSize;
        this.textColor=textColor;
        this.backgroundColor=backgroundColor;
        this.tokens=new HashMap<>();
        this.fillTokens(this.tokens);
    }

    private String lookupToken(String name){
        if(name==null){
            return null;
        }
        name=name.replace("+","");
        name=name.replace("-","");
        return this.tokens.get(name);

    }

    /**
     * A missing or empty label becomes the fixed fallback text, so every matched placeholder still
     * gets a visible badge.
     */
    private CharacterStyle createSpan(String token){
        if(TextUtils.isEmpty(token)){
            token="无法替换";
        }
        Drawable draw=new TextBadgeDrawable(token,this.textSize,this.textColor,this.backgroundColor);
        ImageSpan span=new ImageSpan(draw, ImageSpan.ALIGN_CENTER);
        return span;
    }
    private void fillTokens(Map<String,String> tokens){
        tokens.put("yyyy","日期-年");
        tokens.put("yy","日期-年");
        tokens.put("MM","日期-月");
        tokens.put("M","日期-月");
        tokens.put("dd","日期-日");
        tokens.put("d","日期-日");


        tokens.put("HH","时间-时");
        tokens.put("H","时间-时");
        tokens.put("hh","时间-时");
        tokens.put("h","时间-时");
        tokens.put("KK","时间-时");
        tokens.put("K","时间-时");
        tokens.put("kk","时间-时");
        tokens.put("k","时间-时");

        tokens.put("mm","时间-分");
        tokens.put("m","时间-分");

        tokens.put("ss","时间-秒");
        tokens.put("s","时间-秒");

        tokens.put("a","时间-am/pm");
        tokens.put("A","时间-上午/下午");

        tokens.put("DDD","日期-天");
        tokens.put("D","日期-天");

        tokens.put("u","日期-星期");
        tokens.put("CW","日期-中文星期");
        tokens.put("ew","日期-英文星期");
        tokens.put("EW","日期-英文星期");
        tokens.put("em","日期-英文月份");
        tokens.put("EM","日期-英文月份");

        tokens.put("CT","天干地支年份");
        tokens.put("CA","生肖属相");
        tokens.put("CY","农历-年");
        tokens.put("CM","农历-月");
        tokens.put("CD","农历-日");
    }

    public SpannableString format(String html){
        SpannableString string=new SpannableString(html==null?"":html);
        // The contains check skips compiling the pattern for text without the placeholder prefix.
        if(html!=null && !html.isEmpty() && html.contains("_&%")){
            Pattern pattern=Pattern.compile("_&%([0-9a-zA-Z_]+)%&_",Pattern.CASE_INSENSITIVE);
            Matcher matcher=pattern.matcher(html);
            if(matcher.find()){
                int index=0;
                do {
                    String token="_&%"+matcher.group(1)+"%&_";
                    // Searching from the end of the previous hit keeps repeated identical
                    // placeholders on separate spans. For "Hi _&%HH%&_" the token is 8 characters
                    // long and found at 3, so the span covers 3 to 11.
                    index=html.indexOf(token,index);
                    if(index>=0){
                        CharacterStyle style=this.createSpan(lookupToken(matcher.group(1)));
                        string.setSpan(style,index,index+token.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // continue searching after this occurrence
                        index+=token.length();
                    }
                }while (matcher.find());
            }
        }
        return string;
    }
}
