/*
 * Shows a centered dialog with a message, an edit box and one or two text buttons, and passes the
 * tapped button to a listener the caller supplies. Callers set the text, hint and buttons through
 * the setters before the dialog is shown, because onCreateView copies those fields into the views
 * only once. onActivityCreated then sizes the window in dp for tablet or phone, and onStart
 * centers it. A tap runs the matching listener, which can read the typed text through
 * getEditTextContent, and then dismisses the dialog.
 */
package com.sc.lk.education.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.sc.lk.education.R;
import com.sc.lk.education.utils.Constants;
import com.sc.lk.education.utils.ScreenUtils;

public class SureCancelEditDialogFragment extends DialogFragment implements View.OnClickListener {

    private String editTextContent;//编辑框内容
    private String editTextHint;//编辑框提示

    private String messageText;//信息文本

    /**
     * Either listener may be null; a tap on that button then only dismisses the dialog.
     */
    private OnButtonClickListener sureClickListener;//确定按钮点击事件
    private OnButtonClickListener cancelClickListener;//取消按钮点击事件

    private String sureText;//确定按钮文本
    /**
     * A null cancelText hides the cancel button, so a dialog where setCancelButton is never called
     * has a single button.
     */
    private String cancelText;//取消按钮文本

    private static final String TAG = "SureCancelDialogFragment";
    private TextView sureTextView, cancelTextView;
    private EditText editText;

    //平板对话框的宽度
    private static final int PAD_DIALOG_WIDTH = 360;
    //平板按钮文本大小
    private static final int PAD_DIALOG_BUTTON_TEXT_SIZE = 18;
    //平板对话框的高度
    private static final int PAD_DIALOG_HEIGHT = 163;
    //手机对话框宽度
    private static final int PHONE_DIALOG_WIDTH = 270;
    //手机对话框高度
    private static final int PHONE_DIALOG_HEIGHT = 122;
    //手机按钮文本大小
    private static final int PHONE_DIALOG_BUTTON_TEXT_SIZE = 16;
    //平板对话框信息文本大小
    private static final int PAD_DIALOG_MESSAGE_TEXT_SIZE = 16;
    //手机对话框信息文本大小
    private static final int PHONE_DIALOG_MESSAGE_TEXT_SIZE = 14;

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public void setEditTextContent(String editTextContent) {
        this.editTextContent = editTextContent;
    }

    public void setEditTextHint(String editTextHint) {
        this.editTextHint = editTextHint;
    }

    public void setSureButton(String sureText, OnButtonClickListener sureClickListener) {
        this.sureText = sureText;
        this.sureClickListener = sureClickListener;
    }

    public void setCancelButton(String cancelText, OnButtonClickListener clickListener) {
        this.cancelText = cancelText;
        cancelClickListener = clickListener;
    }

    /**
     * Returns the preset value until onCreateView has assigned editText, and the live text of the
     * edit box after that. Listeners run before the dialog is dismissed, so they read what the
     * user typed.
     */
    public String getEditTextContent() {
        return editText == null ? editTextContent : editText.getText().toString();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null)
            window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a context both values stay 0 and are passed to setLayout as they are. For
        // example, if dip2px scales by density, a phone at density 3.0 gets about 810 by 366 px
        // from 270 by 122 dp.
        int width = 0;
        int height = 0;
        if (getContext() != null) {
            width = ScreenUtils.dip2px(getContext(), Constants.isPad ? PAD_DIALOG_WIDTH : PHONE_DIALOG_WIDTH);//对话框宽度
            height = ScreenUtils.dip2px(getContext(), Constants.isPad ? PAD_DIALOG_HEIGHT : PHONE_DIALOG_HEIGHT);//对话框高度
        }
        Window window = getDialog().getWindow();
        if (window != null)
            window.setLayout(width, height);//设置对话框宽高
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Window window = getDialog().getWindow();
        if (window != null) {
            // requestFeature has to run before the dialog's content view is set, and
            // DialogFragment sets it only after onCreateView returns; a later call throws.
            window.requestFeature(Window.FEATURE_NO_TITLE);//去掉对话框的标题
            window.setBackgroundDrawableResource(android.R.color.transparent);//窗口背景透明
        }
        View view = inflater.inflate(R.layout.sure_cancel_edit_dialog_layout, container, false);
        TextView messageTextView = view.findViewById(R.id.messageTextView);
        sureTextView = view.findViewById(R.id.sureTextView);
        cancelTextView = view.findViewById(R.id.cancelTextView);
        editText = view.findViewById(R.id.editText);

        final int buttonTextSize = Constants.isPad ? PAD_DIALOG_BUTTON_TEXT_SIZE : PHONE_DIALOG_BUTTON_TEXT_SIZE;
        // DIP units keep these text sizes independent of the user's font-scale setting.
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Constants.isPad ? PAD_DIALOG_MESSAGE_TEXT_SIZE : PHONE_DIALOG_MESSAGE_TEXT_SIZE);//设置信息文本大小
        sureTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);// 设置确定按钮文本大小
        cancelTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);//设置取消按钮文本大小
        if (editTextContent != null) {
            editText.setText(editTextContent);
            // Puts the cursor after the preset text, so typing appends to it.
            editText.setSelection(editTextContent.length());
        }
        if (editTextHint != null)
            editText.setHint(editTextHint);
        if (messageText != null)
            messageTextView.setText(messageText);
        if (sureText != null)
            sureTextView.setText(sureText);
        if (cancelText == null)
            cancelTextView.setVisibility(View.GONE);
        else {
            cancelTextView.setText(cancelText);
            cancelTextView.setVisibility(View.VISIBLE);
        }

        // Both buttons use this fragment as their click listener, and onClick tells them apart by
        // view id.
        sureTextView.setOnClickListener(this);
        cancelTextView.setOnClickListener(this);
        return view;
    }

    /**
     * 按钮点击事件监听器
     */
    public interface OnButtonClickListener {
        /**
         * Receives the dialog itself and the tapped button view, so one listener can call
         * getEditTextContent before the dialog closes.
         */
        void onClick(SureCancelEditDialogFragment dialogFragment, TextView textView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sureTextView:
                if (sureClickListener != null)
                    sureClickListener.onClick(this, sureTextView);

                break;
            case R.id.cancelTextView:
                if (cancelClickListener != null)
                    cancelClickListener.onClick(this, cancelTextView);

                break;
            default:
                break;
        }
        // Runs after any tap, with or without a listener. Allowing state loss avoids the exception
        // a normal dismiss throws once the host's state has been saved.
        dismissAllowingStateLoss();
    }
}
