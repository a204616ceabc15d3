/*
 * Form for changing a text value that must be confirmed with a password. The setters prefill
 * either field, and setPasswordInputTypeVariation changes how the password field is displayed.
 * setTextSetAction adapts a TextSetAction into FormDialog's SubmitAction, passing the text and the
 * password and mapping the outcome back, so the dialog closes or shows the error.
 */
package com.brasavo.smarty.sdk.internal.prefs.dialogs;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import com.brasavo.smarty.sdk.R;

import java.util.Map;

/**
 * Form dialog with a text field (TAG_TEXT) and the password that confirms the change
 * (TAG_PASSWORD).
 */
public class EditTextAndConfirmWithPasswordDialog extends FormDialog {

    private static final String TAG_TEXT = "text";
    private static final String TAG_PASSWORD = "password";

    public EditTextAndConfirmWithPasswordDialog(Context context, boolean disallowClear) {
        super(context, R.layout.smarty_dialog_edit_text_and_confirm_with_password, disallowClear);
    }

    public void setText(String text) {
        setValue(TAG_TEXT, text);
    }

    public void setPassword(String password) {
        setValue(TAG_PASSWORD, password);
    }

    /**
     * A variation of InputType.TYPE_CLASS_TEXT for the password field; 0 shows it as plain text.
     */
    public void setPasswordInputTypeVariation(int variation) {
        ((EditText) getView(TAG_PASSWORD)).setInputType(InputType.TYPE_CLASS_TEXT | variation);
    }

    public void setTextSetAction(final TextSetAction textSetAction) {
        setSubmitAction(new SubmitAction() {
            @Override
            public void submit(Map<String, Object> values, final CompletionHandler completionHandler) {
                // After Clear both arguments arrive as null, because FormDialog submits every
                // tagged field as null.
                textSetAction.setText((String) values.get(TAG_TEXT), (String) values.get(TAG_PASSWORD), new TextSetAction.CompletionHandler() {
                    @Override
                    public void textSetSuccess(String obtainedText) {
                        // The obtained text is dropped; the dialog only needs to know that the
                        // change succeeded, and then it closes.
                        completionHandler.onSubmitSuccess();
                    }

                    @Override
                    public void textSetFailed(String errorMsg, String fieldName) {
                        // A fieldName of "text" or "password" marks that field with the error.
                        completionHandler.onSubmitFailed(errorMsg, fieldName);
                    }
                });
            }
        });
    }

    public interface TextSetAction {
        void setText(String value, String password, CompletionHandler completionHandler);

        interface CompletionHandler {
            void textSetSuccess(String obtainedText);

            void textSetFailed(String errorMsg, String fieldName);
        }
    }
}
