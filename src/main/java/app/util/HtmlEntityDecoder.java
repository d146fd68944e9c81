package app.util;

public class HtmlEntityDecoder {
    /**
     * 将具有unicode的html字符串解码为utf8编码的字符串
     */
    public static String decodeNumericEntities(String str) {
        // Decodes decimal (&#65;) and hex (&#x41;) numeric entities and leaves named ones such as
        // &amp; as they are. E.g. "a&#65;b" becomes "aAb". Null, empty or entity-free input is
        // returned unchanged.
        if (str == null || str.length() == 0) return str;
        StringBuffer out = new StringBuffer();
        for (int index = 0; index > -1; ) {
            if (index == 0) {
                int n = str.indexOf("&#");
                if (index != n) {
                    index = n;
                }
                if (index > 0) {
                    out.append(str.substring(0, index));

                }
                if (index == -1) {
                    return str;
                }
            }
            index += 2;
            int n = str.indexOf(";", index);
            // an entity without a closing ';' is kept as it is
            if (n == -1) {
                out.append(str.substring(index - 2));
                break;
            }
            if (n != -1) {
                String code = str.substring(index, n);

                char ch = '\0';
                int base = 10;

                if (!code.isEmpty() && (code.charAt(0) == 'x' || code.charAt(0) == 'X')) {
                    base = 16;
                    code = code.substring(1);
                }

                // A code that is not a number, e.g. "&#abc;", is dropped from the output rather
                // than copied.
                try {
                    int cp = Integer.parseInt(code, base);
                    if (Character.isValidCodePoint(cp)) {
                        out.appendCodePoint(cp);
                    } else {
                        ch = (char) cp;
                        out.append(new Character(ch).toString());
                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // Text between this ';' and the next "&#" is copied as is. Once none remains, the tail
            // after the last ';' is copied and the loop ends on index -1.
            index = str.indexOf("&#", n);
            if (index - n > 1) {
                out.append(str.substring(n + 1, index));
            }
            // 当使用indexOf()方法循环遍历字符串时，需要注意下面这段代码段，先把末尾字符串append到out中再跳出循环
            // Note: Be careful with infinite loop
            if (index == -1 && ++n != str.length()) {
                out.append(str.substring(n, str.length()));
            }
        }
        str = out.toString();
        return str;
    }
}
