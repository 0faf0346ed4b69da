/*
 * Run-time-kept annotation describing one item view type on a class: its index, layout resource
 * and holder class, which defaults to DefaultViewHolder.
 */
package com.qihoo.cloudisk.widget.recycler;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ItemType {
    int index() default 0;

    int layoutRes();

    Class<? extends RecyclerViewHolder> holderClass() default DefaultViewHolder.class;
}
