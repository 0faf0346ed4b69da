/*
 * Two constants that tell whether an expansion targets storage or user count.
 */
package com.qihoo.cloudisk.function.pay.unused_nativite_pay.expand;

public enum ExpandContentType {
    /*存储扩容*/
    EXPAND_STORAGE,
    /*用户扩容*/
    EXPAND_USERS
}
