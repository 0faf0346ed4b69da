/*
 * Adapts a list of DataItem entries, each pairing a value with a view type, to a RecyclerView.
 * View types are registered with a layout and a holder class, either from an ItemViews annotation
 * on the subclass at construction or through registerViewType. onCreateViewHolder inflates the
 * layout and builds the holder by reflection through its one-View constructor. Binding passes the
 * item's data to the holder and then to the overridable onBindData. The add, set and clear methods
 * only change the list and send no notification, so callers must notify the RecyclerView
 * themselves; swapItems does notify.
 */
package app.common.recycler;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * 多类型ViewType的Adapter
 *
 * @param <DATA> 数据类型
 */
public class MultiTypeAdapter<DATA> extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * 保存viewType的layout等类型信息, 以便创建VH
     */
    public final SparseArray<ViewTypeInfo> viewTypeInfos = new SparseArray<>();

    /**
     * Backing list, where the list index is the adapter position. getItems returns this same list,
     * so outside changes to it affect the adapter.
     */
    public final List<DataItem<DATA>> items = new ArrayList<>();

    public Context context;

    public LayoutInflater inflater;


    public MultiTypeAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Reads ItemViews from the runtime subclass, so an annotated subclass has its view types
        // registered during construction.
        ItemViews viewsAnnotation = this.getClass().getAnnotation(ItemViews.class);
        if (viewsAnnotation != null) {
            ItemView[] itemViews = viewsAnnotation.value();
            if (itemViews != null && itemViews.length > 0) {
                for (int i = 0; i < itemViews.length; i++) {
                    ItemView itemView = itemViews[i];
                    registerViewType(itemView.viewType(), itemView.layout(), itemView.holder());
                }
            }
        }
    }

    public DataItem<DATA> getDataItem(int position) {
        // An out-of-range position gives null instead of throwing.
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    /**
     * Unlike getDataItem, this throws when the position is outside the list.
     */
    public DATA getData(int position) {
        DataItem<DATA> dataItem = getDataItem(position);
        if (dataItem == null) {
            throw new RuntimeException("Can't get data.");
        }
        return dataItem.data;
    }

    /**
     * subclass can override this method
     * to replace the default viewType.
     *
     * @param position position
     * @return viewType
     */
    @Override
    public int getItemViewType(int position) {
        DataItem<DATA> dataItem = getDataItem(position);
        if (dataItem == null) {
            throw new RuntimeException("Can't get view type.");
        }
        return dataItem.viewType;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes whenever the item moves.
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A view type never passed to registerViewType leaves no info here, and null is returned.
        ViewTypeInfo viewTypeInfo = viewTypeInfos.get(viewType);
        if (viewTypeInfo == null) {
            return null;
        }
        // Create a new view.
        View view = inflater.inflate(viewTypeInfo.layout, parent, false);
        // Create holder.
        BaseViewHolder holder = null;
        try {
            // Uses the View constructor found in registerViewType. Any failure, including an
            // exception thrown inside the constructor, is rethrown as a RuntimeException.
            holder = viewTypeInfo.constructor.newInstance(view);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        holder.setAdapter(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        DataItem<DATA> dataItem = getDataItem(position);
        // A position outside the list binds null data rather than throwing.
        DATA data = dataItem == null ? null : dataItem.data;
        holder.saveCurrentData(data);
        holder.setData(data, position);
        onBindData(holder, data, position);
    }

    /**
     * Hook for subclasses, called after holder.setData with the same data and position. It does
     * nothing by default.
     */
    public void onBindData(BaseViewHolder<?> holder, DATA data, int position) {

    }

    /**
     * swap items with animation.
     *
     * @param fromPosition from
     * @param toPosition   to
     */
    public void swapItems(int fromPosition, int toPosition) {
        // Collections.swap exchanges only the two items, but notifyItemMoved shifts every item in
        // between. The second move puts the displaced item back in place. Example: from=1, to=4
        // turns [a,b,c,d,e] into [a,e,c,d,b]. The first notify displays a,c,d,e,b; shifted=3 then
        // moves e from 3 to 1, giving a,e,c,d,b.
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        if (Math.abs(fromPosition - toPosition) > 1) {
            int shifted = fromPosition < toPosition ? toPosition - 1 : toPosition + 1;
            notifyItemMoved(shifted, fromPosition);
        }
    }

    /**
     * The holder class must declare a constructor taking one View, or registration throws here
     * rather than at view creation. Registering the same viewType again replaces the earlier
     * entry.
     */
    public void registerViewType(int viewType, int layout, Class<? extends BaseViewHolder> holderClass) {
        // Holder constructor.
        Constructor<? extends BaseViewHolder> constructor = null;
        try {
            constructor = holderClass.getDeclaredConstructor(View.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        ViewTypeInfo viewTypeInfo = new ViewTypeInfo();
        viewTypeInfo.viewType = viewType;
        viewTypeInfo.layout = layout;
        viewTypeInfo.constructor = constructor;
        viewTypeInfos.put(viewType, viewTypeInfo);
    }

    public Context getContext(){
        return context;
    }

    /**
     * add an data item.
     *
     * @param data data.
     */
    public void addItem(DATA data) {
        // Appends to the end with view type 0.
        addTypedItem(0, data);
    }

    public void addTypedItem(int viewType, DATA data) {
        final DataItem<DATA> dataItem = new DataItem<>(viewType, data);
        items.add(dataItem);
    }

    public void setItem(int position, int viewType, DATA data) {
        DataItem<DATA> dataItem = new DataItem<>(viewType, data);
        items.set(position, dataItem);
    }

    /**
     * add a list of data.
     *
     * @param dataList data list
     */
    public <T extends DATA> void addAllItems(Collection<T> dataList) {
        // Every element is appended with view type 0.
        addAllTyped(0, dataList);
    }

    public <T extends DATA> void addAllTyped(int viewType, Collection<T> dataList) {
        for (T data : dataList) {
            addTypedItem(viewType, data);
        }
    }

    /**
     * Appends the given items as they are, keeping their own view types.
     */
    public void addItemList(List<DataItem<DATA>> dataList) {
        items.addAll(dataList);
    }

    public void clearItems() {
        items.clear();
    }

    public List<DataItem<DATA>> getItems() {
        return items;
    }

    /**
     * Types come out in SparseArray key order, which is ascending.
     */
    public int[] getViewTypes() {
        int[] types = new int[viewTypeInfos.size()];
        for (int i = 0; i < viewTypeInfos.size(); i++) {
            types[i] = viewTypeInfos.valueAt(i).viewType;
        }
        return types;
    }

    /**
     * Builds a new list that holds only the data values, in item order.
     */
    public List<DATA> getDataList() {
        List<DATA> dataList = new ArrayList<>();
        for (DataItem<DATA> item : items) {
            dataList.add(item.data);
        }
        return dataList;
    }

    /**
     * Registration record: the layout to inflate for a view type and the holder constructor used
     * for it.
     */
    public class ViewTypeInfo {
        public int viewType;

        public int layout;

        public Constructor<? extends BaseViewHolder> constructor;
    }

    /**
     * One adapter entry: a data value and the view type used to create and bind its holder.
     */
    public static class DataItem<T> {
        public T data;

        public int viewType;

        public DataItem(int viewType, T data) {
            this.data = data;
            this.viewType = viewType;
        }
    }

}
