/*
 * Empty class with no fields or behaviour; AccountParamsMap holds one.
 */
package com.qihoo360.accounts.ui.base;

public class AccountParams {
}
