/*
 * Runtime type annotation grouping several ItemView entries so one class can declare more than one
 * view type.
 */
package app.common.recycler;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ItemViews {

    ItemView[] value();
}
