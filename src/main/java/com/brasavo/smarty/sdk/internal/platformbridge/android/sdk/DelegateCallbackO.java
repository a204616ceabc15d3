/*
 * Forwards a call with one Object argument to Delegate.call, after the notify function pointer and
 * the data handle pointer got from DelegateCallbackBase.
 */
package com.brasavo.smarty.sdk.internal.platformbridge.android.sdk;

public class DelegateCallbackO extends DelegateCallbackBase {
    DelegateCallbackO(long notifyFuncPtr, long delegateGCHandlePtr, long delegateGCHandleFreeFunc) {
        super(notifyFuncPtr, delegateGCHandlePtr, delegateGCHandleFreeFunc);
    }

    public void call(Object arg0) {
        Delegate.call(getNotifyFuncPtr(), getDelegateDataGCHandlePtr(), arg0);
    }
}
