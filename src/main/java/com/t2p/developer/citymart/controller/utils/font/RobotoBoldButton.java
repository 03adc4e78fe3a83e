/*
 * A Button that applies the Roboto bold typeface through Util.initTypFaceRobotoBold right after
 * each superclass constructor, so instances created in code and from XML both get the font.
 */
package com.t2p.developer.citymart.controller.utils.font;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.t2p.developer.citymart.controller.utils.Util;

public class RobotoBoldButton extends Button {
    public RobotoBoldButton(Context context) {
        super(context);
        Util.initTypFaceRobotoBold(this);
    }

    /**
     * Layout inflation calls this two-argument constructor, so buttons declared in XML get their
     * font here.
     */
    public RobotoBoldButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        Util.initTypFaceRobotoBold(this);
    }

    public RobotoBoldButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Util.initTypFaceRobotoBold(this);
    }

    public RobotoBoldButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        Util.initTypFaceRobotoBold(this);
    }
}
