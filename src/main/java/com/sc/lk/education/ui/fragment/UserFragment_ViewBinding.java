/*
 * Binds the avatar image, name text and refresh layout onto UserFragment, each a required view of
 * the stated type, and clears them on unbind.
 */
package com.sc.lk.education.ui.fragment;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sc.lk.education.R;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class UserFragment_ViewBinding<T extends UserFragment> implements Unbinder {
    protected T target;

    public UserFragment_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;

        target.userImg = finder.findRequiredViewAsType(source, R.id.userImg, "field 'userImg'", ImageView.class);
        target.tv_name = finder.findRequiredViewAsType(source, R.id.tv_name, "field 'tv_name'", TextView.class);
        target.refreshLayout = finder.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // Throws on a second unbind, because the first one nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.userImg = null;
        target.tv_name = null;
        target.refreshLayout = null;

        this.target = null;
    }
}
