/*
 * Binds the four annotated fields of UserInfoActivity by id, failing when a required view is
 * absent. unbind nulls those fields and drops the target, so a second call throws.
 */
package com.sc.lk.education.ui.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sc.lk.education.R;
import com.sc.lk.education.view.CommomTitleView;

public class UserInfoActivity_ViewBinding<T extends UserInfoActivity> implements Unbinder {
    protected T target;

    public UserInfoActivity_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;

        // Only titleView is type-checked as CommomTitleView; the three row views bind as plain
        // View.
        target.titleView = finder.findRequiredViewAsType(source, R.id.titleView, "field 'titleView'", CommomTitleView.class);
        target.showPhone = finder.findRequiredView(source, R.id.show_phone, "field 'showPhone'");
        target.reName = finder.findRequiredView(source, R.id.re_name, "field 'reName'");
        target.rePwd = finder.findRequiredView(source, R.id.re_pwd, "field 'rePwd'");

    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.titleView = null;
        target.showPhone = null;
        target.reName = null;
        target.rePwd = null;

        this.target = null;
    }
}
