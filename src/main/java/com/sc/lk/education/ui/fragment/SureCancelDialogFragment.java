/*
 * Shows a centered message with a confirm button and an optional cancel button, set up through the
 * setters before the dialog is shown. Window size and text sizes take phone or pad values
 * depending on Constants.isPad. A button click calls that button's listener, if it has one, and
 * then always dismisses the dialog. buyServiceDialog builds preset dialogs by a type number, wires
 * their buttons to a BuyServiceDialogListener and shows the dialog at once.
 */
package com.sc.lk.education.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.sc.lk.education.R;
import com.sc.lk.education.utils.Constants;
import com.sc.lk.education.utils.ScreenUtils;

/**
 * 确定/取消对话框
 */
public class SureCancelDialogFragment extends DialogFragment implements View.OnClickListener {
    private static final String TAG = "SureCancelDialogFragment";

    private TextView sureTextView;
    private TextView cancelTextView;

    /**
     * Read only in onCreateView, so they must be set before the dialog is shown; they are not kept
     * in arguments or saved state, so a recreated dialog has default texts and no listeners.
     */
    private String messageText;
    private String sureText;
    private String cancelText;
    private OnButtonClickListener sureClickListener;
    private OnButtonClickListener cancelClickListener;

    /**
     * Width and height are in dp and converted with ScreenUtils.dip2px; the text sizes are applied
     * in dip units.
     */
    private static final int PHONE_DIALOG_WIDTH              = 270;
    private static final int PHONE_DIALOG_HEIGHT             = 122;
    private static final int PAD_DIALOG_WIDTH                = 360;
    private static final int PAD_DIALOG_HEIGHT               = 163;
    private static final int PAD_DIALOG_MESSAGE_TEXT_SIZE    = 16;
    private static final int PAD_DIALOG_BUTTON_TEXT_SIZE     = 18;
    private static final int PHONE_DIALOG_MESSAGE_TEXT_SIZE  = 14;
    private static final int PHONE_DIALOG_BUTTON_TEXT_SIZE   = 16;

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public void setSureButton(String sureText, OnButtonClickListener listener){
        this.sureText = sureText;
        this.sureClickListener = listener;
    }

    /**
     * A null cancelText hides the cancel button entirely.
     */
    public void setCancelButton(String cancelText, OnButtonClickListener listener){
        this.cancelText = cancelText;
        this.cancelClickListener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window win = getDialog().getWindow();
        if (win != null){
            win.setGravity(Gravity.CENTER);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a context both values stay 0, and the window is then laid out 0 by 0.
        int w = 0;
        int h = 0;
        if (getContext() != null) {
            w = ScreenUtils.dip2px(getContext(), Constants.isPad ? PAD_DIALOG_WIDTH : PHONE_DIALOG_WIDTH);
            h = ScreenUtils.dip2px(getContext(), Constants.isPad ? PAD_DIALOG_HEIGHT : PHONE_DIALOG_HEIGHT);
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setLayout(w, h);
        }
    }



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Window window = getDialog().getWindow();
        if (window != null) {
            // requestFeature only works before the dialog's content is set, which is why it runs
            // here during view creation; the transparent background lets the layout draw its own
            // background.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }

        View view = inflater.inflate(R.layout.sure_cancle_dialog_layout,container,false);
        TextView messageTextView = view.findViewById(R.id.messageTextView);
        sureTextView    = view.findViewById(R.id.sureTextView);
        cancelTextView  = view.findViewById(R.id.cancelTextView);

        int messageTextSize = Constants.isPad ? PAD_DIALOG_MESSAGE_TEXT_SIZE : PHONE_DIALOG_MESSAGE_TEXT_SIZE;
        int buttonTextSize  = Constants.isPad ? PAD_DIALOG_BUTTON_TEXT_SIZE  : PHONE_DIALOG_BUTTON_TEXT_SIZE;

        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, messageTextSize);
        sureTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);
        cancelTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, buttonTextSize);

        // A null message or null sure text keeps whatever text the layout defines.
        if (messageText != null) {
            messageTextView.setText(messageText);
        }
        if (sureText != null) {
            sureTextView.setText(sureText);
        }
        if (cancelText == null){
            cancelTextView.setVisibility(View.GONE);
        }else {
            cancelTextView.setText(cancelText);
            cancelTextView.setVisibility(View.VISIBLE);
        }

        sureTextView.setOnClickListener(this);
        cancelTextView.setOnClickListener(this);

        return  view;
    }

    @Override
    public void onClick(View v) {
        // The listener runs before the dismiss, and the dismiss runs for either button even when
        // it has no listener, so every click closes the dialog; the state-loss variant avoids an
        // exception when the click comes after the state has been saved.
        switch (v.getId()){
            case R.id.sureTextView:
                if (sureClickListener != null) {
                    sureClickListener.onClick(this, sureTextView);
                }
                break;
            case R.id.cancelTextView:
                if (cancelClickListener != null) {
                    cancelClickListener.onClick(this, cancelTextView);
                }
                break;
        }
        dismissAllowingStateLoss();
    }


    /**
     * Despite the parameter name, the cancel button passes cancelTextView, so the view is
     * whichever button was clicked.
     */
    public interface OnButtonClickListener{
        void onClick(DialogFragment dialog, TextView sureTextView);
    }

    /**
     * type picks one preset; selected is used only by type 2, and the listener must be non-null
     * for types whose buttons call it. Any other type shows a dialog with the layout's default
     * texts and no cancel button. showNow adds the dialog synchronously under the tag
     * "FreeBuyService".
     */
    public static void buyServiceDialog(FragmentManager manager, final int type, String selected, final BuyServiceDialogListener listener){
        SureCancelDialogFragment dialogFragment = new SureCancelDialogFragment();
        switch (type){
            case 1:
                dialogFragment.setMessageText("余额不足，请及时充值");
                dialogFragment.setSureButton("立即充值", new OnButtonClickListener() {
                    @Override
                    public void onClick(DialogFragment dialog, TextView sureTextView) {
                        listener.buyService();
                    }
                });
                dialogFragment.setCancelButton("稍后再说", null);
                break;
            case 2:
                // selected is placed into the message as the number of remaining trial uses.
                dialogFragment.setMessageText("还剩" + selected + "次体验机会");
                dialogFragment.setSureButton("立即体验", new OnButtonClickListener() {
                    @Override
                    public void onClick(DialogFragment dialog, TextView sureTextView) {
                        listener.applyUser(2);
                    }
                });
                dialogFragment.setCancelButton("稍后再说", null);
                break;
            case 3:
                dialogFragment.setMessageText("机构余额不足");
                // No cancel button and no listener, so the only button simply closes the dialog.
                dialogFragment.setSureButton("知道了", null);
                break;
            case 4:
                dialogFragment.setMessageText("余额不足,请及时充值");
                dialogFragment.setSureButton("立即充值", new OnButtonClickListener() {
                    @Override
                    public void onClick(DialogFragment dialog, TextView sureTextView) {
                        listener.buyService();
                    }
                });
                // The cancel button here asks for a trial and calls applyUser(1), while type 2
                // calls applyUser(2) from its confirm button.
                dialogFragment.setCancelButton("申请体验", new OnButtonClickListener() {
                    @Override
                    public void onClick(DialogFragment dialog, TextView sureTextView) {
                        listener.applyUser(1);
                    }
                });
                break;
            case 8:
            case 9:
                dialogFragment.setMessageText("该功能仅限认证用户使用");
                dialogFragment.setSureButton("立即认证", new OnButtonClickListener() {
                    @Override
                    public void onClick(DialogFragment dialog, TextView sureTextView) {
                        // type is final so the anonymous listener can read it; types 8 and 9 share
                        // one dialog and differ only in which callback runs.
                        if (type == 8){
                            listener.identify8();
                        }else {
                            listener.identify9();
                        }
                    }
                });
                dialogFragment.setCancelButton("知道了", null);
                break;
        }
        dialogFragment.showNow(manager, "FreeBuyService");
    }

}
