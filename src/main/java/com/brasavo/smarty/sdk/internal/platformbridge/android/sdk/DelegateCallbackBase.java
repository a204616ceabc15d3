package com.brasavo.smarty.sdk.internal.platformbridge.android.sdk;

/**
 * A native callback: the function to notify, the handle of the C# delegate it serves, and the
 * function that releases that handle once this object is collected.
 */
public abstract class DelegateCallbackBase {
    private final long notifyFuncPtr;
    private final long delegateGCHandlePtr;
    private long delegateGCHandleFreeFunc;

    DelegateCallbackBase(long notifyFuncPtr, long delegateGCHandlePtr, long delegateGCHandleFreeFunc) {
        this.notifyFuncPtr = notifyFuncPtr;
        this.delegateGCHandlePtr = delegateGCHandlePtr;
        this.delegateGCHandleFreeFunc = delegateGCHandleFreeFunc;
    }

    long getNotifyFuncPtr() {
        return notifyFuncPtr;
    }

    long getDelegateDataGCHandlePtr() {
        return delegateGCHandlePtr;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if (delegateGCHandleFreeFunc != 0) {
                long freeFunc = delegateGCHandleFreeFunc;
                delegateGCHandleFreeFunc = 0;
                Delegate.call(freeFunc, delegateGCHandlePtr);
            }
        } finally {
            super.finalize();
        }
    }
}
