/*
 * Keeps an ordered list of items, each pairing a view type with its data, and turns them into rows
 * for a RecyclerView. View types are registered from an @ItemTypes annotation on the concrete
 * subclass or through registerViewType, each mapping a type to a layout and to a holder class. The
 * holder is built by reflection from its one-View constructor. onCreateViewHolder inflates the
 * registered layout and constructs the holder; onBindViewHolder hands the item's data to the
 * holder and then to the onBindItem hook. Apart from swapItems, the list mutators send no change
 * notifications, so callers must notify the adapter themselves.
 */
package com.qihoo.cloudisk.widget.recycler;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * 上一级公共Adapter
 */

public class BaseRecyclerAdapter<DATA> extends RecyclerView.Adapter {

    /**
     * Registration per view type, keyed by the type number; registering the same type again
     * replaces the earlier entry.
     */
    private final SparseArray<ViewTypeInfo> viewTypes = new SparseArray<>();
    /**
     * The order of this list is the adapter position order used by every position-based method
     * below.
     */
    private final List<Item<DATA>> items = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;

    public Context getContext2() {
        return context;
    }

    class ViewTypeInfo {
        int viewType;
        int layoutRes;
        Class<? extends RecyclerViewHolder> holderClass;
        Constructor<? extends RecyclerViewHolder> holderConstructor;
    }

    public List<Item<DATA>> getItems() {
        return items;
    }

    /**
     * Builds a new list on each call, keeping positions and any null data.
     */
    public List<DATA> getData2(){
        List<DATA> data = new ArrayList<>();
        for (Item<DATA> item : items){
            data.add(item.data);
        }
        return data;
    }

    public static class Item<T> {
        public T data;
        public int viewType;

        public Item(int viewType, T data) {
            this.data = data;
            this.viewType = viewType;
        }
    }

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        // getClass() is the runtime subclass, so the annotation is read from whichever concrete
        // adapter is being constructed.
        ItemTypes itemTypes = getClass().getAnnotation(ItemTypes.class);
        if (itemTypes == null){
            return ;
        }
        ItemType[] types = itemTypes.value();
        if (types == null || types.length <= 0){
            return ;
        }
        for (int i = 0; i < types.length; i++){
            ItemType type = types[i];
            registerViewType(type.index(), type.layoutRes(), type.holderClass());
        }
    }

    /**
     * 对 items插入 object
     */
    public void addItem(DATA data) {
        // Uses view type 0; createItemViewHolder returns null if type 0 was never registered.
        addItemWithType(0, data);
    }

    public void addItemWithType(int viewType, DATA data) {
        Item<DATA> item = new Item<>(viewType, data);
        items.add(item);
    }

    /**
     * 对 items修改 object
     */
    public void setItem(int index, int viewType, DATA data) {
        Item<DATA> item = new Item<>(viewType, data);
        // ArrayList.set throws IndexOutOfBoundsException unless 0 <= index < size; no change is
        // notified.
        items.set(index, item);
    }

    /**
     * 对items集合全添加
     */
    public void addAllItems(List<Item<DATA>> items) {
        // Items are appended as given, each keeping its own view type.
        this.items.addAll(items);
    }

    /**
     * 对 items集合全添加
     */
    public < T extends DATA > void addAll(Collection<T> collection) {
        addAllWithType(0, collection);
    }

    public < T extends DATA > void addAllWithType(int viewType, Collection<T> collection) {
        for (T data : collection) {
            addItemWithType(viewType, data);
        }
    }

    /**
     * 对items集合汇总 交换容器内两个item
     */
    public void swapItems(int a, int b) {
        // Swaps in the list, then reports moves that reproduce the swap. Example a=1, b=4 on
        // [A,B,C,D,E]: the list becomes [A,E,C,D,B]. Moving 1 to 4 shows [A,C,D,E,B], and moving 3
        // back to 1 shows [A,E,C,D,B]. Adjacent positions need only the first move.
        Collections.swap(items, a, b);
        notifyItemMoved(a, b);
        if (Math.abs(a - b) > 1) {
            notifyItemMoved(a < b ? b - 1 : b + 1, a);
        }
    }

    /**
     * 对items集合全删除
     */
    public void clearItems(){
        items.clear();
    }

    /**
     * ItemType 需要实现RecyclerViewHolder
     */
    public void registerViewType(int viewType, int layoutRes, Class<? extends RecyclerViewHolder> holderClass) {
        Constructor<? extends RecyclerViewHolder> constructor;
        try {
            // The holder class must declare a constructor taking exactly one View. A non-static
            // inner class does not qualify, because its constructor also takes the enclosing
            // instance. A missing constructor fails here, at registration, not when the list first
            // renders.
            constructor = holderClass.getDeclaredConstructor(View.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        ViewTypeInfo info = new ViewTypeInfo();
        info.viewType = viewType;
        info.layoutRes = layoutRes;
        info.holderClass = holderClass;
        info.holderConstructor = constructor;

        viewTypes.put(viewType, info);
    }


    public RecyclerViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Returns null for a view type that was never registered.
        ViewTypeInfo info = viewTypes.get(viewType);
        if (info == null) {
            return null;
        }
        // Passing parent with attachToRoot false lets the layout root get layout params from the
        // parent while RecyclerView does the attaching.
        View row = inflater.inflate(info.layoutRes, parent, false);
        RecyclerViewHolder newHolder;
        try {
            // Any reflective failure, including an exception thrown inside the holder's own
            // constructor, is rethrown unchecked.
            newHolder = info.holderConstructor.newInstance(row);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        newHolder.setAdapter(this);
        return newHolder;
    }

    public void bindViewHolder(RecyclerViewHolder holder, int pos) {
        Item<DATA> item = getItem(pos);
        // A position outside the list binds null data instead of throwing.
        final DATA data = item == null ? null : item.data;

        // The holder stores the data and renders it first; the subclass hook runs after the
        // holder's own setData.
        holder.saveCurrentData(data);
        holder.setData(data, pos);
        onBindItem(holder, data, pos);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public Item<DATA> getItem(int position){
        // The bounds check lets callers probe any position; out of range gives null.
        if (position >= 0 && position < items.size())
            return items.get(position);

        return null;
    }

    @Override
    public int getItemViewType(int position) {
        Item<DATA> item = getItem(position);
        // Unlike getItem, an out-of-range position here is an error.
        if (item == null) {
            throw new RuntimeException("Can't get view type.");
        }

        return item.viewType;
    }

    public DATA getItemData(int position){
        Item<DATA> item = getItem(position);
        if (item == null) {
            throw new RuntimeException("Can't get data.");
        }

        return item.data;
    }
    /**
     * 需要重写ViewHolder 的 OnBindView
     */
    protected void onBindItem(RecyclerViewHolder<?> holder, DATA data, int position) {
        //override
    }

    /**
     * 注册ViewType
     * @return 每个ViewType
     */
    public int[] getViewTypes(){
        // Order follows SparseArray's ascending keys, not registration order.
        int[] types = new int[viewTypes.size()];
        for (int i = 0; i < viewTypes.size(); i++){
            types[i] = viewTypes.valueAt(i).viewType;
        }
        return types;
    }

    /**
     * 返回下标
     */
    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it stays with the slot rather than the item, e.g.
        // after swapItems(1, 4).
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((RecyclerViewHolder)holder, position);
    }

}
