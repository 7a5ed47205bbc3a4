/*
 * Base for dialogs with no title and a transparent window background. Each start applies the size
 * the subclass returns from getDialogWH. Outside touches never close these dialogs, and key events
 * go to the subclass's onKey.
 */
package com.sc.lk.education.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Window;

/** A dialog of a fixed size whose keys go to {@link #onKey}. */
public abstract class BaseDialogFragment extends DialogFragment implements DialogInterface.OnKeyListener {

    /** {width, height} in px. */
    public abstract int[] getDialogWH();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(this);
            Window window = dialog.getWindow();
            if (window != null) {
                // The array must hold at least two values: {600, 400} gives a 600×400 px window.
                int[] wh = getDialogWH();
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setLayout(wh[0], wh[1]);
            }
        }
    }
}
