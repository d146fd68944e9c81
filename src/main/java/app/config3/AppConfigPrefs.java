/*
 * Lazily created singleton whose typed getters fall back to the caller's default and whose typed
 * putters write first and announce the change afterwards. Reads and writes of the same key
 * serialize on the interned key string, while different keys take different locks. Listeners read
 * the announced value back through the event's as* helpers, which turn a type mismatch into false,
 * 0 or null instead of throwing.
 */
package app.config3;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.AppContext;

import org.greenrobot.eventbus.EventBus;

/**
 * Process-wide wrapper over the private "app_config_param" preferences. Every put with a usable
 * key also hands a ConfigChangeEvent to EventBus.getDefault().q.
 */
public class AppConfigPrefs {
    /**
     * volatile so the double-checked lock in getInstance cannot hand out a partly constructed
     * instance.
     */
    private static volatile AppConfigPrefs instance = null;

    private final SharedPreferences prefs;

    private AppConfigPrefs()
    {
        prefs = AppContext.getContext().getSharedPreferences("app_config_param", Context.MODE_PRIVATE);
    }

    /**
     * Only drops the reference: the next getInstance builds a new wrapper, while callers still
     * holding the old one keep using it.
     */
    public static void reset()
    {
        instance = null;
    }
    public static AppConfigPrefs getInstance()
    {
        if(instance == null)
        {
            synchronized (AppConfigPrefs.class) {
                if(instance == null)
                {
                    instance = new AppConfigPrefs();
                }
            }
        }
        return instance;
    }

    public float getFloat(String key, float value)
    {
        // A null or empty key returns the default without touching the preferences; every getter
        // and putter below uses the same guard.
        if(key == null || key.isEmpty()) return value;

        // intern() maps equal key strings to one object, so every caller using the same key text
        // shares this lock.
        synchronized (key.intern()) {
            return prefs.getFloat(key, value);
        }
    }
    public int getInt(String key, int value)
    {
        if(key == null || key.isEmpty()) return value;

        synchronized (key.intern()) {
            return prefs.getInt(key, value);
        }
    }

    public long getLong(String key, long value)
    {
        if(key == null || key.isEmpty()) return value;

        synchronized (key.intern()) {
            return prefs.getLong(key, value);
        }
    }

    public String getString(String key, String value)
    {
        if(key == null || key.isEmpty()) return value;

        synchronized (key.intern()) {
            return prefs.getString(key, value);
        }
    }

    public boolean getBoolean(String key, boolean value)
    {
        if(key == null || key.isEmpty()) return value;

        synchronized (key.intern()) {
            return prefs.getBoolean(key, value);
        }
    }

    public void putFloat2(String key, float value)
    {
        if(key == null || key.isEmpty()) return;

        synchronized (key.intern()) {
            // apply() updates the in-memory values at once and writes to disk in the background,
            // so a read right after this put already sees the new value.
            prefs.edit().putFloat(key, value).apply();
        }

        // Posted after the lock is released, so subscribers never run while holding the key's
        // monitor.
        EventBus.getDefault().post(new ConfigChangeEvent(key, value));
    }

    public void putInt2(String key, int value)
    {
        if(key == null || key.isEmpty()) return;

        synchronized (key.intern()) {
            prefs.edit().putInt(key, value).apply();
        }

        EventBus.getDefault().post(new ConfigChangeEvent(key, value));
    }

    public void putLong2(String key, long value)
    {
        if(key == null || key.isEmpty()) return;

        synchronized (key.intern()) {
            prefs.edit().putLong(key, value).apply();
        }

        EventBus.getDefault().post(new ConfigChangeEvent(key, value));
    }

    public void putString2(String key, String value)
    {
        if(key == null || key.isEmpty()) return;

        synchronized (key.intern()) {
            // A null value removes the key, yet the event still goes out with a null value, which
            // asString reports as null.
            if(value == null)
            {
                prefs.edit().remove(key).apply();
            }else{
                prefs.edit().putString(key, value).apply();
            }
        }

        EventBus.getDefault().post(new ConfigChangeEvent(key, value));
    }

    public void putBoolean2(String key, boolean value)
    {
        if(key == null || key.isEmpty()) return;

        synchronized (key.intern()) {
            prefs.edit().putBoolean(key, value).apply();
        }

        EventBus.getDefault().post(new ConfigChangeEvent(key, value));
    }



    /**
     * Carries the key and the boxed value of one put. The as* readers never throw: putInt2 stores
     * an Integer, so asInt returns the number while asLong and asFloat hit a ClassCastException
     * and return 0; a null value fails unboxing and also gives 0.
     */
    public static class ConfigChangeEvent
    {
        private String key;
        private Object value;

        public ConfigChangeEvent(String key, Object value)
        {
            this.key = key;
            this.value = value;
        }

        public boolean asBoolean()
        {
            if(value == null || !(value instanceof Boolean)) return false;
            return (Boolean) value;
        }

        public float asFloat()
        {
            try {
                return (float) value;
            }catch (Exception e){
                return 0;
            }
        }

        public int asInt()
        {
            try {
                return (int)value;
            }catch (Exception e){
                return 0;
            }
        }

        public String getKey() {
            return key;
        }

        public long asLong()
        {
            try {
                return (long)value;
            }catch (Exception e){
                return 0;
            }
        }

        public String asString()
        {
            if(value == null || !(value instanceof String)) return null;
            return (String) value;
        }

        /**
         * Compares this event's key with each given key and stops at the first match; no keys, or
         * an event without a key, gives false.
         */
        public boolean matchesKey(String... keys){
            if(keys == null || keys.length < 1 || key == null) {
                return false;
            }
            for (String key:keys) {
                if(this.key.equals(key)){
                    return true;
                }
            }
            return false;
        }
    }
}
