/*
 * Enumerates three creatable document kinds, each carrying a fixed integer code returned by
 * getValue.
 */
package com.qihoo.cloudisk.function.file.create;

public enum CreateFileType {
    Doc(1), Xls(2), PPt(3);

    private final int value;

    CreateFileType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
