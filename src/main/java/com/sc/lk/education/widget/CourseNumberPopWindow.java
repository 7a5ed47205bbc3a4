/*
 * Shows a list of strings in a popup window whose list grows with its rows until it reaches 150dp,
 * then scrolls. Each row has a delete control. A tap on a row reaches the registered
 * OnViewClickListener as onItemClick, and a tap on the row's delete view reaches it as
 * onDeleteClick, each with the adapter position. The constructor inflates and wires the list
 * first, then applies the popup settings. After the caller changes the list, it calls
 * notifyDataSetChanged to redraw the rows.
 */
package com.sc.lk.education.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sc.lk.education.R;
import com.sc.lk.education.utils.ScreenUtils;

import java.util.List;

public class CourseNumberPopWindow extends PopupWindow implements BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.OnItemChildClickListener {

    /**
     * Set after construction. While it is null, row and delete taps are dropped.
     */
    private OnViewClickListener listener;

    private CourseNumberAdapter adapter;

    public CourseNumberPopWindow(Context context, List<String> numbers) {
        super(context);
        initView(context, numbers);
        setPopConfig(context);
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
        if (listener != null) {
            listener.onItemClick(position);
        }
    }

    /**
     * The library calls this only for child views registered through addOnClickListener. Only
     * deleteView is registered in convert, so every call here is a delete tap.
     */
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
        if (listener != null) {
            listener.onDeleteClick(position);
        }
    }

    private void initView(final Context context, List<String> numbers) {
        // The height cap, converted from 150dp to pixels once and captured by the layout manager
        // below.
        final int maxHeight = ScreenUtils.dip2px(context, 150);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_course_number_pw, null, false);
        RecyclerView recyclerView = view.findViewById(R.id.rv);
        setContentView(view);
        // The height spec is swapped for AT_MOST maxHeight, so a short list wraps its rows and a
        // long one stops at 150dp and scrolls.
        recyclerView.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public void setMeasuredDimension(Rect childrenBounds, int wSpec, int hSpec) {
                super.setMeasuredDimension(childrenBounds, wSpec, View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST));
            }
        });
        adapter = new CourseNumberAdapter(R.layout.layout_course_number_pw_item);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemChildClickListener(this);
        recyclerView.setAdapter(adapter);
        // The caller's list becomes the adapter data. Later changes to it show only after
        // notifyDataSetChanged.
        adapter.setNewData(numbers);
    }

    private void setPopConfig(Context context) {
        // Focusable, a non-null background and outside touchable together let a touch outside the
        // window dismiss it.
        setFocusable(true);
        setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
        setOutsideTouchable(true);
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    private class CourseNumberAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        private CourseNumberAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder helper, String item) {
            // Registering deleteView here routes its taps to onItemChildClick instead of
            // onItemClick.
            helper.setText(R.id.courseNumber, item)
                    .addOnClickListener(R.id.deleteView);
            View view = helper.getView(R.id.line);
            // Subtracting the header count turns the layout position into a data index, so only
            // the last item hides its divider. INVISIBLE keeps the row height the same.
            if (helper.getLayoutPosition() - getHeaderLayoutCount() == getData().size() - 1) {
                view.setVisibility(View.INVISIBLE);
            } else {
                // Rows are recycled, so a view that once held the last item must have its line
                // shown again.
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    public interface OnViewClickListener {

        void onItemClick(int position);

        void onDeleteClick(int position);

    }
}
