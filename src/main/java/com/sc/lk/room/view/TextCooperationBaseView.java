package com.sc.lk.room.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text little board's editor: each local edit is told to the listener as one operation (at index, remove
 * delCount characters, put in word); the room's edits are applied the same way.
 */
public class TextCooperationBaseView extends EditText implements TextWatcher {
    public static final int WORD_INSERT = 1, WORD_DELETE = 2, WORD_REPLACE = 3;
    private String viewLevel;
    private TextChangedListener listener;
    private volatile String content = "";
    private boolean applying;

    public interface TextChangedListener {
        void onTextChanged(String viewLevel, int wordType, String word, int index, int delCount);
    }

    public TextCooperationBaseView(Context context) {
        super(context);
        addTextChangedListener(this);
    }

    public TextCooperationBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(this);
    }

    public void setViewLevel(String viewLevel) {
        this.viewLevel = viewLevel;
    }

    public void setTextChangedListener(TextChangedListener listener) {
        this.listener = listener;
    }

    public void setTextContent(String text) {
        applying = true;
        setText(text == null ? "" : text);
        applying = false;
    }

    /** Safe off the main thread: the text as last changed. */
    public String getTextContent() {
        return content;
    }

    public void onTextCooperation(int wordType, String word, int index, int delCount) {
        applying = true;
        changeText(getText(), wordType, word, index, delCount);
        applying = false;
    }

    public void setPermission(boolean editable) {
        setFocusable(editable);
        setFocusableInTouchMode(editable);
        setCursorVisible(editable);
    }

    /** Applies one edit to e: at index, delCount characters go, then word comes in (bounded to the text). */
    public static void changeText(Editable e, int wordType, String word, int index, int delCount) {
        int start = Math.max(0, Math.min(index, e.length()));
        int end = Math.min(e.length(), start + Math.max(0, delCount));
        e.replace(start, end, word == null ? "" : word);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        content = s.toString();
        if (!applying && listener != null && (before > 0 || count > 0)) {
            int type = before == 0 ? WORD_INSERT : count == 0 ? WORD_DELETE : WORD_REPLACE;
            listener.onTextChanged(viewLevel, type, s.subSequence(start, start + count).toString(), start, before);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
