/*
 * Gives ButterKnife the binding for ModifyUserNameActivity; the Unbinder it returns clears the
 * bound views again.
 */
package com.sc.lk.education.ui.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ModifyUserNameActivity_ViewBinder implements ViewBinder<ModifyUserNameActivity> {
    @Override
    public Unbinder bind(Finder finder, ModifyUserNameActivity target, Object source) {
        return new ModifyUserNameActivity_ViewBinding<>(target, finder, source);
    }
}
