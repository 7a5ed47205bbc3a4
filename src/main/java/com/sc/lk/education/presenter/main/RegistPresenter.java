package com.sc.lk.education.presenter.main;

import com.google.gson.JsonParser;
import com.sc.lk.education.App;
import com.sc.lk.education.model.http.ApiPost;
import com.sc.lk.education.model.http.api.ApiService;
import com.sc.lk.education.presenter.im.RegistContract;
import com.sc.lk.education.ui.BasePresenter;
import com.sc.lk.education.utils.ToastUtils;
import com.sc.lk.room.utils.JsonChecker;

import javax.inject.Inject;

/** Asks for the SMS code, registers and logs in through the account service. */
public class RegistPresenter extends BasePresenter<RegistContract.View> {

    @Inject
    public RegistPresenter() {
    }

    public void sendAuthCode(String phone) {
        user("sendAuthCode").addParam("phone", phone).send(new Reply(RegistContract.TYPE_AUTH_CODE));
    }

    public void doRegist(String phone, String pwd, String authCode) {
        if (mView != null) {
            mView.stateLoading();
        }
        user("regist").addParam("phone", phone).addParam("userPwd", pwd).addParam("authCode", authCode)
                .send(new Reply(RegistContract.TYPE_REGIST));
    }

    public void doLogin(String phone, String pwd) {
        if (mView != null) {
            mView.stateLoading();
        }
        user("login").addParam("phone", phone).addParam("userPwd", pwd).send(new Reply(RegistContract.TYPE_LOGIN));
    }

    private static ApiPost user(String method) {
        return ApiPost.get().host(ApiService.BASE_URL).path("aas/sys/execute").service("user").method(method);
    }

    /** Hands the body to the screen, or the whole reply for the code; shows the message of an error. */
    private class Reply implements ApiPost.Callback {
        private final int type;

        Reply(int type) {
            this.type = type;
        }

        @Override
        public void onSuccess(ApiPost api, String result) {
            if (mView == null) {
                return;
            }
            if (type == RegistContract.TYPE_AUTH_CODE) {
                mView.showContent(JsonParser.parseString(result), type);
                return;
            }
            JsonChecker.CheckResult checked = JsonChecker.check(JsonChecker.JsonType.HTTP, result);
            if (checked.isSuccess && checked.body != null) {
                mView.showContent(JsonParser.parseString(checked.body), type);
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
