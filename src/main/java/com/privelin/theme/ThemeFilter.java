/*
 * Declares a predicate that decides whether a given theme is accepted.
 */
package com.privelin.theme;

public interface ThemeFilter {
    boolean matches(ThemeManager.Theme theme);
}
