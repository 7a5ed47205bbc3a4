package com.sc.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.v4.app.FragmentActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/** The base of the screens outside the MVP ones, with the paging helper of the list screens. */
public class BaseActivity extends FragmentActivity {

    /**
     * Puts one page into the adapter: the first page replaces the rows, later pages append. A page shorter than
     * pageSize (or none) is the last: load more ends (gone as loadMoreEnd takes it). True when a further page
     * may follow, so the caller moves on to the next page.
     */
    public static <T> boolean addDataToAdapter(BaseQuickAdapter<T, ? extends BaseViewHolder> adapter, boolean gone,
                                               int page, int firstPage, int pageSize, List<T> data) {
        if (page == firstPage) {
            adapter.setNewData(data);
        } else if (data != null) {
            adapter.addData(data);
        }
        if (data == null || data.size() < pageSize) {
            adapter.loadMoreEnd(gone);
            return false;
        }
        adapter.loadMoreComplete();
        return true;
    }

    /** Whether the context's activity is finishing or gone. */
    public static boolean isContextDestroyed(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
    }
}
