/*
 * Binds the web view and title bar onto WebViewActivity as required views of those types. Both are
 * nulled on unbind, which may run only once.
 */
package com.sc.lk.education.ui.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.sc.lk.education.R;
import android.webkit.WebView;
import com.sc.lk.education.view.CommomTitleView;

public class WebViewActivity_ViewBinding<T extends WebViewActivity> implements Unbinder {
    protected T target;

    public WebViewActivity_ViewBinding(T target, Finder finder, Object source) {
        this.target = target;

        target.mWebView = finder.findRequiredViewAsType(source, R.id.webView, "field 'mWebView'", WebView.class);
        target.titleView = finder.findRequiredViewAsType(source, R.id.titleView, "field 'titleView'", CommomTitleView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mWebView = null;
        target.titleView = null;

        this.target = null;
    }
}
