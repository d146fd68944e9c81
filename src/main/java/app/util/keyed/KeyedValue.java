/*
 * Holds a string key, a time and an index fixed at construction, plus a value that withValue sets
 * on the same object and returns for chaining.
 */
package app.util.keyed;

public class KeyedValue<T> {
    private String key;
    private T value;
    private long time;
    private int index;
    public KeyedValue(String key,long time,int index){
        this.key=key;
        this.time=time;
        this.index=index;
    }
    public String getKey(){
        return this.key;
    }
    public KeyedValue withValue(T value){
        this.value=value;
        return this;
    }
    public T getValue(){
        return this.value;
    }
    public long getTime(){
        return this.time;
    }
    public int getIndex(){
        return this.index;
    }
}
