/*
 * Single-field text form. setText prefills the field and setInputTypeVariation picks a text
 * variation. setTextSetAction wraps a TextSetAction as the dialog's SubmitAction, so the entered
 * string goes to the action and its result either closes the dialog or shows the error.
 */
package com.brasavo.smarty.sdk.internal.prefs.dialogs;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import com.brasavo.smarty.sdk.R;

import java.util.Map;

/**
 * Form dialog with one text field, tagged TAG_TEXT.
 */
public class EditTextDialog extends FormDialog {

    private static final String TAG_TEXT = "text";

    public EditTextDialog(Context context, boolean disallowClear) {
        super(context, R.layout.smarty_dialog_edit_text, disallowClear);
    }

    /**
     * Goes through FormDialog.setValue, which expects a String for an EditText.
     */
    public void setText(String text) {
        setValue(TAG_TEXT, text);
    }

    /**
     * A variation of InputType.TYPE_CLASS_TEXT, e.g. TYPE_TEXT_VARIATION_EMAIL_ADDRESS.
     */
    public void setInputTypeVariation(int variation) {
        ((EditText) getView(TAG_TEXT)).setInputType(InputType.TYPE_CLASS_TEXT | variation);
    }

    public void setTextSetAction(final TextSetAction textSetAction) {
        setSubmitAction(new SubmitAction() {
            @Override
            public void submit(Map<String, Object> values, final CompletionHandler completionHandler) {
                // The value is the field's text, possibly empty, or null after Clear.
                textSetAction.setText((String) values.get(TAG_TEXT), new TextSetAction.CompletionHandler() {
                    @Override
                    public void textSetSuccess(String obtainedText) {
                        // obtainedText is not shown; success only closes the dialog.
                        completionHandler.onSubmitSuccess();
                    }

                    @Override
                    public void textSetFailed(String errorMsg, String fieldName) {
                        // A fieldName of "text" puts the error on the field itself.
                        completionHandler.onSubmitFailed(errorMsg, fieldName);
                    }
                });
            }
        });
    }

    public interface TextSetAction {
        void setText(String value, CompletionHandler completionHandler);

        interface CompletionHandler {
            void textSetSuccess(String obtainedText);

            void textSetFailed(String errorMsg, String fieldName);
        }
    }
}
