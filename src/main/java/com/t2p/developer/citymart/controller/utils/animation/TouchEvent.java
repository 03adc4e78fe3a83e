/*
 * Gives an image view pressed feedback: a dark color filter on touch down, cleared on release or
 * cancel, with a callback on release. The two overloads differ only in whether the callback
 * receives the view's id or the view itself. Each touch event is consumed, so the view's own click
 * handling never sees the gesture.
 */
package com.t2p.developer.citymart.controller.utils.animation;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.t2p.developer.citymart.R;

public class TouchEvent {
    public void setTouchEvent(Context context, View view, SetEventAction eventAction){
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The view passed in must be an ImageView, or this cast throws ClassCastException.
                ImageView view = (ImageView) v;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        view.setColorFilter(ContextCompat.getColor(context, R.color.black_70_per));
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        view.clearColorFilter();
                        view.invalidate();
                        // Fires on any ACTION_UP, even when the finger has moved outside the view
                        // before lifting.
                        eventAction.action(v.getId());
                        break;
                    }
                    // A cancelled gesture removes the dimming without firing the callback.
                    case MotionEvent.ACTION_CANCEL: {
                        view.clearColorFilter();
                        view.invalidate();
                        break;
                    }
                }
                // Returning true for ACTION_DOWN is what makes the view receive the later UP or
                // CANCEL events of the same gesture.
                return true;
            }
        });
    }

    public void setTouchEvent(Context context, View view, SetEventActionView eventAction){
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView view = (ImageView) v;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        view.setColorFilter(ContextCompat.getColor(context, R.color.black_70_per));
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        view.clearColorFilter();
                        view.invalidate();
                        eventAction.action(v);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        view.clearColorFilter();
                        view.invalidate();
                        break;
                    }
                }
                return true;
            }
        });
    }

    public interface SetEventAction{
        void action(int id);
    }

    public interface SetEventActionView{
        void action(View view);
    }

}
