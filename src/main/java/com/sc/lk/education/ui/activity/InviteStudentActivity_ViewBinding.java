/*
 * Looks up the title bar, nickname field, phone field and confirm button in source and stores them
 * on the activity; unbind nulls them. Each lookup is required and typed, so a missing view or a
 * view of another type fails at bind time, naming the field.
 */
package com.sc.lk.education.ui.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sc.lk.education.R;
import android.widget.EditText;
import com.sc.lk.education.view.CommomTitleView;
import com.sc.lk.education.view.ShadeButtom;

public class InviteStudentActivity_ViewBinding<T extends InviteStudentActivity> implements Unbinder {
    protected T target;

    public InviteStudentActivity_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;

        target.titleView = finder.findRequiredViewAsType(source, R.id.titleView, "field 'titleView'", CommomTitleView.class);
        target.nickName = finder.findRequiredViewAsType(source, R.id.nickName, "field 'nickName'", EditText.class);
        target.phone = finder.findRequiredViewAsType(source, R.id.phone, "field 'phone'", EditText.class);
        target.confirm = finder.findRequiredViewAsType(source, R.id.confirm, "field 'confirm'", ShadeButtom.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because target is nulled at the end of the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.titleView = null;
        target.nickName = null;
        target.phone = null;
        target.confirm = null;

        this.target = null;
    }
}
