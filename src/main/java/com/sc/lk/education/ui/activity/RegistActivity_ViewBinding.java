/*
 * Stores eight registration views on the activity: the verificationCode text, the code, phone and
 * password fields, the agreement text and checkbox, the register button and toLogin. Each is
 * required and typed, so binding fails with the field's name if the layout lacks one. Unbind nulls
 * all eight and refuses to run twice.
 */
package com.sc.lk.education.ui.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sc.lk.education.R;
import android.widget.CheckBox;
import android.widget.TextView;
import com.sc.lk.education.view.DeletableEditText;
import com.sc.lk.education.view.ShadeButtom;

public class RegistActivity_ViewBinding<T extends RegistActivity> implements Unbinder {
    protected T target;

    public RegistActivity_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;

        target.verificationCode = finder.findRequiredViewAsType(source, R.id.verificationCode, "field 'verificationCode'", TextView.class);
        target.et_authCode = finder.findRequiredViewAsType(source, R.id.et_authCode, "field 'et_authCode'", DeletableEditText.class);
        target.et_phone = finder.findRequiredViewAsType(source, R.id.et_phone, "field 'et_phone'", DeletableEditText.class);
        target.et_pwd = finder.findRequiredViewAsType(source, R.id.et_pwd, "field 'et_pwd'", DeletableEditText.class);
        target.tv_agreement = finder.findRequiredViewAsType(source, R.id.tv_agreement, "field 'tv_agreement'", TextView.class);
        target.ck_agreement = finder.findRequiredViewAsType(source, R.id.ck_agreement, "field 'ck_agreement'", CheckBox.class);
        target.tv_regist = finder.findRequiredViewAsType(source, R.id.tv_regist, "field 'tv_regist'", ShadeButtom.class);
        target.toLogin = finder.findRequiredViewAsType(source, R.id.toLogin, "field 'toLogin'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.verificationCode = null;
        target.et_authCode = null;
        target.et_phone = null;
        target.et_pwd = null;
        target.tv_agreement = null;
        target.ck_agreement = null;
        target.tv_regist = null;
        target.toLogin = null;

        // Nulling target last makes a repeated unbind hit the check above.
        this.target = null;
    }
}
