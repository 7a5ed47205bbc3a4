/*
 * Binds AddStudentActivity for ButterKnife by returning a new AddStudentActivity_ViewBinding,
 * built from the target, finder and source, as its Unbinder.
 */
package com.sc.lk.education.ui.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AddStudentActivity_ViewBinder implements ViewBinder<AddStudentActivity> {
    @Override
    public Unbinder bind(Finder finder, AddStudentActivity target, Object source) {
        return new AddStudentActivity_ViewBinding<>(target, finder, source);
    }
}
