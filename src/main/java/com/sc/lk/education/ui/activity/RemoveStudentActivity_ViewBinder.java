/*
 * Gives ButterKnife the binding for RemoveStudentActivity; the Unbinder it returns clears those
 * view fields again.
 */
package com.sc.lk.education.ui.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RemoveStudentActivity_ViewBinder implements ViewBinder<RemoveStudentActivity> {
    @Override
    public Unbinder bind(Finder finder, RemoveStudentActivity target, Object source) {
        return new RemoveStudentActivity_ViewBinding<>(target, finder, source);
    }
}
