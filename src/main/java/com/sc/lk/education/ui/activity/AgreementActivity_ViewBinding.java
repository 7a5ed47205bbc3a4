/*
 * Fills AgreementActivity's titleView and agreementContent fields with the views found by id.
 * unbind sets both fields back to null and drops the target, so a second unbind fails.
 */
package com.sc.lk.education.ui.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sc.lk.education.R;
import android.widget.TextView;
import com.sc.lk.education.view.CommomTitleView;

public class AgreementActivity_ViewBinding<T extends AgreementActivity> implements Unbinder {
    protected T target;

    public AgreementActivity_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;

        // findRequiredViewAsType throws if the layout lacks the id or if the view is not of the
        // given type, naming the field in its message.
        target.titleView = finder.findRequiredViewAsType(source, R.id.titleView, "field 'titleView'", CommomTitleView.class);
        target.agreementContent = finder.findRequiredViewAsType(source, R.id.agreementContent, "field 'agreementContent'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws here, because the target was cleared by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.titleView = null;
        target.agreementContent = null;

        this.target = null;
    }
}
