/*
 * Finds the content field, title bar and save text in source, each typed and required, and stores
 * them on the activity. Unbind nulls all three and refuses a second call.
 */
package com.sc.lk.education.ui.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sc.lk.education.R;
import android.widget.TextView;
import com.sc.lk.education.view.CommomTitleView;
import com.sc.lk.education.view.DeletableEditText;

public class ModifyUserActivity_ViewBinding<T extends ModifyUserActivity> implements Unbinder {
    protected T target;

    public ModifyUserActivity_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;

        // A missing R.id.content, or a view of another type, throws here with a message naming the
        // field.
        target.content = finder.findRequiredViewAsType(source, R.id.content, "field 'content'", DeletableEditText.class);
        target.titleView = finder.findRequiredViewAsType(source, R.id.titleView, "field 'titleView'", CommomTitleView.class);
        target.tv_save = finder.findRequiredViewAsType(source, R.id.tv_save, "field 'tv_save'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.content = null;
        target.titleView = null;
        target.tv_save = null;

        this.target = null;
    }
}
