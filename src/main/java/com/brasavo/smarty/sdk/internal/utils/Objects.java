/*
 * Null-safe equality: two nulls are equal, otherwise a.equals(b) decides.
 */
package com.brasavo.smarty.sdk.internal.utils;

public final class Objects {
    private Objects() {
    }

    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
