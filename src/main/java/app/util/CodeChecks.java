/*
 * Tests whether an integer code belongs to either of two fixed code sets.
 */
package app.util;

public class CodeChecks {

    public static boolean isGroupOne(int e) {
        return e == 2008 || e == 2901 || e == 8908 || e == 40004;
    }

    public static boolean isGroupTwo(int e) {
        return e == 2006 || e == 10006 || e == 22008;
    }

}
