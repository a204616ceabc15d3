/*
 * Forwards a no-argument call to Delegate.call, passing the notify function pointer and the data
 * handle pointer got from DelegateCallbackBase.
 */
package com.brasavo.smarty.sdk.internal.platformbridge.android.sdk;

public class DelegateCallback extends DelegateCallbackBase {
    DelegateCallback(long notifyFuncPtr, long delegateGCHandlePtr, long delegateGCHandleFreeFunc) {
        super(notifyFuncPtr, delegateGCHandlePtr, delegateGCHandleFreeFunc);
    }

    public void call() {
        Delegate.call(getNotifyFuncPtr(), getDelegateDataGCHandlePtr());
    }
}
