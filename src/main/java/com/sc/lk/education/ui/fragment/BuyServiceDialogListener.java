package com.sc.lk.education.ui.fragment;

/** The actions of {@link SureCancelDialogFragment#buyServiceDialog}. */
public interface BuyServiceDialogListener {
    void buyService();

    void applyUser(int givenType);

    void identify8();

    void identify9();
}
