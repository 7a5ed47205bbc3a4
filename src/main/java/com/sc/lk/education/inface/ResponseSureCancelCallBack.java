/*
 * Receives which of a dialog's two choices was taken: sure or cancel.
 */
package com.sc.lk.education.inface;

public interface ResponseSureCancelCallBack {
    void dialogSure();

    void dialogCancel();
}
