/*
 * Presenter that can reload; BaseStatusFragment calls reload on retry taps.
 */
package com.qihoo.cloudisk.mvp;

public interface Reloadable extends Presenter{
    void reload();
}
