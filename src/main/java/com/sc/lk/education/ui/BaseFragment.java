/*
 * Gives each page fragment an injected presenter and a loading dialog. onCreateView inflates the
 * layout and binds its views. onViewCreated then runs the subclass's injection, attaches the
 * presenter and calls the page's initEventAndData, so the presenter is null before then.
 * onDestroyView dismisses any dialog and detaches the presenter before unbinding the views.
 */
package com.sc.lk.education.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sc.lk.education.App;
import com.sc.lk.education.di.component.DaggerFragmentComponent;
import com.sc.lk.education.di.component.FragmentComponent;

import javax.inject.Inject;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/** A fragment with an injected presenter: the layout, its bound views, the injection, then the page's own start. */
public abstract class BaseFragment<T extends BasePresenter> extends Fragment implements BaseView {
    @Inject
    protected T mPresenter;
    private Unbinder mUnBinder;
    private ProgressDialog loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // The Unbinder is kept so onDestroyView can release the views bound here.
        mUnBinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Injection happens here rather than in onCreateView, so mPresenter is null until this
        // step runs.
        initInject();
        // A subclass whose initInject sets no presenter stays unattached instead of failing.
        if (mPresenter != null) {
            mPresenter.attachView(this);
        }
        initEventAndData();
    }

    protected FragmentComponent getFragmentComponent() {
        // Builds a new component on each call, from the App's shared component.
        return DaggerFragmentComponent.builder().appComponent(App.getInstance().getAppComponent()).build();
    }

    protected abstract int getLayoutId();

    protected abstract void initInject();

    protected abstract void initEventAndData();

    @Override
    public void onRefresh() {
    }

    @Override
    public void stateMain() {
        // Setting loading back to null lets the next stateLoading show a fresh dialog.
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }

    @Override
    public void stateLoading() {
        // getActivity() is null while the fragment is detached, so no dialog is shown then; an
        // existing dialog is reused instead of being stacked.
        if (loading == null && getActivity() != null) {
            loading = ProgressDialog.show(getActivity(), null, "加载中...");
        }
    }

    @Override
    public void onDestroyView() {
        // Dismissing before the view goes away keeps the dialog from outliving the page; detaching
        // stops Reply from calling back into it.
        stateMain();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        super.onDestroyView();
        // Runs after super so the views are released last; it assumes onCreateView has set
        // mUnBinder.
        mUnBinder.unbind();
    }
}
