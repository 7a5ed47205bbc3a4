/*
 * Hands ButterKnife a binding for InviteStudentActivity; the Unbinder it returns clears those view
 * fields again.
 */
package com.sc.lk.education.ui.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class InviteStudentActivity_ViewBinder implements ViewBinder<InviteStudentActivity> {
    @Override
    public Unbinder bind(Finder finder, InviteStudentActivity target, Object source) {
        return new InviteStudentActivity_ViewBinding<>(target, finder, source);
    }
}
