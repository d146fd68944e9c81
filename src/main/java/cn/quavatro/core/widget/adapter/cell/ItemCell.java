/*
 * Base for one kind of list row, pairing a data type with a view holder. The adapter asks each
 * registered cell whether an item matches, then lets the matching cell create and bind holders.
 * The data type is found once by reflection and cached. ViewHolder adds layout inflation, a
 * full-span flag, and attach and detach hooks that the adapter forwards.
 */
package cn.quavatro.core.widget.adapter.cell;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * RecyclerView 渲染基类
 * - 用于Adapter中实现不同的cell的反射调用；
 *
 * @param <T>    处理的数据类型
 * @param <VH>   渲染的viewHolder
 */
public abstract class ItemCell<T, VH extends ItemCell.ViewHolder> {

    public final static int DEFAULT_SPAN_SIZE = 300;
    /**
     * Cached result of getDataClass; null until the first call.
     */
    private Class<T> dataClass = null;

    /**
     * 验证数据是否为该cell处理的数据类型；
     * 这里直接使用T在验证的时候会一直是Object类型，所以使用反射获取的Class；
     * @param data 验证的目标数据
     */
    public final boolean matches(Object data) {
        Class<T> clazz = this.getDataClass();
        // isInstance is false for null, so null data never matches any cell.
        return clazz.isInstance(data);
    }

    /**
     * 反射获取数据对应的Class
     */
    public final Class<T> getDataClass() {
        // Reads the first type argument of the runtime class's direct generic superclass, so a
        // subclass must name T there as a concrete class. A raw superclass or a type variable
        // makes one of the casts below throw ClassCastException.
        if (this.dataClass == null) {
            Type superclass = this.getClass().getGenericSuperclass();
            ParameterizedType parameterizedType = (ParameterizedType) superclass;
            this.dataClass = (Class) parameterizedType.getActualTypeArguments()[0];
        }
        return this.dataClass;
    }

    public abstract ViewHolder createViewHolder(ViewGroup parent);

    /**
     * @param holder 渲染参数
     * @param item 数据参数
     * @param position 位置参数
     */
    public abstract void bindData(VH holder, T item, int position);
    public void bind(ViewHolder holder, Object data, int position) {
        this.bindData((VH) holder, (T) data, position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public static View inflateView(@NonNull ViewGroup parent, @LayoutRes int layoutId) {
            return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        }

        public ViewHolder(@NonNull ViewGroup parent, @LayoutRes int layoutId){
            this(ViewHolder.inflateView(parent, layoutId));
        }

        public boolean isFullSpan() {
            return false;
        }

        public void onDetach() { }

        public void onAttach() { }
    }

    public int getSpanSize() {
        return  DEFAULT_SPAN_SIZE;
    }
}
