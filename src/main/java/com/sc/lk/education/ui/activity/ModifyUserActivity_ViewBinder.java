/*
 * Gives ButterKnife the binding for ModifyUserActivity; the Unbinder it returns later clears those
 * fields.
 */
package com.sc.lk.education.ui.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ModifyUserActivity_ViewBinder implements ViewBinder<ModifyUserActivity> {
    @Override
    public Unbinder bind(Finder finder, ModifyUserActivity target, Object source) {
        return new ModifyUserActivity_ViewBinding<>(target, finder, source);
    }
}
