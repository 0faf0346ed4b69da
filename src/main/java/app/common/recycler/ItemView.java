/*
 * Runtime type annotation pairing a view type number with a layout int and a holder class, which
 * defaults to DefaultViewHolder.
 */
package app.common.recycler;

import com.qihoo.cloudisk.widget.recycler.DefaultViewHolder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ItemView {

    int viewType() default 0;

    int layout();

    Class<? extends BaseViewHolder> holder() default DefaultViewHolder.class;
}
