/*
 * Reports when the back key is pressed while the field still has the key before the soft keyboard.
 * The owner registers a listener, and onKeyPreIme passes it this field and its current text when
 * the back key is released.
 */
package com.t2p.developer.citymart.controller.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class EditTextBackEvent extends EditText {

    private EditTextImeBackListener mOnImeBack;

    public EditTextBackEvent(Context context) {
        super(context);
    }

    public EditTextBackEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextBackEvent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Notified with the current text when the back key is released before the IME handles it.
     */
    public interface EditTextImeBackListener
    {
        public void onImeBack(EditTextBackEvent ctrl, String text);
    }

    /**
     * Only ACTION_UP of the back key triggers the listener, so one press gives one call, not two.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        if(event.getKeyCode()==KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
        {
            if(mOnImeBack != null) mOnImeBack.onImeBack(this, getText().toString());
        }
        // The result comes from super.dispatchKeyEvent, so the event still goes through the view's
        // usual key dispatch after the listener runs.
        return super.dispatchKeyEvent(event);
    }

    public void setOnEditTextImeBackListener(EditTextImeBackListener listener)
    {
        mOnImeBack = listener;
    }

}
