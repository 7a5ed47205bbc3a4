/*
 * Lists courses in pages. onCreateView builds the list and CourseNewAdapter, sets page to 1 and
 * calls query. query posts a course queryList request for the current page with PAGE_SIZE rows.
 * onPage wraps each returned row in a MultipleItem and hands the batch to
 * BaseActivity.addDataToAdapter. Scrolling to the end calls onLoadMoreRequested, which runs query
 * again, so page is state that all three methods share.
 */
package com.sc.lk.education.ui.fragment.item;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sc.base.activity.BaseActivity;
import com.sc.lk.education.R;
import com.sc.lk.education.adapter.CourseNewAdapter;
import com.sc.lk.education.model.http.response.ResponseCourseList;
import com.sc.lk.education.model.http.response.ResponseCpiList;
import com.sc.lk.education.ui.activity.CreateCourseActivity;
import com.sc.lk.education.ui.fragment.CourseMainFragment;

import java.util.ArrayList;
import java.util.List;

/** All the user's courses, page by page; an experience course shows its lesson and student login. */
public class CourseAllFragment extends BaseItemFragment implements BaseQuickAdapter.RequestLoadMoreListener {
    private CourseNewAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.layout_course_item_list, container, false);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CourseNewAdapter(new ArrayList<CourseNewAdapter.MultipleItem>());
        // The fragment itself is registered as the adapter's period click listener; editListen
        // below is its override.
        adapter.setOnCoursePeriodClickListen(this);
        adapter.setOnLoadMoreListener(this, list);
        adapter.setEmptyView(R.layout.activity_add_student_empty, list);
        list.setAdapter(adapter);
        // page must be 1 before the first query, because query sends it and onPage passes it on as
        // the number of the batch being added.
        page = 1;
        query();
        return list;
    }

    @Override
    protected void query() {
        post("rms/sys/execute", "course", "queryList")
                .addParam("page", String.valueOf(page)).addParam("rows", String.valueOf(PAGE_SIZE)).send(this);
    }

    @Override
    protected void onPage(String body) {
        ResponseCourseList courses = JSONObject.parseObject(body, ResponseCourseList.class);
        List<CourseNewAdapter.MultipleItem> items = new ArrayList<>();
        for (ResponseCourseList.CourseListBean course : courses.getRows()) {
            items.add(new CourseNewAdapter.MultipleItem(course));
        }
        // The page number goes in along with 1 and PAGE_SIZE. page only advances when the call
        // returns true, so a false result makes the next load-more ask for the same page again.
        if (BaseActivity.addDataToAdapter(adapter, false, page, 1, PAGE_SIZE, items)) {
            page++;
        }
    }

    @Override
    public void onLoadMoreRequested() {
        query();
    }

    /** An experience course is edited as a whole. */
    @Override
    public void editListen(ResponseCpiList bean, View view) {
        // Opens CreateCourseActivity for the course id of the tapped item, passing
        // CourseMainFragment.CODE_CREATE along.
        CreateCourseActivity.startEditCourse(getActivity(), bean.getCiId(), CourseMainFragment.CODE_CREATE);
    }
}
