package com.sc.lk.education.ui;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sc.lk.education.App;
import com.sc.lk.education.model.http.ApiPost;
import com.sc.lk.education.utils.ToastUtils;
import com.sc.lk.room.utils.JsonChecker;

/** A presenter holds its screen while the screen lives. */
public class BasePresenter<T extends BaseView> {
    protected T mView;

    public void attachView(T view) {
        mView = view;
    }

    public void detachView() {
        mView = null;
    }

    /** Hands the body of a reply to the screen; a refusal or a failed call shows its message and ends loading. */
    protected abstract class Reply implements ApiPost.Callback {
        protected abstract void onBody(JsonElement body);

        @Override
        public void onSuccess(ApiPost api, String result) {
            if (mView == null) {
                return;
            }
            JsonChecker.CheckResult checked = JsonChecker.check(JsonChecker.JsonType.HTTP, result);
            if (checked.isSuccess && checked.body != null) {
                onBody(JsonParser.parseString(checked.body));
            } else {
                mView.stateMain();
                ToastUtils.getToastUtils().makeText(App.getInstance(), checked.errorMsg);
            }
        }

        @Override
        public void onError(ApiPost api, Throwable e) {
            if (mView != null) {
                mView.stateMain();
                ToastUtils.getToastUtils().makeText(App.getInstance(), "网络错误");
            }
        }
    }
}
