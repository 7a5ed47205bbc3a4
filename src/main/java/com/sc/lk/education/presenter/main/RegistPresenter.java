/*
 * Sends the user service's sendAuthCode, regist and login calls, each built from a shared helper
 * and each answered through a TypedReply tagged with its RegistContract type. Registering and
 * logging in show the loading state first; asking for the code does not. The code request's reply
 * goes to the screen whole, so the screen can read its error code. The other two go through the
 * shared body check.
 */
package com.sc.lk.education.presenter.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sc.lk.education.model.http.ApiPost;
import com.sc.lk.education.model.http.api.ApiService;
import com.sc.lk.education.presenter.im.RegistContract;
import com.sc.lk.education.ui.BasePresenter;

import javax.inject.Inject;

/** Asks for the SMS code, registers and logs in through the account service. */
public class RegistPresenter extends BasePresenter<RegistContract.View> {

    @Inject
    public RegistPresenter() {
    }

    public void sendAuthCode(String phone) {
        // No stateLoading here, so no dialog is shown while the code is requested.
        user("sendAuthCode").addParam("phone", phone).send(new TypedReply(RegistContract.TYPE_AUTH_CODE));
    }

    public void doRegist(String phone, String pwd, String authCode) {
        if (mView != null) {
            mView.stateLoading();
        }
        user("regist").addParam("phone", phone).addParam("userPwd", pwd).addParam("authCode", authCode)
                .send(new TypedReply(RegistContract.TYPE_REGIST));
    }

    public void doLogin(String phone, String pwd) {
        if (mView != null) {
            mView.stateLoading();
        }
        user("login").addParam("phone", phone).addParam("userPwd", pwd).send(new TypedReply(RegistContract.TYPE_LOGIN));
    }

    /**
     * Every call in this class goes to the same path and service, and only the method name varies.
     */
    private static ApiPost user(String method) {
        return ApiPost.get().host(ApiService.BASE_URL).path("aas/sys/execute").service("user").method(method);
    }

    /** Hands the body to the screen, or the whole reply for the code, whose error code the screen reads. */
    private class TypedReply extends Reply {
        /**
         * One of the RegistContract constants; it picks the reply path and is passed back to the
         * screen with the content.
         */
        private final int type;

        TypedReply(int type) {
            this.type = type;
        }

        @Override
        public void onSuccess(ApiPost api, String result) {
            // For the code request, the raw reply is parsed and handed over whole, without the
            // envelope check, so even a refusal reaches the screen. With the view detached, this
            // falls through to super, which then returns without doing anything.
            if (mView != null && type == RegistContract.TYPE_AUTH_CODE) {
                mView.showContent(JsonParser.parseString(result), type);
            } else {
                super.onSuccess(api, result);
            }
        }

        @Override
        protected void onBody(JsonElement body) {
            // Reached only through super.onSuccess, after that method has confirmed the view is
            // still attached.
            mView.showContent(body, type);
        }
    }
}
