/*
 * Password-change form built on FormDialog. setPasswordSetAction adapts a PasswordSetAction into
 * the generic SubmitAction. It pulls the old and new password strings out of the collected values
 * and turns the action's success or failure back into FormDialog calls, so the dialog either
 * closes or shows the error.
 */
package com.brasavo.smarty.sdk.internal.prefs.dialogs;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import com.brasavo.smarty.sdk.R;

import java.util.Map;

/**
 * Form dialog with the old (TAG_OLD_PASSWORD) and the new password (TAG_NEW_PASSWORD).
 */
public class EditPasswordDialog extends FormDialog {

    private static final String TAG_OLD_PASSWORD = "oldPassword";
    private static final String TAG_NEW_PASSWORD = "newPassword";

    public EditPasswordDialog(Context context, boolean disallowClear) {
        super(context, R.layout.smarty_dialog_edit_password, disallowClear);
    }

    /**
     * Fills in the old password and shows it as plain text.
     */
    public void setOldPasswordOpen(String oldPassword) {
        ((EditText) getView(TAG_OLD_PASSWORD)).setInputType(InputType.TYPE_CLASS_TEXT);
        // Filled in after the input type change, so the old password appears unmasked.
        setValue(TAG_OLD_PASSWORD, oldPassword);
    }

    public void setPasswordSetAction(final PasswordSetAction passwordSetAction) {
        setSubmitAction(new SubmitAction() {
            @Override
            public void submit(Map<String, Object> values, final CompletionHandler completionHandler) {
                // Both values are null when the dialog was cleared, because Clear submits every
                // field as null.
                passwordSetAction.setPassword((String) values.get(TAG_OLD_PASSWORD), (String) values.get(TAG_NEW_PASSWORD), new PasswordSetAction.CompletionHandler() {
                    @Override
                    public void passwordSetSuccess() {
                        completionHandler.onSubmitSuccess();
                    }

                    @Override
                    public void passwordSetFailed(String errorMsg, String fieldName) {
                        // fieldName lets FormDialog put the error on that field and focus it; a
                        // null or unknown name only shows the message.
                        completionHandler.onSubmitFailed(errorMsg, fieldName);
                    }
                });
            }
        });
    }

    public interface PasswordSetAction {
        void setPassword(String oldPassword, String newPassword, CompletionHandler completionHandler);

        interface CompletionHandler {
            void passwordSetSuccess();

            void passwordSetFailed(String errorMsg, String fieldName);
        }
    }
}
