/*
 * Maps a space type to its display name; any code other than 1 or 4 falls to the default name.
 */
package com.qihoo.cloudisk.function.file.viewmodel;

public class FileSpaceNames {

    public static String getSpaceName(int spaceType) {
        switch (spaceType) {
            case 1:
                return "我的文件";
            case 4:
                return "保险箱";
            default:
                return "共享文件";
        }
    }
}
