/*
 * Decides whether a string, here a host, passes a list of case-insensitive regular expressions. A
 * partial match by any pattern returns the opposite of invert, and no match returns invert, so
 * invert turns an allow list into a block list.
 */
package app.net.cookie;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正则过虑
 */
public class RegexFilter {

    /**
     * 是否反转过滤条件
     */
    private final boolean invert;

    /**
     * 正则规则
     */
    private final List<String> patterns;

    public RegexFilter(boolean invert, String... patterns) {
        this.invert = invert;
        // The varargs patterns are copied, while the List constructor keeps the caller's list; a
        // null or empty pattern set makes accepts return invert for every non-empty input.
        this.patterns = patterns == null || patterns.length < 1 ? null : new ArrayList<>(Arrays.asList(patterns));
    }

    public RegexFilter(boolean invert, List<String> patterns) {
        this.invert = invert;
        this.patterns = patterns;
    }

    /**
     * 是否可以接受
     *
     * @param url 输入字符串
     * @return TRUE 接受，否则拒绝
     */
    public boolean accepts(String url) {
        // Empty input is rejected whatever invert is.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (this.patterns != null) {
            for (int i = 0, s = this.patterns.size(); i < s; i++) {
                Pattern pattern = Pattern.compile(this.patterns.get(i), Pattern.CASE_INSENSITIVE);
                Matcher matcher = pattern.matcher(url);
                // find matches anywhere in the string, e.g. pattern "^img" accepts "IMG01.host"
                // because of CASE_INSENSITIVE.
                if (matcher.find()) {
                    return !invert;
                }
            }
        }
        return invert;
    }
}
