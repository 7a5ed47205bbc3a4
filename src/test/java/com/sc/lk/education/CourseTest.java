package com.sc.lk.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sc.lk.education.db.user.utils.UserInfoManager;
import com.sc.lk.education.model.http.response.ResponseUserInfo;
import com.sc.lk.education.model.utils.GsonParseUtils;
import com.sc.lk.education.ui.activity.CreateCourseActivity;
import com.sc.lk.education.ui.fragment.CourseMainFragment;
import com.sc.lk.education.widget.DatePickerDialog;
import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/** Jobs 7-9: the course home, its lesson and course rows, creating and editing courses and lessons. */
@RunWith(RobolectricTestRunner.class)
public class CourseTest extends ServerTestBase {

    @Before
    public void logInTeacher() {
        UserInfoManager.getInstance().clearDataBase();
        UserInfoManager.getInstance().saveUserInfo(GsonParseUtils.parseJSON(
                server.accounts.users.get("1").toJSONString(), ResponseUserInfo.class));
        server.courses.organization.put("niStatus", 1);
        server.courses.organization.put("proxyUiId", 30);
    }

    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 2560);
        ShadowLooper.idleMainLooper();
    }

    static View row(RecyclerView list, int index) {
        layout(list);
        return list.findViewHolderForAdapterPosition(index).itemView;
    }

    static void clickRight(Activity activity) {
        ((ViewGroup) activity.findViewById(R.id.titleView)).getChildAt(2).performClick();
    }

    static CreateCourseActivity openCreate(Activity host) throws Exception {
        CreateCourseActivity.startCreateCourse(host, CourseMainFragment.CODE_CREATE);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        CreateCourseActivity create = Robolectric.buildActivity(CreateCourseActivity.class, intent).setup().get();
        waitFor(() -> CreateCourseActivity.courseInfo != null && CreateCourseActivity.courseInfo.allowMaxUser == 30
                && stage(create).length() > 0);
        return create;
    }

    static String stage(Activity create) {
        return ((TextView) create.findViewById(R.id.stageNum).findViewById(R.id.contentTextView)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static JSONObject courseNamed(String name) {
        for (JSONObject course : server.courses.courses.values()) {
            if (name.equals(course.getString("ciName"))) {
                return course;
            }
        }
        return null;
    }

    private static JSONObject lessonOf(String ciId) {
        for (JSONObject lesson : server.courses.lessons.values()) {
            if (lesson.getString("ciId").equals(ciId)) {
                return lesson;
            }
        }
        return null;
    }

    private Main2Activity main() throws Exception {
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        waitFor(() -> main.findViewById(R.id.systemNotices).getVisibility() == View.VISIBLE);
        return main;
    }

    private static RecyclerView page(Main2Activity main, int index) {
        ViewPager pager = main.findViewById(R.id.viewPager);
        CourseMainFragment course = (CourseMainFragment) main.getSupportFragmentManager().findFragmentByTag("course");
        View page = course.getChildFragmentManager().getFragments().get(index).getView();
        return page instanceof RecyclerView ? (RecyclerView) page : page.findViewById(R.id.list);
    }

    @Test
    public void courseHomeShowsTheNoticeThePagesAndRefreshesAfterACourseIsCreated() throws Exception {
        Main2Activity main = main();
        assertTrue(text(main, R.id.systemNotices).startsWith("欢迎使用在线课堂"));
        main.findViewById(R.id.all).performClick();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());

        CreateCourseActivity create = openCreate(main);
        ((TextView) create.findViewById(R.id.ciName)).setText("首页刷新课");
        clickRight(create);
        waitFor(() -> courseNamed("首页刷新课") != null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(create.isFinishing());
        ShadowActivity.IntentForResult result = shadowOf(main).getNextStartedActivityForResult();
        assertNull(result);
        shadowOf(main).receiveResult(new Intent(main, CreateCourseActivity.class), Activity.RESULT_OK, shadowOf(create).getResultIntent());
        waitFor(() -> {
            RecyclerView all = page(main, 2);
            layout(all);
            for (int i = 0; i < all.getChildCount(); i++) {
                TextView name = all.getChildAt(i).findViewById(R.id.ciName);
                if (name != null && "首页刷新课".equals(name.getText().toString())) {
                    return true;
                }
            }
            return false;
        });

        // pull to refresh: the notice and the shown page are asked again, then the spinner stops
        server.courses.notices.get(0).put("content", "停课通知");
        android.support.v4.widget.SwipeRefreshLayout refresh = main.findViewById(R.id.refreshLayout);
        refresh.setRefreshing(true);
        ((CourseMainFragment) main.getSupportFragmentManager().findFragmentByTag("course")).onRefresh();
        waitFor(() -> !refresh.isRefreshing());
        assertTrue(text(main, R.id.systemNotices).startsWith("停课通知"));
        server.courses.notices.get(0).put("content", "欢迎使用在线课堂，新学期课程已开放创建");
    }
}
