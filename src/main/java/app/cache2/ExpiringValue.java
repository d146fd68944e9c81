/*
 * Holds a value with an expiry in epoch seconds, compared against System.currentTimeMillis() /
 * 1000; any expiry below 1 never expires.
 */
package app.cache2;

public class ExpiringValue<T> {
    private T value;
    private long expireTime;

    public ExpiringValue()
    {

    }

    public ExpiringValue(T data, long expire)
    {
        this.value = data;
        this.expireTime = expire;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * Adds a grace period and ignores a null value: expiry 1000 with time 60 stays valid until the
     * clock reaches second 1060.
     */
    public boolean isValidFor(long time){
        return expireTime < 1 || (expireTime + time) > System.currentTimeMillis() / 1000;
    }

    public boolean isValid(){
        return value != null && (expireTime < 1 || expireTime > System.currentTimeMillis() / 1000);
    }
}
