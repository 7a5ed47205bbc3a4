/*
 * Sends a change to the logged-in user's profile as the user service's modifyUser call. The call
 * always sends the user's id and the change type, and adds only those request fields that are set.
 * The server's body goes to the view through the shared Reply, which also handles refusals and
 * failed calls.
 */
package com.sc.lk.education.presenter.main;

import com.google.gson.JsonElement;
import com.sc.lk.education.db.user.utils.UserInfoManager;
import com.sc.lk.education.model.http.ApiPost;
import com.sc.lk.education.model.http.api.ApiService;
import com.sc.lk.education.model.http.request.RequestAboutUser;
import com.sc.lk.education.presenter.im.ModifyContract;
import com.sc.lk.education.ui.BasePresenter;

import javax.inject.Inject;

/** Changes the logged-in user's profile through the account service. */
public class ModifyPresenter extends BasePresenter<ModifyContract.View> {
    @Inject
    public ModifyPresenter() {
    }

    /** Sends the fields set in the request, type 0 head image, 1 password, 3 nickname; the changed user comes back through showContent. */
    public void modifyUserData(RequestAboutUser request, int type) {
        // Only a call that passes its check reaches the view; a refusal or network error ends the
        // loading state from Reply.
        if (mView != null) {
            mView.stateLoading();
        }
        // uiId comes from UserInfoManager at send time, and type is sent as text, for example "1"
        // for a password change.
        ApiPost post = ApiPost.get().host(ApiService.BASE_URL).path("aas/sys/execute").service("user").method("modifyUser")
                .addParam("uiId", UserInfoManager.getInstance().queryUserID())
                .addParam("type", String.valueOf(type));
        // null means the field is unchanged and is left out; an empty string is not null, so it
        // would still be sent.
        if (request.getHeadimg() != null) {
            post.addParam("headimg", request.getHeadimg());
        }
        if (request.getNickName() != null) {
            post.addParam("nickName", request.getNickName());
        }
        if (request.getUserPwd() != null) {
            post.addParam("userPwd", request.getUserPwd());
        }
        post.send(new Reply() {
            @Override
            protected void onBody(JsonElement body) {
                // mView is not checked here because Reply.onSuccess returns before onBody whenever
                // the view has been detached.
                mView.showContent(body);
            }
        });
    }
}
