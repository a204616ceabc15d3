/*
 * SDK-owned subclass of Android's SparseArray that adds no members.
 */
package com.brasavo.smarty.sdk.internal.utils;

public class SparseArray<E> extends android.util.SparseArray<E> {
}
