/*
 * Shows an agreement dialog whose text has two clickable ranges, opening AgreementActivity with 1
 * and 2, plus agree and disagree buttons that forward to a ResponseSureCancelCallBack. Callers set
 * the texts and callback through the setters before the view is created. The four texts are saved
 * to instance state and read back on recreation; the callback is not saved, so after recreation
 * button clicks reach no callback until setCallBack is called again.
 */
package com.sc.lk.education.ui.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sc.lk.education.R;
import com.sc.lk.education.inface.ResponseSureCancelCallBack;
import com.sc.lk.education.ui.activity.AgreementActivity;
import com.sc.lk.education.utils.ScreenUtils;

public class PrivacyFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Null by default; each button checks for null before calling it.
     */
    ResponseSureCancelCallBack callBack;//确认取消回调
    String content = "";
    String title = "";//标题
    String sureText = "同意";//确定
    String cancelText = "不同意";//取消
    int type = 0;
    TextView dialog_context;

    @Override
    public int[] getDialogWH() {
        // Width 312 dp and height 230.5 dp, converted to pixels for the current screen.
        return new int[]{ScreenUtils.dip2px(getContext(), 312), ScreenUtils.dip2px(getContext(), 230.5f)};
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consumes the back key so the dialog cannot be dismissed with it; other keys pass
        // through.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return false;
        }
    }

    public void setCallBack(ResponseSureCancelCallBack callBack) {
        this.callBack = callBack;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Keys match those written in onSaveInstanceState; the body text is stored under
        // "context".
        if (savedInstanceState != null) {// 系统重建时取回保存的文字
            content = savedInstanceState.getString("context");
            title = savedInstanceState.getString("title");
            sureText = savedInstanceState.getString("sureText");
            cancelText = savedInstanceState.getString("cancelText");
        }
        View v = inflater.inflate(R.layout.privacy_dialog_layout, container, false);

        dialog_context = v.findViewById(R.id.dialog_context);
        // This plain text is replaced below by the spanned copy of the same content.
        dialog_context.setText(content);

        SpannableString SpanString = new SpannableString(content);
        // Covers [5,14) and opens AgreementActivity with 1; updateDrawState removes the underline.
        ClickableSpan teremsAndCondition = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                AgreementActivity.start(getContext(),1);

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };

        // Covers [15,21) and opens AgreementActivity with 2.
        ClickableSpan privacy = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                AgreementActivity.start(getContext(),2);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        // Fixed character ranges [5,14) and [15,21) of content. The text must be at least 21
        // characters long, or setSpan throws.
        SpanString.setSpan(teremsAndCondition, 5, 14, 0);
        SpanString.setSpan(privacy, 15, 21, 0);

        // Colours the same two ranges as the clickable spans.
        SpanString.setSpan(new ForegroundColorSpan(Color.parseColor("#2D9DFF")), 15, 21, 0);
        SpanString.setSpan(new ForegroundColorSpan(Color.parseColor("#2D9DFF")), 5, 14, 0);

        // ClickableSpan only receives taps when the TextView has LinkMovementMethod.
        dialog_context.setMovementMethod(LinkMovementMethod.getInstance());
        dialog_context.setText(SpanString, TextView.BufferType.SPANNABLE);
        // A transparent highlight hides the pressed background on a tapped link.
        dialog_context.setHighlightColor(getResources().getColor(android.R.color.transparent));
        dialog_context.setSelected(true);


        TextView dialog_title = v.findViewById(R.id.dialog_title);
        dialog_title.setText(title);

        // The layout id is spelled dialog_cancle, matching the case in onClick.
        TextView dialog_cancel = v.findViewById(R.id.dialog_cancle);
        dialog_cancel.setText(cancelText);


        TextView dialog_sure = v.findViewById(R.id.dialog_sure);
        dialog_sure.setText(sureText);

        dialog_cancel.setOnClickListener(this);
        dialog_sure.setOnClickListener(this);
        return v;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("context", content);
        outState.putString("title", title);
        outState.putString("sureText", sureText);
        outState.putString("cancelText", cancelText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Disagree only notifies the callback; the dialog stays open unless the callback
            // closes it.
            case R.id.dialog_cancle:
                if (callBack != null)
                    callBack.dialogCancel();
                break;
            case R.id.dialog_sure:
                // Agree closes the dialog only when a callback is set; state loss is allowed so
                // dismissal also works after state has been saved.
                if (callBack != null) {
                    callBack.dialogSure();
                    dismissAllowingStateLoss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stores the body text; the character ranges in onCreateView assume it has at least 21
     * characters.
     */
    public void setContext(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSureText(String sureText) {
        this.sureText = sureText;
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    /**
     * The Integer is unboxed, so a null argument throws NullPointerException.
     */
    public void setType(Integer type) {
        this.type = type;
    }
}
