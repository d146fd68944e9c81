/*
 * Replaces placeholders of the form _&%name%&_ in a text with values from registered resolvers;
 * the constructor registers a DateTimeResolver. render finds each placeholder and resolveToken
 * strips the sign from the name. The first resolver that supports the name then produces the
 * value, which is upper- or lower-cased when the token starts with + or -. Names no resolver
 * supports are replaced by an empty string.
 */
package app.template;

import androidx.annotation.NonNull;

import app.template.date.DateTimeResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TemplateEngine {

    private final List<Resolver> resolvers = new ArrayList<>();

    public TemplateEngine(){
        this.resolvers.add(new DateTimeResolver());
    }

    private String resolveToken(@NonNull String token, Map<String,String> params){
        String value = "";
        // Strips the optional leading sign, so "+em" becomes "em". The case rule below still reads
        // the sign from the original token.
        String valueOfToken2 = token.replace("+","").replace("-","");
        if (resolvers.size() > 0 && !valueOfToken2.isEmpty()) {
            for (Resolver ser : resolvers) {
                // Resolvers are tried in list order and the loop stops at the first one that
                // supports the name. A null result becomes an empty value.
                if (ser != null && ser.supports(valueOfToken2)) {
                    value = ser.format2(valueOfToken2, params);
                    if (value == null) {
                        return "";
                    }
                    //大小写特性
                    if (token.startsWith("+")) {
                        value = value.toUpperCase();
                    } else if (token.startsWith("-")) {
                        value = value.toLowerCase();
                    }
                    break;
                }
            }
        }
        return value;
    }

    public String render(String content, Map<String,String> params){
        // The substring check skips the regex for text with no opening delimiter. Null and empty
        // content are returned unchanged.
        if (content == null || content.isEmpty() || !content.contains("_&%")) {
            return content;
        } else {
            // The sign is optional and the name is letters, digits or underscores. For example,
            // "Today _&%+em%&_" matches with group 1 "+em".
            Pattern pattern = Pattern.compile("_&%([\\+\\-]{0,1}[0-9a-zA-Z_]+)%&_", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(content);
            if (matcher.find()) {
                StringBuffer sb = new StringBuffer();
                do {
                    String matchString = matcher.group(1);
                    String rs = resolveToken(matchString, params);
                    if (rs == null) {//替换为""
                        rs = "";
                    }
                    // Resolved values must not contain $ or a backslash, since appendReplacement
                    // reads them as group references or escapes.
                    matcher.appendReplacement(sb, rs);
                } while (matcher.find());
                // Copies the text after the last placeholder.
                matcher.appendTail(sb);
                return sb.toString();
            } else {
                return content;
            }
        }
    }

    /**
     * supports decides whether a resolver handles a name, and format2 then produces that name's
     * text from the params map.
     */
    public interface Resolver{

        String format2(String var, Map<String,String> params);

        boolean supports(String var);
    }
}
