/*
 * Shows a strip of seven day labels starting today and, below it, the lessons for the selected
 * day. onCreateView builds one TextView per day, tagged with its date, then selects the first by
 * calling onClick directly. onClick stores that tag in day, colours the chosen label and runs
 * query, which posts a coursePeroid queryList with flag 2 for that date. onPage replaces the
 * adapter content with the returned rows, so nothing is paged here.
 */
package com.sc.lk.education.ui.fragment.item;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sc.lk.education.R;
import com.sc.lk.education.adapter.CourseCalendarClassAdapter;
import com.sc.lk.education.model.http.response.ResponseCpiList;
import com.sc.lk.education.utils.TimeUtil;

import java.util.Calendar;
import java.util.Date;

/** The timetable: a row of the coming seven days, and the user's lessons of the chosen day. */
public class CourseCalendarFragment2 extends BaseItemFragment implements View.OnClickListener {
    /**
     * Holds the seven day labels. onClick casts every child to TextView, so no other view type may
     * be added here.
     */
    private LinearLayout days;
    /**
     * The selected date as yyyy-MM-dd, sent as cpiDate by query; it stays null until the first
     * onClick.
     */
    private String day;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_course_calendar, container, false);
        days = root.findViewById(R.id.days);
        // Starts at the current date and moves one day per label, so month and year ends roll
        // over; for example, 31 Dec is followed by 1 Jan.
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < 7; i++) {
            Date date = calendar.getTime();
            TextView dayView = new TextView(getContext());
            dayView.setGravity(Gravity.CENTER);
            dayView.setText(TimeUtil.getWeekOfDate(date) + "\n" + TimeUtil.dateToString(date, "MM/dd"));
            // The tag carries the full date that query sends, because the displayed MM/dd text has
            // no year.
            dayView.setTag(TimeUtil.dateToString(date, "yyyy-MM-dd"));
            dayView.setOnClickListener(this);
            // Zero width with weight 1 shares the strip equally among the seven labels.
            days.addView(dayView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        RecyclerView list = root.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        lessonAdapter = new CourseCalendarClassAdapter(getContext(), 2);
        lessonAdapter.setTeacherCourseClick(this);
        lessonAdapter.setEmptyView(R.layout.activity_add_student_empty, list);
        list.setAdapter(lessonAdapter);
        // Must come after the adapter setup, because onClick ends in query and the response fills
        // lessonAdapter.
        onClick(days.getChildAt(0));
        return root;
    }

    @Override
    public void onClick(View v) {
        day = (String) v.getTag();
        for (int i = 0; i < days.getChildCount(); i++) {
            TextView dayView = (TextView) days.getChildAt(i);
            // The tapped label turns room_base_blue and every other label turns opaque black.
            dayView.setTextColor(dayView == v ? ContextCompat.getColor(v.getContext(), R.color.room_base_blue) : 0xff000000);
        }
        query();
    }

    @Override
    protected void query() {
        post("rms/sys/execute", "coursePeroid", "queryList").addParam("flag", "2").addParam("cpiDate", day).send(this);
    }

    @Override
    protected void onPage(String body) {
        // setNewData replaces rather than appends, so each switch of day shows only that date's
        // lessons.
        lessonAdapter.setNewData(JSONObject.parseObject(body).getJSONArray("rows").toJavaList(ResponseCpiList.class));
    }
}
