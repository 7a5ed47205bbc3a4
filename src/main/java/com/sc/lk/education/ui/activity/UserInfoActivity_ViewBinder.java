/*
 * Supplies ButterKnife with a UserInfoActivity_ViewBinding for the activity; its Unbinder clears
 * the bound views.
 */
package com.sc.lk.education.ui.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class UserInfoActivity_ViewBinder implements ViewBinder<UserInfoActivity> {
    @Override
    public Unbinder bind(Finder finder, UserInfoActivity target, Object source) {
        return new UserInfoActivity_ViewBinding<>(target, finder, source);
    }
}
