package com.sc.lk.education.presenter.im;

import com.google.gson.JsonElement;
import com.sc.lk.education.ui.BaseView;

public interface ModifyContract {
    interface View extends BaseView {
        /** The user as the server has it after the change. */
        void showContent(JsonElement jsonElement);
    }
}
