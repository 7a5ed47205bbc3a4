/*
 * Logs the QQ SDK's answers to a share at error level: success with the SDK's response, failure
 * with its error code and message, and cancellation.
 */
package com.sc.lk.education.qqshare;

import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/** Logs what QQ answers to a share. */
public class BaseUIListener implements IUiListener {
    private static final String TAG = "BaseUIListener";

    @Override
    public void onComplete(Object response) {
        Log.e(TAG, "QQ分享成功:" + response);
    }

    @Override
    public void onError(UiError e) {
        Log.e(TAG, "QQ分享失败:" + e.errorCode + "," + e.errorMessage);
    }

    @Override
    public void onCancel() {
        Log.e(TAG, "QQ分享取消");
    }
}
