/*
 * BaseAdapter whose rows are view-type and data pairs. Each view type maps to a layout and to a
 * ViewHolder class built by reflection through its single-View constructor. Types are registered
 * from a ListItems annotation on the adapter's class or through registerHolder. getView inflates a
 * row and creates its holder when there is no recycled view; otherwise it reuses the holder stored
 * in the view's tag. It then passes the data to the holder and the bindItem hook. Adding or
 * clearing items does not notify the list view.
 */
package app.widget.list;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ListAdapter2<DATA> extends BaseAdapter {

    /**
     * One row: the data with the view type that selects its layout and holder.
     */
    public static class Item<T> {
        public T data;
        public int viewType;

        public Item(int viewType, T data) {
            this.data = data;
            this.viewType = viewType;
        }
    }

    public class HolderInfo {
        public int layoutRes;
        public Constructor<? extends ViewHolder> constructor;
    }

    /**
     * Keyed by view type; registering a type again replaces its entry.
     */
    public final SparseArray<HolderInfo> holderInfos = new SparseArray<>();
    public final List<Item<DATA>> items = new ArrayList<>();

    public LayoutInflater inflater;

    public ListAdapter2(Context context) {
        inflater = LayoutInflater.from(context);

        // getClass() is the runtime class, and ListItems is not marked inherited, so only an
        // annotation declared on that concrete class is read.
        ListItems listItems = this.getClass().getAnnotation(ListItems.class);
        if (listItems != null) {
            ListItem[] annotations = listItems.value();
            if (annotations != null && annotations.length > 0) {
                for (int i = 0; i < annotations.length; i++) {
                    ListItem item = annotations[i];
                    registerHolder(item.viewType(), item.layout(), item.holder());
                }
            }
        }
    }

    public void addItem(int viewType, DATA data) {
        Item<DATA> item = new Item<>(viewType, data);
        items.add(item);
    }

    /**
     * Every element gets the same view type, in the collection's iteration order.
     */
    public <T extends DATA> void addItems(int viewType, Collection<T> dataList) {
        for (T data : dataList) {
            addItem(viewType, data);
        }
    }

    public void clearItems() {
        items.clear();
    }

    @Override
    public Item<DATA> getItem(int position) {
        // An out-of-range position gives null rather than throwing.
        if (position < 0 || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    public void registerHolder(int viewType, int layout, Class<? extends ViewHolder> holderClass) {
        Constructor<? extends ViewHolder> constructor;
        try {
            // Matches a constructor taking exactly one View, of any visibility; a missing one
            // fails at registration with a RuntimeException.
            constructor = holderClass.getDeclaredConstructor(View.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        HolderInfo holderInfo = new HolderInfo();
        holderInfo.layoutRes = layout;
        holderInfo.constructor = constructor;

        holderInfos.put(viewType, holderInfo);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The row's id is its position, so ids change when items move.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // ListView expects every view type to lie from 0 to getViewTypeCount() - 1, so registered
        // types should be 0 to 15.
        return 16;
    }

    @Override
    public int getItemViewType(int position) {
        Item<DATA> item = getItem(position);
        if (item == null) {
            // Positions with no item throw here.
            throw new RuntimeException("Can't get view type.");
        }
        return item.viewType;
    }

    public void bindItem(ViewHolder<?> holder, DATA data, int position) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Item<DATA> item = getItem(position);
        HolderInfo holderInfo = holderInfos.get(item.viewType);
        ViewHolder holder;
        if (convertView == null) {
            // Inflating against the parent without attaching gives the row the parent's layout
            // params.
            convertView = inflater.inflate(holderInfo.layoutRes, parent, false);
            try {
                holder = holderInfo.constructor.newInstance(convertView);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
            holder.setAdapter(ListAdapter2.this);
            // The tag lets a recycled row reuse its holder; ListView recycles rows by view type,
            // so the tagged holder matches the row's layout.
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Object data = item == null ? null : item.data;
        // Stored before setData runs, so getData returns the current item inside setData.
        holder.saveCurrentData(data);
        holder.setData(data, position);
        // Subclass hook, called after the holder's setData.
        bindItem(holder, (DATA) data, position);
        return convertView;
    }
}
