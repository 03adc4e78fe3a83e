// Stand-in for the edit-spinner library's EditSpinner: an EditText whose text can be picked from an adapter.
package com.reginald.editspinner;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

public class EditSpinner extends AppCompatEditText {
    private ListAdapter adapter;
    private ListPopupWindow popup;

    public EditSpinner(Context context) {
        super(context);
    }

    public EditSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

    /**
     * Puts the text of the adapter's item at the given position into the field.
     */
    public void selectItem(int position) {
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return;
        }
        Object item = adapter.getItem(position);
        setText(item == null ? "" : item.toString());
    }

    /**
     * A tap opens a list of the adapter's items under the field; picking one selects it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP && isEnabled() && adapter != null
                && adapter.getCount() > 0 && getWindowToken() != null) {
            showDropDown();
        }
        return handled;
    }

    private void showDropDown() {
        if (popup == null) {
            popup = new ListPopupWindow(getContext());
            popup.setAnchorView(this);
            popup.setModal(true);
            popup.setAdapter(adapter);
            popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectItem(position);
                    popup.dismiss();
                }
            });
        }
        if (!popup.isShowing()) {
            popup.show();
        }
    }
}
