/*
 * An EditText with the Roboto medium typeface, which each constructor sets through
 * Util.initTypFaceRobotoMedium once the superclass has finished building the view.
 */
package com.t2p.developer.citymart.controller.utils.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.t2p.developer.citymart.controller.utils.Util;

public class RobotoMediumEdittext extends EditText {

    public RobotoMediumEdittext(Context context) {
        super(context);
        Util.initTypFaceRobotoMedium(this);
    }

    /**
     * XML inflation uses this constructor. The typeface is set after the layout attributes, so it
     * is the one that stays in effect.
     */
    public RobotoMediumEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
        Util.initTypFaceRobotoMedium(this);
    }

    public RobotoMediumEdittext(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Util.initTypFaceRobotoMedium(this);
    }

    public RobotoMediumEdittext(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        Util.initTypFaceRobotoMedium(this);
    }
}
