/*
 * Declares the me page's view, which receives JSON content along with an int tag.
 */
package com.sc.lk.education.presenter.im;

import com.google.gson.JsonElement;
import com.sc.lk.education.ui.BaseView;

public interface UserContract {
    interface View extends BaseView {
        void showContent(JsonElement jsonElement, int tag);
    }
}
