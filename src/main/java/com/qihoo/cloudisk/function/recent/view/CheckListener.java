/*
 * Callback that reports an item's checked state changing to the given value.
 */
package com.qihoo.cloudisk.function.recent.view;

interface CheckListener<T> {
    void onItemChecked(T item, boolean checked);
}
