/*
 * Looks up a value of type T for a key of type K.
 */
package app.data;

/**
 * 按key获取数据的接口
 */
public interface KeyedLoader<K,T> {
    T get(K key);
}
