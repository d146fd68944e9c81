/*
 * Holds a login session as Gson reads it: user id, access token, refresh token, expiry, display
 * name and avatar. isValid compares the expiry with the current clock.
 */
package cn.quavatro.core.bean.user;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserToken implements Serializable {
    private static final long serialVersionUID = 1709844265976110234L;
    @SerializedName("uid")
    private long uid;
    @SerializedName("token")
    private String token;
    @SerializedName("ref_token")
    private String ref_token;
    /**
     * Compared as seconds since the epoch. Its default of 0 makes a token that never received an
     * expiry invalid.
     */
    @SerializedName("expiry")
    private long expiry;
    @SerializedName("name")
    private String name;
    @SerializedName("avatar")
    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    public long getExpiry() {
        return expiry;
    }

    public String getName() {
        return name;
    }

    public String getRef_token() {
        return ref_token;
    }

    public String getToken() {
        return token;
    }

    public long getUid() {
        return uid;
    }

    public boolean isValid() {
        // Integer division truncates milliseconds to whole seconds before the strict comparison.
        // At 1000500 ms the current time is 1000, so expiry 1000 is already invalid and expiry
        // 1001 is still valid.
        return System.currentTimeMillis() / 1000 < expiry;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setExpiry(long expiry) {
        this.expiry = expiry;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRef_token(String ref_token) {
        this.ref_token = ref_token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }
}
