/*
 * Represents a named symbol with a unicode string and a language tag, and its identity depends
 * only on key. The instance equals, hashCode and the static equals all compare only the key, so
 * entries with different names but the same key count as equal.
 */
package app.style;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SymbolEntry implements Serializable {

    private static final long serialVersionUID = -2247544757172419105L;

    @SerializedName("n")
    private String name;

    @SerializedName("k")
    private String key;

    @SerializedName("u")
    private String unicode;

    @SerializedName("l")
    private String lang;

    public SymbolEntry() {
    }

    /**
     * Also accepts a CharSequence that matches when its text equals key, so entries can be found
     * by a key string. A null argument matches only an entry whose key is null or empty.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return TextUtils.isEmpty(key);

        if (obj instanceof CharSequence)
            return TextUtils.equals(((CharSequence)obj), key);

        if (obj instanceof SymbolEntry)
            return TextUtils.equals(((SymbolEntry) obj).key, key);
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes only key, consistent with comparisons between entries, and a null key hashes to
        // 0.
        return key == null ? 0 : key.hashCode();
    }

    public String getKey() {
        return key;
    }

    public String getLang() {
        return lang;
    }

    public String getName() {
        return name;
    }

    public String getUnicode() {
        return unicode;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUnicode(String unicode) {
        this.unicode = unicode;
    }

    public SymbolEntry(String name, String key, String unicode) {
        this.name = name;
        this.key = key;
        this.unicode = unicode;
    }

    /**
     * Two nulls are equal, and exactly one null is not equal even when the other's key is empty,
     * unlike the instance equals(null). Otherwise the keys are compared.
     */
    public static boolean equals(SymbolEntry p1, SymbolEntry p2) {
        if (p1 == p2)
            return true;

        if (p1 == null || p2 == null)
            return false;

        return TextUtils.equals(p1.key, p2.key);
    }
}
