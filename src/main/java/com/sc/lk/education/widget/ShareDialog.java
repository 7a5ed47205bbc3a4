/*
 * Views are bound in onCreate, where setContentView runs. Each tap dismisses the sheet first; only
 * the two share buttons then call ShareListen.shareType, so cancel just closes it.
 */
package com.sc.lk.education.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.sc.lk.education.R;
import com.sc.lk.education.inface.ShareListen;

/** The share sheet: QQ (17) or WeChat (18), or cancel. */
public class ShareDialog extends Dialog implements View.OnClickListener {
    private final ShareListen listen;

    public ShareDialog(Context context, ShareListen listen) {
        super(context, R.style.DialogFullScreen);
        this.listen = listen;
        // A tap outside also closes the sheet, without calling the listener.
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share_);
        getWindow().setGravity(Gravity.BOTTOM);
        findViewById(R.id.shareQQ).setOnClickListener(this);
        findViewById(R.id.shareWx).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissal happens before the callback, so the sheet is already closing when the listener
        // runs.
        dismiss();
        if (v.getId() == R.id.shareQQ) {
            listen.shareType(17);
        } else if (v.getId() == R.id.shareWx) {
            listen.shareType(18);
        }
    }
}
