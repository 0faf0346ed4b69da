/*
 * Run-time-kept annotation that groups several ItemType entries so one class can declare many view
 * types.
 */
package com.qihoo.cloudisk.widget.recycler;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ItemTypes {
    ItemType[] value();
}
