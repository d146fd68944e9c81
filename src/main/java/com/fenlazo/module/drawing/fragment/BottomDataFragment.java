/*
 * Adds to BottomFragment a command string read from the arguments and an optional DataListener,
 * through which a subclass hands results back. Callers chain withArguments, often with a Bundle
 * from ArgsBuilder, and setListener2. The subclass then calls dispatchResult, which tags each
 * result with the class name and the command.
 */
package com.fenlazo.module.drawing.fragment;

import android.os.Bundle;

import java.io.Serializable;

public abstract class BottomDataFragment<T> extends BottomFragment {
    private String cmd;
    private DataListener<T> listener;

    public interface DataListener<T>{
        void onDataResult(String fragmentKey, String cmd, T data, boolean isOver);
    }

    @Override
    public void readArguments(Bundle arguments) {
        super.readArguments(arguments);
        // readArguments runs from onCreateView, so cmd stays null until the view is first created.
        // After that, a missing key gives an empty string.
        cmd = arguments.getString("cmd", "");
    }

    public String getCmd() {
        return cmd;
    }

    public DataListener<T> getListener2() {
        return listener;
    }

    /**
     * isOver is passed as false on every call. The key passed is the class name, the same value
     * getFragmentKey returns unless a subclass overrides it.
     */
    public void dispatchResult(T data){
        DataListener<T> listener = getListener2();
        if (listener != null) {
            listener.onDataResult(getClass().getName(), cmd, data, false);
        }
    }
    public BottomDataFragment withArguments(Bundle bundle) {
        setArguments(bundle);
        return this;
    }
    public BottomDataFragment setListener2(DataListener<T> listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onDestroy() {
        // The listener is dropped on destroy so that the fragment stops referencing the receiver.
        listener = null;
        super.onDestroy();
    }

    /**
     * A fluent wrapper that writes into one Bundle. build returns that same instance, so puts made
     * after build still change it.
     */
    public static class ArgsBuilder{
        public Bundle bundle = new Bundle();

        public Bundle build(){
            return bundle;
        }

        public ArgsBuilder putBoolean(String key, boolean value) {
            bundle.putBoolean(key, value);
            return this;
        }

        public ArgsBuilder putFloat(String key, float value) {
            bundle.putFloat(key, value);
            return this;
        }

        public ArgsBuilder putInt(String key, int value) {
            bundle.putInt(key, value);
            return this;
        }

        public ArgsBuilder putLong(String key, long value) {
            bundle.putLong(key, value);
            return this;
        }

        public ArgsBuilder putSerializable(String key, Serializable value) {
            bundle.putSerializable(key, value);
            return this;
        }

        public ArgsBuilder putString(String key, String value) {
            bundle.putString(key, value);
            return this;
        }
    }
}
