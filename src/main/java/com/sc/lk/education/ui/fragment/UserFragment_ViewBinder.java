/*
 * Gives ButterKnife the binding for UserFragment; the Unbinder it returns clears those fields.
 */
package com.sc.lk.education.ui.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class UserFragment_ViewBinder implements ViewBinder<UserFragment> {
    @Override
    public Unbinder bind(Finder finder, UserFragment target, Object source) {
        return new UserFragment_ViewBinding<>(target, finder, source);
    }
}
