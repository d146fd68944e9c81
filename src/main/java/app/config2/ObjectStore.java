/*
 * Process-wide store of objects grouped into buckets keyed by a class name, with a null class
 * mapping to a shared "default" bucket. getInstance lazily creates the single instance, and
 * resetAll empties and discards it so the next getInstance starts fresh. Values are one-shot:
 * takeValue removes what it returns, so a second take of the same key yields the caller's default.
 */
package app.config2;

import java.util.HashMap;
import java.util.Map;

public class ObjectStore {

    private static ObjectStore instance;

    /**
     * The outer key is the class name or "default"; the inner map holds the values for that
     * bucket.
     */
    private final Map<String, Map<String, Object>> values = new HashMap<>();

    private ObjectStore(){

    }

    public static void resetAll(){
        if(instance != null){
            instance.values.clear();
            instance = null;
        }
    }

    public static ObjectStore getInstance() {
        if(instance == null){
            instance = new ObjectStore();
        }
        return instance;
    }

    private Map<String, Object> getBucket(Class pkg){
        return findBucket(pkg, false);
    }

    /**
     * With onlyFind true, a missing bucket yields null instead of being created, so reads and
     * removals never add empty buckets.
     */
    private Map<String, Object> findBucket(Class pkg, boolean onlyFind){
        String key = pkg == null ? "default" : pkg.getName();
        Map<String, Object> saver = values.get(key);
        if(!onlyFind && saver == null){
            saver = new HashMap<>();
            values.put(key, saver);
        }
        return saver;
    }

    /**
     * clear(null) drops every bucket, not just the default one.
     */
    public void clearAll(){
        clear(null);
    }

    public void clear(Class pkg){
        if(pkg == null){
            values.clear();
        }else {
            values.remove(pkg.getName());
        }
    }

    public <T> T takeValue(Class pkg, String key, T d){
        if(key == null || key.isEmpty()) return d;
        Object result = null;
        Map<String, Object> saver = findBucket(pkg, true);
        if(key != null && !key.isEmpty() && saver != null && saver.containsKey(key)){
            result = saver.remove(key);
        }
        // putValue never stores null (it removes instead), so null here means absent and the
        // default is returned; the cast is unchecked.
        if(result == null) return d;
        return (T) result;
    }

    public <T> T takeDefault(String key, T d){
        return takeValue(null, key, d);
    }

    public ObjectStore putValue(Class pkg, String key, Object value){
        if(key == null || key.isEmpty()){
            return this;
        }
        // Passing a null value removes the key, so null never gets stored.
        if(value != null){
            getBucket(pkg).put(key, value);
        }else {
            Map<String, Object> saver = findBucket(pkg, true);
            if(saver != null){
                saver.remove(key);
            }
        }
        return this;
    }

    public ObjectStore putDefault(String key, Object value){
        return putValue(null, key, value);
    }
}
