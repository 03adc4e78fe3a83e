/*
 * A Button that gets the Roboto medium typeface from Util.initTypFaceRobotoMedium after each
 * superclass constructor, so it carries that font however it is created.
 */
package com.t2p.developer.citymart.controller.utils.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.t2p.developer.citymart.controller.utils.Util;

public class RobotoMediumButton extends Button {
    public RobotoMediumButton(Context context) {
        super(context);
        Util.initTypFaceRobotoMedium(this);
    }

    public RobotoMediumButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Util.initTypFaceRobotoMedium(this);
    }

    public RobotoMediumButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Util.initTypFaceRobotoMedium(this);
    }

    /**
     * The four-argument View constructor exists only from API 21, so this overload can be used
     * only on those versions.
     */
    public RobotoMediumButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        Util.initTypFaceRobotoMedium(this);
    }
}
