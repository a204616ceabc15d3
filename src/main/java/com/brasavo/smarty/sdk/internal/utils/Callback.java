/*
 * Single-method callback that delivers one result of type T.
 */
package com.brasavo.smarty.sdk.internal.utils;

public interface Callback<T> {
    void onFinish(T result);
}
