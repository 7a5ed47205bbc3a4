/*
 * Pages through lessons with CourseCalendarClassAdapter in mode 1. query posts a coursePeroid
 * queryList with flag 3 for the current page and PAGE_SIZE rows. onPage reads the rows array as
 * ResponseCpiList and appends it through BaseActivity.addDataToAdapter. page starts at 1 in
 * onCreateView, and load-more simply runs query again with whatever page holds.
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
import com.sc.lk.education.adapter.CourseCalendarClassAdapter;
import com.sc.lk.education.model.http.response.ResponseCpiList;

/** The lessons in progress and the coming ones, the soonest first, page by page. */
public class CourseGoingFragment extends BaseItemFragment implements BaseQuickAdapter.RequestLoadMoreListener {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.layout_course_item_list, container, false);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        lessonAdapter = new CourseCalendarClassAdapter(getContext(), 1);
        lessonAdapter.setTeacherCourseClick(this);
        lessonAdapter.setOnLoadMoreListener(this, list);
        lessonAdapter.setEmptyView(R.layout.activity_add_student_empty, list);
        list.setAdapter(lessonAdapter);
        // Reset before the first query, because query sends page and onPage passes it on as the
        // number of the batch.
        page = 1;
        query();
        return list;
    }

    @Override
    protected void query() {
        post("rms/sys/execute", "coursePeroid", "queryList").addParam("flag", "3")
                .addParam("page", String.valueOf(page)).addParam("rows", String.valueOf(PAGE_SIZE)).send(this);
    }

    @Override
    protected void onPage(String body) {
        // This is the same call CourseAllFragment makes, with 1 and PAGE_SIZE. page only advances
        // on true, so a false result makes the next load-more repeat the same page.
        if (BaseActivity.addDataToAdapter(lessonAdapter, false, page, 1, PAGE_SIZE,
                JSONObject.parseObject(body).getJSONArray("rows").toJavaList(ResponseCpiList.class))) {
            page++;
        }
    }

    @Override
    public void onLoadMoreRequested() {
        query();
    }
}
