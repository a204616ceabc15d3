/*
 * SDK-owned subclass of Android's Pair that adds no behaviour.
 */
package com.brasavo.smarty.sdk.internal.utils;

public class Pair<F, S> extends android.util.Pair<F, S> {
    public Pair(F first, S second) {
        super(first, second);
    }
}
