/*
 * Generic form dialog. The constructor inflates the subclass layout into a shared frame and wires
 * OK, Clear and Cancel. OK or Clear walks the form, collects each tagged field's value into a map
 * keyed by tag, disables OK and Clear, and hands the map to the SubmitAction, which must answer
 * through its CompletionHandler. Success dismisses the dialog; failure re-enables the buttons and
 * shows the message, on the named field as well. Cancel dismisses without submitting.
 */
package com.brasavo.smarty.sdk.internal.prefs.dialogs;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.brasavo.smarty.sdk.R;

import java.util.HashMap;
import java.util.Map;

/**
 * A dialog with a form: the subclass layout's fields are found by their android:tag, and OK hands
 * their values, keyed by tag, to the SubmitAction. The dialog stays open until the action reports
 * success; a failure shows its message, on the named field too. Unless clearing is disallowed,
 * Clear submits every field as null.
 */
public abstract class FormDialog extends AppCompatDialog {

    private final ViewGroup form;
    private final TextView textError;
    private final Button buttonOk;
    private final Button buttonClear;
    /**
     * Must be set by the subclass before OK or Clear is pressed; submit calls it without a null
     * check.
     */
    private SubmitAction submitAction;

    protected FormDialog(Context context, int layoutResId, boolean disallowClear) {
        super(context);
        setContentView(R.layout.smarty_dialog_form);
        form = (ViewGroup) findViewById(R.id.smarty__dialog_form__content);
        // Attached directly into the content frame, so getView and collectValues search only the
        // subclass's fields.
        LayoutInflater.from(getContext()).inflate(layoutResId, form, true);
        textError = (TextView) findViewById(R.id.smarty__dialog_form__text_error);
        buttonOk = (Button) findViewById(R.id.smarty__dialog_form__button_ok);
        buttonClear = (Button) findViewById(R.id.smarty__dialog_form__button_clear);
        buttonClear.setVisibility(disallowClear ? View.GONE : View.VISIBLE);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(false);
            }
        });
        buttonClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(true);
            }
        });
        findViewById(R.id.smarty__dialog_form__button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    protected View getView(String tag) {
        // Searches only the form content and returns null for an unknown tag.
        return form.findViewWithTag(tag);
    }

    /**
     * EditText takes a String, NumberPicker an Integer, a list or grid the Integer position to
     * check (null checks none).
     */
    protected void setValue(String tag, Object value) {
        // Unknown tags and other view types are ignored. A wrong value type throws
        // ClassCastException, and a null Integer for a NumberPicker throws on unboxing.
        View view = getView(tag);
        if (view instanceof EditText) {
            ((EditText) view).setText((String) value);
        } else if (view instanceof NumberPicker) {
            ((NumberPicker) view).setValue((Integer) value);
        } else if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            if (value == null) {
                list.clearChoices();
            } else {
                list.setItemChecked((Integer) value, true);
            }
        }
    }

    private Object getValue(View view) {
        Object value = null;
        if (view instanceof EditText) {
            value = ((EditText) view).getText().toString();
        } else if (view instanceof NumberPicker) {
            value = ((NumberPicker) view).getValue();
        } else if (view instanceof AbsListView) {
            // With nothing checked, the value is null rather than INVALID_POSITION.
            int position = ((AbsListView) view).getCheckedItemPosition();
            value = position == AbsListView.INVALID_POSITION ? null : position;
        }
        return value;
    }

    protected void setSubmitAction(SubmitAction submitAction) {
        this.submitAction = submitAction;
    }

    private void collectValues(View view, boolean clear, Map<String, Object> values) {
        // A tagged view counts as one field and is not searched further, even if it is a group.
        if (view.getTag() instanceof String) {
            // Clear still records every key, with a null value, so the action sees every field.
            values.put((String) view.getTag(), clear ? null : getValue(view));
        } else if (view instanceof ViewGroup && !(view instanceof AbsListView)) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectValues(group.getChildAt(i), clear, values);
            }
        }
    }

    private void submit(boolean clear) {
        Map<String, Object> values = new HashMap<>();
        collectValues(form, clear, values);
        // OK and Clear stay disabled until the action answers, so the form cannot be submitted a
        // second time while the first submit is pending.
        setButtonsEnabled(false);
        textError.setVisibility(View.GONE);
        submitAction.submit(values, new SubmitAction.CompletionHandler() {
            @Override
            public void onSubmitSuccess() {
                dismiss();
            }

            @Override
            public void onSubmitFailed(String errorMsg, String fieldName) {
                setButtonsEnabled(true);
                textError.setText(errorMsg);
                textError.setVisibility(View.VISIBLE);
                // A null or unknown fieldName leaves only the shared error text; only a TextView
                // field gets its own error and focus.
                View field = fieldName == null ? null : getView(fieldName);
                if (field instanceof TextView) {
                    ((TextView) field).setError(errorMsg);
                    field.requestFocus();
                }
            }
        });
    }

    private void setButtonsEnabled(boolean enabled) {
        buttonOk.setEnabled(enabled);
        buttonClear.setEnabled(enabled);
    }

    public interface SubmitAction {
        void submit(Map<String, Object> values, CompletionHandler completionHandler);

        interface CompletionHandler {
            void onSubmitSuccess();

            void onSubmitFailed(String errorMsg, String fieldName);
        }
    }
}
