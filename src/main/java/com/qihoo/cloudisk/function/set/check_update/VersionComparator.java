/*
 * Compares dotted version strings part by part as integers and returns at the first part that
 * differs. When one string is a prefix of the other, the longer one wins, so "1.2.1" beats "1.2".
 * Any failure, such as a letter or a null input, gives -1, which isNewerVersion reads as not
 * newer.
 */
package com.qihoo.cloudisk.function.set.check_update;

public class VersionComparator {

    public static int compareVersion(String left, String right) {
        try {
            String[] leftParts = left.split("\\.");
            String[] rightParts = right.split("\\.");

            for (int i = 0; i < leftParts.length && i < rightParts.length; i++) {
                int result = Integer.valueOf(leftParts[i]).compareTo(Integer.valueOf(rightParts[i]));
                if (result != 0) {
                    return result;
                }
            }
            return leftParts.length - rightParts.length;
        } catch (Exception e) {
            return -1;
        }
    }

    public static boolean isNewerVersion(String newVersion, String oldVersion) {
        return compareVersion(newVersion, oldVersion) > 0;
    }
}
