/*
 * Binds the title bar, nickname field, save button and pass text onto the activity, each a
 * required view of the stated type. Unbind sets them back to null and throws if called twice.
 */
package com.sc.lk.education.ui.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sc.lk.education.R;
import android.widget.TextView;
import com.sc.lk.education.view.CommomTitleView;
import com.sc.lk.education.view.DeletableEditText;
import com.sc.lk.education.view.ShadeButtom;

public class ModifyUserNameActivity_ViewBinding<T extends ModifyUserNameActivity> implements Unbinder {
    protected T target;

    public ModifyUserNameActivity_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;

        target.titleView = finder.findRequiredViewAsType(source, R.id.titleView, "field 'titleView'", CommomTitleView.class);
        // The field editName is filled from the view id et_NikeName, so renaming either side must
        // keep this pairing.
        target.editName = finder.findRequiredViewAsType(source, R.id.et_NikeName, "field 'editName'", DeletableEditText.class);
        target.save = finder.findRequiredViewAsType(source, R.id.save, "field 'save'", ShadeButtom.class);
        target.pass = finder.findRequiredViewAsType(source, R.id.pass, "field 'pass'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.titleView = null;
        target.editName = null;
        target.save = null;
        target.pass = null;

        this.target = null;
    }
}
