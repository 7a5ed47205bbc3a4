package com.sc.lk.education.presenter.main;

import com.google.gson.JsonParser;
import com.sc.lk.education.App;
import com.sc.lk.education.db.user.utils.UserInfoManager;
import com.sc.lk.education.model.http.ApiPost;
import com.sc.lk.education.model.http.api.ApiService;
import com.sc.lk.education.model.http.request.RequestAboutUser;
import com.sc.lk.education.presenter.im.ModifyContract;
import com.sc.lk.education.ui.BasePresenter;
import com.sc.lk.education.utils.ToastUtils;
import com.sc.lk.room.utils.JsonChecker;

import javax.inject.Inject;

/** Changes the logged-in user's profile through the account service. */
public class ModifyPresenter extends BasePresenter<ModifyContract.View> {
    @Inject
    public ModifyPresenter() {
    }

    /** Sends the fields set in the request, type 0 head image, 1 password, 3 nickname; the changed user comes back through showContent. */
    public void modifyUserData(RequestAboutUser request, int type) {
        if (mView != null) {
            mView.stateLoading();
        }
        ApiPost post = ApiPost.get().host(ApiService.BASE_URL).path("aas/sys/execute").service("user").method("modifyUser")
                .addParam("uiId", UserInfoManager.getInstance().queryUserID())
                .addParam("type", String.valueOf(type));
        if (request.getHeadimg() != null) {
            post.addParam("headimg", request.getHeadimg());
        }
        if (request.getNickName() != null) {
            post.addParam("nickName", request.getNickName());
        }
        if (request.getUserPwd() != null) {
            post.addParam("userPwd", request.getUserPwd());
        }
        post.send(new ApiPost.Callback() {
            @Override
            public void onSuccess(ApiPost api, String result) {
                if (mView == null) {
                    return;
                }
                JsonChecker.CheckResult checked = JsonChecker.check(JsonChecker.JsonType.HTTP, result);
                if (checked.isSuccess && checked.body != null) {
                    mView.showContent(JsonParser.parseString(checked.body));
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
        });
    }
}
