package com.sc.lk.education.presenter.im;

import com.google.gson.JsonElement;
import com.sc.lk.education.ui.BaseView;

public interface RegistContract {
    /** Registered. */
    int TYPE_REGIST = 0;
    /** The SMS code was asked for; the whole reply, so its error code can be read. */
    int TYPE_AUTH_CODE = 1;
    /** Logged in. */
    int TYPE_LOGIN = 3;

    interface View extends BaseView {
        void showContent(JsonElement jsonElement, int type);
    }
}
