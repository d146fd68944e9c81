/*
 * Mutable holder pairing a key and a value with an int state; all three are set in the constructor
 * and each can be replaced on its own through setters.
 */
package app.token;

public abstract class IdValueHolder<A,T> {
    private int state;
    private A key;
    private T value;

    public IdValueHolder(int state,A key, T value) {
        this.state = state;
        this.key = key;
        this.value = value;
    }

    public A getKey() {
        return key;
    }

    public T getValue() {
        return value;
    }

    public int getState() {
        return state;
    }

    public void setKey(A key) {
        this.key = key;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public void setState(int state) {
        this.state = state;
    }
}
