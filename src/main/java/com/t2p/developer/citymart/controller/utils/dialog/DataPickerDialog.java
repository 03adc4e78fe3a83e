/*
 * Shows a full-screen list of strings with a search box that narrows the list, and hands the
 * chosen string to a callback when the submit button is pressed. show() stores the source list,
 * resets the selection and binds an adapter. Each keystroke rebuilds the shown list and its
 * adapter. The caller's item-click listener is expected to call setPositionSelected with the
 * tapped row, and submit reads that row back through getDataSelected. show() must run before
 * typing or submitting, because both lists stay null until then.
 */
package com.t2p.developer.citymart.controller.utils.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.t2p.developer.citymart.R;
import com.t2p.developer.citymart.controller.AppInstance;

import java.util.ArrayList;
import java.util.List;

public class DataPickerDialog {

    /**
     * Built when the object is constructed, from the activity AppInstance holds at that moment, so
     * a picker must be created while that activity is available.
     */
    Dialog dataPickerDialog = new Dialog(AppInstance.getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);

    TextView title_text;
    Button submit_btn, cancel_btn;
    ListView data_listview;

    /**
     * Index into dataList, not data, so it is only meaningful for the list that is currently
     * displayed.
     */
    int positionSelected;
    String dataSelected;

    EditText search_edt;

    /**
     * data is the full list passed to show(); dataList is what the ListView shows, either the same
     * reference as data or a filtered copy.
     */
    List<String> dataList, data;

    public DataPickerDialog() {
        dataPickerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dataPickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dataPickerDialog.setCancelable(true);
        dataPickerDialog.setContentView(R.layout.data_picker_dialog);

        title_text = dataPickerDialog.findViewById(R.id.title_text);
        submit_btn = dataPickerDialog.findViewById(R.id.submit_btn);
        cancel_btn = dataPickerDialog.findViewById(R.id.cancel_btn);
        data_listview = dataPickerDialog.findViewById(R.id.data_listview);
        search_edt = dataPickerDialog.findViewById(R.id.search_edt);

        cancel_btn.setOnClickListener(view -> {
            hide();
        });

        search_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // dataList is always the list currently shown, so list positions and
                // positionSelected both index into it, not into data. A new list starts the
                // selection again at its first entry.
                dataList = new ArrayList<>();
                positionSelected = 0;
                ArrayAdapter<String> adapter;
                if (charSequence.length() == 0) {
                    adapter = new ArrayAdapter<>(AppInstance.getActivity(), R.layout.data_picker_item, data);
                    dataList = data;
                } else {

                    // An entry is kept if it contains the query as typed, fully upper-cased or
                    // fully lower-cased; for query "Ab" that means entries containing "Ab", "AB"
                    // or "ab".
                    for (int j = 0; j < data.size(); j++) {
                        if (data.get(j).contains(String.valueOf(charSequence)) || data.get(j).contains(String.valueOf(charSequence).toUpperCase()) || data.get(j).contains(String.valueOf(charSequence).toLowerCase())) {
                            dataList.add(data.get(j));
                        }
                    }
                    adapter = new ArrayAdapter<>(AppInstance.getActivity(), R.layout.data_picker_item, dataList);
                }
                data_listview.setAdapter(adapter);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        search_edt.setOnEditorActionListener((v, actionId, event) -> {
            if (event != null) {
                int keyCode = event.getKeyCode();
            }
            return false;
        });
    }

    /**
     * The submit button only invokes the callback and does not dismiss the dialog, so the callback
     * has to call hide() itself if the picker should close.
     */
    public void setOnSelected(final onSelected action) {
        submit_btn.setOnClickListener(view -> action.selected(getDataSelected()));
    }


    /**
     * Besides recording the row, this hides the soft keyboard, so the list is not covered once a
     * row has been tapped.
     */
    public void setPositionSelected(int position) {
        positionSelected = position;
        dataPickerDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        InputMethodManager imm = (InputMethodManager) dataPickerDialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(search_edt.getWindowToken(), 0);
    }

    /**
     * Returns "" when the shown list is empty or the chosen entry is null. For example, with the
     * filtered list ["Apple", "Banana"] and positionSelected 1 it returns "Banana", even if
     * "Banana" sits at a different index in the full list.
     */
    public String getDataSelected() {
        if (dataList.size() > 0) {
            dataSelected = dataList.get(positionSelected);
            if (dataSelected == null)  dataSelected = "";
        } else {
            dataSelected = "";
        }

        return dataSelected;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        data_listview.setOnItemClickListener(itemClickListener);
    }

    public void show(String title, String submitTxt, String cancelTxt, List<String> data) {
        dataSelected = "";                  // reset data every time dialog show
        positionSelected = 0;      // reset data every time dialog show

        title_text.setText(title);
        submit_btn.setText(submitTxt);
        cancel_btn.setText(cancelTxt);

        this.data = data;
        // Starts with no filter: the shown list is the source list itself, so positionSelected 0
        // maps to the first source entry.
        this.dataList = data;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(AppInstance.getActivity(), R.layout.data_picker_item, data);
        data_listview.setAdapter(adapter);

        // Clearing the box drops any query left over from the previous showing; the watcher then
        // rebinds the full list.
        search_edt.setText("");
        dataPickerDialog.show();
    }

    public void hide() {
        dataPickerDialog.dismiss();
    }

    /**
     * toggleSoftInput with SHOW_FORCED flips the keyboard's state, so calling it while the
     * keyboard is open closes it.
     */
    private void showSoftKeyboard() {
        InputMethodManager methodManager = (InputMethodManager) AppInstance.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        methodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }


    /**
     * Receives the submitted string, which is "" when nothing could be selected.
     */
    public interface onSelected {
        void selected(String dataSelected);
    }
}
