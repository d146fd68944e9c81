/*
 * String-to-string map with typed lookups that fall back to a default. The default is used when
 * the key is absent or when the stored text cannot be converted. Parsing errors are caught and
 * never reach the caller.
 */
package cn.quavatro.core.bean.core;

import java.util.HashMap;

public class ParamsConfig extends HashMap<String,String> {
    private static final long serialVersionUID = -862809804306655342L;

    public String get(String key, String def) {
        try {
            // A key that is present but mapped to null returns null, not def.
            return super.containsKey(key) ? super.get(key) : def;
        } catch (Exception e) {
        }
        return def;
    }

    public long get(String key, long def) {
        try {
            // For example, "12" gives 12, while "12a" or a null value throws inside and yields
            // def.
            return super.containsKey(key) ? Long.parseLong(super.get(key)) : def;
        } catch (Exception e) {
        }
        return def;
    }

    public boolean get(String key, boolean def) {
        try {
            // A present key gives false for any text other than "true" in any letter case,
            // including null, so def applies only to absent keys.
            return super.containsKey(key) ? Boolean.parseBoolean(super.get(key)) : def;
        } catch (Exception e) {
        }
        return def;
    }

    public double get(String key, double def) {
        try {
            // Text that Double.parseDouble rejects, such as "abc", yields def.
            return super.containsKey(key) ? Double.parseDouble(super.get(key)) : def;
        } catch (Exception e) {
        }
        return def;
    }
}
