package com.brasavo.smarty.sdk.internal.utils;

import android.app.Dialog;

/**
 * Shows at most one dialog at a time: showing a dialog dismisses the one shown before, and
 * dismiss() closes the current one, so a screen can close whatever it has open.
 */
public class DialogPresenter {

    private Dialog dialog;

    public void show(Dialog dialog) {
        dismiss();
        this.dialog = dialog;
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
