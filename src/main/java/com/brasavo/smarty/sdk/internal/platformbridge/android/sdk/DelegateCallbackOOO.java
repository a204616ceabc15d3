/*
 * Forwards a call with three Object arguments to Delegate.call in order, after the notify function
 * pointer and data handle pointer from DelegateCallbackBase.
 */
package com.brasavo.smarty.sdk.internal.platformbridge.android.sdk;

public class DelegateCallbackOOO extends DelegateCallbackBase {
    DelegateCallbackOOO(long notifyFuncPtr, long delegateGCHandlePtr, long delegateGCHandleFreeFunc) {
        super(notifyFuncPtr, delegateGCHandlePtr, delegateGCHandleFreeFunc);
    }

    public void call(Object arg0, Object arg1, Object arg2) {
        Delegate.call(getNotifyFuncPtr(), getDelegateDataGCHandlePtr(), arg0, arg1, arg2);
    }
}
