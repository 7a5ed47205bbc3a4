package com.sc.lk.education.ui;

/** A presenter holds its screen while the screen lives. */
public class BasePresenter<T extends BaseView> {
    protected T mView;

    public void attachView(T view) {
        mView = view;
    }

    public void detachView() {
        mView = null;
    }
}
