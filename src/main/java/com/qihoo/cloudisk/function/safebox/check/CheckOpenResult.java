/*
 * Three outcomes of the safe box check, each leading to its own screen.
 */
package com.qihoo.cloudisk.function.safebox.check;

public enum CheckOpenResult {
    OPEN, NOT_OPEN, NEED_VERIFY
}
