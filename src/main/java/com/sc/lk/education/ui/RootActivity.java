/*
 * Adds an injected presenter and a loading dialog to SimpleActivity. The onViewCreated hook,
 * called from SimpleActivity.onCreate after the views are bound and before initEventAndData, runs
 * the subclass's injection and attaches the presenter. onDestroy dismisses the dialog and detaches
 * the presenter before the base class unbinds the views.
 */
package com.sc.lk.education.ui;

import android.app.ProgressDialog;

import com.sc.lk.education.App;
import com.sc.lk.education.di.component.ActivityComponent;
import com.sc.lk.education.di.component.DaggerActivityComponent;

import javax.inject.Inject;

/** An activity with an injected presenter, and a loading state shown over it. */
public abstract class RootActivity<T extends BasePresenter> extends SimpleActivity implements BaseView {
    @Inject
    protected T mPresenter;
    private ProgressDialog loading;

    protected ActivityComponent getActivityComponent() {
        return DaggerActivityComponent.builder().appComponent(App.getInstance().getAppComponent()).build();
    }

    protected abstract void initInject();

    @Override
    @SuppressWarnings("unchecked")
    protected void onViewCreated() {
        // Because this runs before initEventAndData, a screen's start code can already use
        // mPresenter.
        initInject();
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
    }

    @Override
    protected void initEventAndData() {
    }

    @Override
    public void stateMain() {
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }

    @Override
    public void stateLoading() {
        // No dialog is shown on a finishing activity, and an open one is reused.
        if (loading == null && !isFinishing()) {
            loading = ProgressDialog.show(this, null, "加载中...");
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is closed and the presenter let go before super unbinds the views.
        stateMain();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        super.onDestroy();
    }
}
