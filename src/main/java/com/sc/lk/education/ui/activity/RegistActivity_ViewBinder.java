/*
 * Hands ButterKnife the binding for RegistActivity, whose Unbinder clears those view fields.
 */
package com.sc.lk.education.ui.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RegistActivity_ViewBinder implements ViewBinder<RegistActivity> {
    @Override
    public Unbinder bind(Finder finder, RegistActivity target, Object source) {
        return new RegistActivity_ViewBinding<>(target, finder, source);
    }
}
