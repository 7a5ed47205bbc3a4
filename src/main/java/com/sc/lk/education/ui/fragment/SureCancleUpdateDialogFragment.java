/*
 * Shows an app-update dialog with a version name and a progress bar, and a percent label that
 * slides along the bar. The window size comes from tablet or phone dimension resources, and the
 * back key is consumed. setVersionName and setProgress write into views that exist only after
 * onCreateView has run.
 */
package com.sc.lk.education.ui.fragment;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sc.lk.education.R;
import com.sc.lk.education.inface.ResponseSureCancelCallBack;
import com.sc.lk.education.utils.Constants;
import com.sc.lk.education.utils.ScreenUtils;

public class SureCancleUpdateDialogFragment extends BaseDialogFragment implements View.OnClickListener {


    TextView versionName;
    /**
     * Returns pixel sizes read from dimension resources, the _w resource first and then the _h
     * resource, choosing tablet or phone by Constants.isPad.
     */
    @Override
    public int[] getDialogWH() {
        if (Constants.isPad) {
            return new int[]{getResources().getDimensionPixelSize(R.dimen.SureCancelUpdateDialogFragment_hd_w),
                    getResources().getDimensionPixelSize(R.dimen.SureCancelUpdateDialogFragment_hd_h)};
        } else {
            return new int[]{getResources().getDimensionPixelSize(R.dimen.SureCancelUpdateDialogFragment_w),
                    getResources().getDimensionPixelSize(R.dimen.SureCancelUpdateDialogFragment_h)};
        }
    }

    /**
     * Returning true marks the back key as handled, so it never reaches the dialog's default back
     * handling. Every other key returns false and keeps its normal behavior.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    String name = "";

    public void setCallBack(ResponseSureCancelCallBack callBack) {
        this.callBack = callBack;
    }

    ResponseSureCancelCallBack callBack;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // A ColorDrawable of 0 is fully transparent, so only the layout's own background shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        View v = inflater.inflate(R.layout.sure_cancle_update_app_layout, null);
        progress = v.findViewById(R.id.progress);
        versionName = v.findViewById(R.id.versionName);
        proTextView=v.findViewById(R.id.proTextView);
        progress.setProgress(0);
        // The label can travel the bar width minus its own width. For example, 516 px and 106 px
        // after conversion give a travelWidth of 410.
        int barWidth=ScreenUtils.dip2px(getContext(),258);
        int labelWidth=ScreenUtils.dip2px(getContext(),53);
        travelWidth=barWidth-labelWidth;
        return v;
    }

    private int travelWidth;
    ProgressBar progress;
    TextView proTextView;
    /**
     * Works only after onCreateView has run. The label shift assumes percent is between 0 and 100.
     */
    public void setProgress(int percent){
        progress.setProgress(percent);
        // Float division keeps the fraction. Example: travelWidth 410 and percent 50 shift the label by
        // 205 px.
        float x=travelWidth/100f *percent;
        proTextView.setTranslationX(x);
        proTextView.setText(percent+"%");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * versionName is assigned only in onCreateView, so this needs the view to exist first.
     */
    public void setVersionName(String name) {
        versionName.setText(name);
    }
}
