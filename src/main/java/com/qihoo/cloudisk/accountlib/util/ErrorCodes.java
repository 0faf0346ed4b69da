/*
 * Sorts server error codes into two fixed, disjoint sets, token-invalid and account-blocked, by
 * switch fall-through. Any other code, including 0, gives false from both checks.
 */
package com.qihoo.cloudisk.accountlib.util;

/**
 * 错误码定义类
 */
public class ErrorCodes {
    /**
     * token过期错误码过滤
     */
    public static boolean isTokenInvalidCode(int code) {
        switch (code) {
            case 22008:
            case 10006:
            case 2006:
                return true;
        }
        return false;
    }

    /**
     * 账户锁定错误码过滤
     */
    public static boolean isAccountBlockedCode(int code) {
        switch (code) {
            case 2901:
            case 8908:
            case 2008:
            case 40004:
                return true;
        }
        return false;
    }
}
