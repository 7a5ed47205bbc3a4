/*
 * Builds a title bar from three TextViews placed in the FrameLayout at the start, centre and end,
 * all created in the constructor. setTitleContent picks one view by Location and sets its text,
 * plus a start drawable if one is given. Taps on the left and right views go to the single
 * OnClickByTitleAction, if one is set.
 */
package com.sc.lk.education.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sc.lk.education.utils.ScreenUtils;

/** The screens' title bar: a left icon or text, the title in the middle, a right action. */
public class CommomTitleView extends FrameLayout implements View.OnClickListener {
    public enum Location {LEFT, MIDDLE, RIGHT}

    public interface OnClickByTitleAction {
        void onClickLeft(View v);

        void onClickRight(View v);
    }

    private final TextView left;
    private final TextView middle;
    private final TextView right;
    private OnClickByTitleAction action;

    public CommomTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12dp of horizontal padding goes on the side views; the middle view gets none.
        int padding = ScreenUtils.dip2px(context, 12);
        left = addText(Gravity.START | Gravity.CENTER_VERTICAL, padding);
        middle = addText(Gravity.CENTER, 0);
        // The title is 18dp, larger than the 15dp that addText gives all three views.
        middle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        right = addText(Gravity.END | Gravity.CENTER_VERTICAL, padding);
        left.setOnClickListener(this);
        right.setOnClickListener(this);
    }

    private TextView addText(int gravity, int padding) {
        TextView text = new TextView(getContext());
        text.setTextColor(Color.parseColor("#333333"));
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setPadding(padding, 0, padding, 0);
        // Wrap width and full height. The layout gravity places each view within the frame, while
        // the text's own gravity only centres it vertically.
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity));
        return text;
    }

    public void setTitleContent(Location location, int drawableRes, String text) {
        TextView view = textAt(location);
        // The drawable goes in the start slot; passing 0 as drawableRes removes it.
        view.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
        view.setText(text);
    }

    public void setTitleContent(Location location, String text) {
        textAt(location).setText(text);
    }

    private TextView textAt(Location location) {
        // Any Location other than LEFT or MIDDLE maps to the right view.
        return location == Location.LEFT ? left : location == Location.MIDDLE ? middle : right;
    }

    public void setOnClickByTitleAction(OnClickByTitleAction action) {
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        if (action == null) {
            return;
        }
        // Only the left and right views have this listener, so any view that is not left is the
        // right one.
        if (v == left) {
            action.onClickLeft(v);
        } else {
            action.onClickRight(v);
        }
    }
}
