/*
 * Number-picker form. Callers set the range and the initial value. setIntegerSetAction hands the
 * picked Integer, or null after Clear, to an IntegerSetAction; success closes the dialog and
 * failure shows its message.
 */
package com.brasavo.smarty.sdk.internal.prefs.dialogs;

import android.content.Context;
import android.widget.NumberPicker;

import com.brasavo.smarty.sdk.R;

import java.util.Map;

/**
 * Form dialog with a number picker (TAG_INTEGER) between a minimum and a maximum.
 */
public class SelectIntegerDialog extends FormDialog {

    private static final String TAG_INTEGER = "integer";

    public SelectIntegerDialog(Context context, boolean disallowClear) {
        super(context, R.layout.smarty_dialog_select_integer, disallowClear);
    }

    /**
     * Set the range before the value, since a NumberPicker clamps its value into the current
     * range.
     */
    public void setMinValue(int minValue) {
        ((NumberPicker) getView(TAG_INTEGER)).setMinValue(minValue);
    }

    public void setMaxValue(int maxValue) {
        ((NumberPicker) getView(TAG_INTEGER)).setMaxValue(maxValue);
    }

    /**
     * Shows value, or defaultValue when value is null.
     */
    public void setValue(Integer value, int defaultValue) {
        // For example, setValue(null, 5) shows 5 and setValue(3, 5) shows 3.
        setValue(TAG_INTEGER, value == null ? defaultValue : value);
    }

    public void setIntegerSetAction(final IntegerSetAction integerSetAction) {
        setSubmitAction(new SubmitAction() {
            @Override
            public void submit(Map<String, Object> values, final CompletionHandler completionHandler) {
                // The picker always yields a value on OK, so null here means Clear.
                integerSetAction.setInteger((Integer) values.get(TAG_INTEGER), new IntegerSetAction.CompletionHandler() {
                    @Override
                    public void integerSetSuccess(Integer obtainedInteger) {
                        completionHandler.onSubmitSuccess();
                    }

                    @Override
                    public void integerSetFailed(String errorMsg) {
                        // No field name is passed, so the picker gets no inline error.
                        completionHandler.onSubmitFailed(errorMsg, null);
                    }
                });
            }
        });
    }

    public interface IntegerSetAction {
        void setInteger(Integer integer, CompletionHandler completionHandler);

        interface CompletionHandler {
            void integerSetSuccess(Integer obtainedInteger);

            void integerSetFailed(String errorMsg);
        }
    }
}
