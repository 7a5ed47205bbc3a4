/*
 * Binds AgreementActivity for ButterKnife by returning an AgreementActivity_ViewBinding, which
 * fills in titleView and agreementContent.
 */
package com.sc.lk.education.ui.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AgreementActivity_ViewBinder implements ViewBinder<AgreementActivity> {
    @Override
    public Unbinder bind(Finder finder, AgreementActivity target, Object source) {
        return new AgreementActivity_ViewBinding<>(target, finder, source);
    }
}
