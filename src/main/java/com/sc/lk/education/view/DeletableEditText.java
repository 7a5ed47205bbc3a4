/*
 * An EditText that watches its own text. After each change, afterTextChanged shows or hides a grey
 * square in the end slot as the clear icon and reports to DoTextChangedListen whether any text
 * remains. onTouchEvent treats a release over that icon area as a clear, which triggers
 * afterTextChanged again and hides the icon.
 */
package com.sc.lk.education.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.sc.lk.education.utils.ScreenUtils;

/** A field with a clear icon at its end while it holds text; tells each change to its listener. */
public class DeletableEditText extends EditText implements TextWatcher {
    public interface DoTextChangedListen {
        void doTextChange(boolean isVisible);
    }

    private final Drawable clearIcon;
    private DoTextChangedListen textChangeListen;

    public DeletableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = ScreenUtils.dip2px(context, 16);
        // A ColorDrawable has no intrinsic size, so explicit 16dp bounds are set before it goes to
        // setCompoundDrawables.
        clearIcon = new ColorDrawable(Color.parseColor("#BBBBBB"));
        clearIcon.setBounds(0, 0, size, size);
        addTextChangedListener(this);
        showClear(false);
    }

    public void setMaxLenth(int length) {
        // Replaces every filter on the field with this single length limit.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    public void setTextChangeListen(DoTextChangedListen listen) {
        textChangeListen = listen;
    }

    private void showClear(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // Keeps the start, top and bottom drawables and changes only the end slot.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearIcon : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit area runs from the right edge, minus the right padding and the icon width, so
        // only a release over the icon's column clears. It checks the same slot that showClear
        // fills.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getPaddingRight() - clearIcon.getBounds().width()) {
            // Clearing fires afterTextChanged, which hides the icon and notifies the listener with
            // false.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean visible = s.length() > 0;
        showClear(visible);
        if (textChangeListen != null) {
            textChangeListen.doTextChange(visible);
        }
    }
}
