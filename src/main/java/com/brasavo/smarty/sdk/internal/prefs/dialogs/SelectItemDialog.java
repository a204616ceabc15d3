/*
 * Shows a single-choice list inside a FormDialog and turns a submitted choice into a call on a
 * caller-supplied SelectionSetAction. The caller fills the list with setSelectionsNames, can
 * preselect a row with setSelection, and installs the action with setSelectionSetAction. On
 * submit, the form value stored under the list tag goes to that action. The action's success or
 * failure callback is then mapped onto the form's own submit completion.
 */
package com.brasavo.smarty.sdk.internal.prefs.dialogs;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brasavo.smarty.sdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectItemDialog extends FormDialog {

    private static final String TAG_LIST = "list";

    public SelectItemDialog(Context context, boolean disallowClearSelection) {
        super(context, R.layout.smarty_dialog_select_item, disallowClearSelection);
    }

    public void setSelectionsNames(List<String> selectionsNames) {

        // The names are copied into a new ArrayList, so later changes to the caller's list do not
        // reach the adapter.
        ArrayList<String> selections = new ArrayList<>(selectionsNames);
        ArrayAdapter<String> listAdapterSelections = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_single_choice, selections);

        // The same tag is used to read the selection back at submit time, so this ListView is the
        // view whose value the submit action receives.
        ListView listSelections = (ListView) getView(TAG_LIST);
        listSelections.setAdapter(listAdapterSelections);
    }

    public void setSelection(Integer selection) {
        setValue(TAG_LIST, selection);
    }

    public void setSelectionSetAction(final SelectionSetAction selectionSetAction) {
        setSubmitAction(new SubmitAction() {
            @Override
            public void submit(Map<String, Object> values, final CompletionHandler completionHandler) {
                // The value under TAG_LIST must be an Integer; any other type throws
                // ClassCastException here.
                Integer selection = (Integer) values.get(TAG_LIST);
                selectionSetAction.setSelection(selection, new SelectionSetAction.CompletionHandler() {
                    @Override
                    public void selectionSetSuccess(Integer obtainedSelection) {
                        // obtainedSelection is not passed on; the form only learns that the submit
                        // succeeded.
                        completionHandler.onSubmitSuccess();
                    }

                    @Override
                    public void selectionSetFailed(String errorMsg) {
                        // The error message is forwarded with null as the second argument.
                        completionHandler.onSubmitFailed(errorMsg, null);
                    }
                });
            }
        });
    }

    public interface SelectionSetAction {
        void setSelection(Integer selection, CompletionHandler completionHandler);

        interface CompletionHandler {
            void selectionSetSuccess(Integer obtainedSelection);

            void selectionSetFailed(String errorMsg);
        }
    }
}
