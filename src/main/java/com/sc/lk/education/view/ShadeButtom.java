/*
 * A centred, clickable TextView with a default background.
 */
package com.sc.lk.education.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.sc.lk.education.R;

/** The filled action button of the forms. */
public class ShadeButtom extends TextView {
    public ShadeButtom(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
        // A background set in the layout is kept; shade_button_bg is used only when none is given.
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.shade_button_bg);
        }
    }
}
