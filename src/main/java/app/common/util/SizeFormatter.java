/*
 * Turns byte counts into display numbers in binary units, where 1 KB = 1024 B. formatBytes and
 * formatFileSize pick the largest unit that keeps the value at least 1 and pass the division to
 * formatDecimal. formatDecimal rounds to two decimals and drops trailing zeros. toUnitValue picks
 * units the same way but divides in integers.
 */
package app.common.util;

import java.util.Locale;

public final class SizeFormatter {

    /**
     * Parses the text as a whole number of gigabytes and multiplies in long arithmetic, e.g. "2"
     * gives "2147483648"; non-numeric text throws NumberFormatException.
     */
    public static String gigabytesToBytes(String gigabytes) {
        // 1024 * 1024 * 1024
        long count = Long.valueOf(gigabytes) * 1024 * 1024 * 1024L;
        return String.valueOf(count);
    }

    /**
     * Converts bytes into a number in the largest fitting unit (B, KB, MB or GB),
     * without the unit, e.g. "2", "5.52", "11". At most two decimals are kept.
     */
    public static String formatBytes(long bytes) {
        String retStr = "0";
        // Zero and negative counts keep "0".
        if(bytes <= 0) {

        } else if(bytes < 1024) {
            // XXX Bytes
            retStr = String.valueOf(bytes);
        } else if(bytes < 1024 * 1024) {
            // XX.XX KB
            retStr = formatDecimal(bytes, 1024d);
        } else if(bytes < 1024 * 1024 * 1024){
            // XX.XX MB
            retStr = formatDecimal(bytes, 1024d * 1024d);
        } else {
            // XX.XX GB
            retStr = formatDecimal(bytes, 1024d * 1024d * 1024d);
        }
        return retStr;
    }

    public static double toUnitValue(long bytes) {
        double value;
        if(bytes <= 0) {
            value = 0;
        } else if(bytes < 1024) {
            value = bytes;
        } else if(bytes < 1024 * 1024) {
            // Integer division truncates before widening to double, e.g. 1536 bytes gives 1.0
            // rather than 1.5.
            value = bytes / 1024;
        } else if(bytes < 1024 * 1024 * 1024) {
            value = bytes / (1024 * 1024);
        } else {
            value = bytes / (1024 * 1024 * 1024);
        }
        return value;
    }

    public static String formatFileSize(long fileS) {
        String retSize = "0 B";

        if(fileS <= 0) {
            retSize = "0 B";
        } else if(fileS < 1024) {
            retSize = fileS + " B";
        } else if(fileS < 1048576/*1024*1024*/) {
            retSize = formatDecimal(fileS, 1024d) + " KB";
        } else if(fileS < 1073741824/*1024*1024*1024*/) {
            retSize = formatDecimal(fileS, 1048576d) + " MB";
        } else if(fileS < (long)1048576/*1024*1024*/ * 1024 * 1024) {
            retSize = formatDecimal(fileS, 1073741824d) + " GB";
        } else {
            retSize = formatDecimal(fileS, 1024d * 1024d * 1024d * 1024d) + " TB";
        }

        return retSize;
    }

    public static String formatDecimal(double sourceValue, double divideBase) {
        // Uses the default locale, so the decimal separator may be a comma.
        String retStr = String.format(Locale.getDefault(), "%.02f", sourceValue / divideBase);
        // Two trailing zeros are removed together with the separator, e.g. "2.00" becomes "2".
        if (retStr.endsWith("00")) {
            return retStr.substring(0, retStr.length() - 3);
        }
        // drop a single trailing zero, e.g. "5.50" -> "5.5"
        return retStr.endsWith("0") ? retStr.substring(0, retStr.length() - 1) : retStr;
    }
}
