package app.widget.list;

import com.qihoo.cloudisk.widget.list.DefaultListViewHolder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Used by {@link ListAdapter2} for ListItem management.
 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ListItem {
    /**
     * Returns the layout resource id for list item.
     */
    int layout();

    /**
     * Returns the corresponding view holder for list item.
     */
    Class<? extends ViewHolder> holder() default DefaultListViewHolder.class;

    /**
     * Returns the view type id for list item.
     */
    int viewType() default 0;
}
