package com.sc.lk.education.inface;

/** Asked to log out: end the session and leave for the login screen. */
public interface OnExitAppCallBack {
    void exitAppCallBack();
}
