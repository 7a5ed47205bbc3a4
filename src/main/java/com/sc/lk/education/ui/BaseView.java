package com.sc.lk.education.ui;

/** What every presenter may ask of its screen. */
public interface BaseView {
    void onRefresh();

    void stateMain();

    void stateLoading();
}
