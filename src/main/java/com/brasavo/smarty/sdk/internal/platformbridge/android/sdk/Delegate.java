package com.brasavo.smarty.sdk.internal.platformbridge.android.sdk;

/**
 * Calls native function pointers handed over by the Unity plugin. The forms with a data pointer pass
 * it first, then the arguments; the native library is loaded by the plugin.
 */
public class Delegate {

    static native void call(long funcPtr);

    static native void call(long funcPtr, Object arg0, Object arg1);

    static native void call(long notifyFuncPtr, long dataPtr);

    static native void call(long notifyFuncPtr, long dataPtr, Object arg0);

    static native void call(long notifyFuncPtr, long dataPtr, Object arg0, Object arg1);

    static native void call(long notifyFuncPtr, long dataPtr, Object arg0, int arg1, Object arg2);

    static native void call(long notifyFuncPtr, long dataPtr, Object arg0, Object arg1, Object arg2);
}
