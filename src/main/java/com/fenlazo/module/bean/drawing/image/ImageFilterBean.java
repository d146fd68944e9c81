/*
 * Filter descriptor with a name, a key and an intensity, compared and hashed by key alone. An
 * intensity of -1 marks a filter without adjustable strength.
 */
package com.fenlazo.module.bean.drawing.image;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class ImageFilterBean {

    public ImageFilterBean(String name, String key) {
        this.name = name;
        this.key = key;
        // -1 makes isSupportConfig return false.
        this.intensity = -1;
    }

    public ImageFilterBean(String name, String key,int intensity) {
        this.name = name;
        this.key = key;
        this.intensity = intensity;
    }

    @SerializedName("n")
    public String name;

    @SerializedName("k")
    public String key;

    @SerializedName("i")
    public int intensity;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        if(obj instanceof String){
            return ((String) obj).equals(key);
        }

        ImageFilterBean that = (ImageFilterBean) obj;
        // TextUtils.equals counts two null keys as equal, which matches hashCode giving 0 for a
        // null key.
        return TextUtils.equals(key, that.key);
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }

    /**
     * True for an intensity of 0 or more. The two-argument constructor sets -1, so filters built
     * with it report false.
     */
    public boolean isSupportConfig(){
        return intensity>=0;
    }
}
