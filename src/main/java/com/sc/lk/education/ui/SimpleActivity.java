/*
 * Sets up an activity in a fixed order: the layout, its bound views, the onViewCreated hook, then
 * the screen's initEventAndData. The Unbinder from that binding is released in onDestroy.
 */
package com.sc.lk.education.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/** An activity without presenter: the layout, its bound views, then the screen's own start. */
public abstract class SimpleActivity extends FragmentActivity {
    protected Activity mContext;
    private Unbinder mUnBinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        mUnBinder = ButterKnife.bind(this);
        // Subclasses use mContext wherever an Activity context is needed.
        mContext = this;
        // Subclasses such as RootActivity do their injection in this hook, so it must run before
        // initEventAndData.
        onViewCreated();
        initEventAndData();
    }

    protected void onViewCreated() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Views are unbound after the super call.
        mUnBinder.unbind();
    }

    protected abstract int getLayout();

    protected abstract void initEventAndData();
}
