/*
 * Forwards a call taking an Object, an int and an Object to Delegate.call in that order, after the
 * notify function pointer and data handle pointer from DelegateCallbackBase.
 */
package com.brasavo.smarty.sdk.internal.platformbridge.android.sdk;

public class DelegateCallbackOIO  extends DelegateCallbackBase {
    DelegateCallbackOIO(long notifyFuncPtr, long delegateGCHandlePtr, long delegateGCHandleFreeFunc) {
        super(notifyFuncPtr, delegateGCHandlePtr, delegateGCHandleFreeFunc);
    }

    public void call(Object arg0, int arg1, Object arg2) {
        Delegate.call(getNotifyFuncPtr(), getDelegateDataGCHandlePtr(), arg0, arg1, arg2);
    }
}
