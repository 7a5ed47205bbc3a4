package com.sc.lk.education.presenter.main;

import com.sc.lk.education.presenter.im.UserContract;
import com.sc.lk.education.ui.BasePresenter;

import javax.inject.Inject;

/** The presenter of the me page; the page makes its own calls. */
public class UserPresenter extends BasePresenter<UserContract.View> {

    @Inject
    public UserPresenter() {
    }
}
