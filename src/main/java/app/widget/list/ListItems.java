/*
 * Runtime annotation on a ListAdapter2 subclass listing its ListItem registrations, one per view
 * type.
 */
package app.widget.list;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ListItems {
    ListItem[] value();
}
