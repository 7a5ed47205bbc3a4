/*
 * Robolectric tests for the student picker opened from the course form, run against the stub
 * server. The picker, invite and remove screens share the selection through static lists on
 * CreateCourseActivity: sourceData for students the course already has, selectedData, and addData.
 * Results travel back through receiveResult, where back() reuses the intent that openPicker
 * stored, so openPicker must run first. Each test ends by saving the form and reading the course's
 * students on the server.
 */
package com.sc.lk.education;

import static com.sc.lk.education.CourseTest.clickRight;
import static com.sc.lk.education.CourseTest.createCourse;
import static com.sc.lk.education.CourseTest.finished;
import static com.sc.lk.education.CourseTest.logInTeacher;
import static com.sc.lk.education.CourseTest.openCreate;
import static com.sc.lk.education.CourseTest.layout;
import static com.sc.lk.education.CourseTest.row;
import static com.sc.lk.education.CourseTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sc.lk.education.adapter.UserListAdapter;
import com.sc.lk.education.model.http.api.ApiService;
import com.sc.lk.education.ui.activity.AddStudentActivity;
import com.sc.lk.education.ui.activity.CreateCourseActivity;
import com.sc.lk.education.ui.activity.InviteStudentActivity;
import com.sc.lk.education.ui.activity.RemoveStudentActivity;
import com.sc.lk.education.ui.fragment.CourseMainFragment;
import com.sc.lk.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 10: picking students for a course, inviting one, removing those it has. */
@RunWith(RobolectricTestRunner.class)
public class StudentTest extends ServerTestBase {

    @Before
    public void logIn() {
        // Each test starts logged in as the teacher.
        logInTeacher();
    }


    private static String names(Activity activity) {
        return text(activity, R.id.names);
    }

    /** Opens the picker from the form's add cell. */
    private AddStudentActivity openPicker(CreateCourseActivity form) throws Exception {
        RecyclerView grid = form.findViewById(R.id.studentListView);
        // The add cell is the last item in the form's student grid.
        row(grid, grid.getAdapter().getItemCount() - 1).performClick();
        // The intent is kept in pickerIntent so back() can answer the same request.
        Intent intent = pickerIntent = shadowOf(form).getNextStartedActivityForResult().intent;
        AddStudentActivity picker = Robolectric.buildActivity(AddStudentActivity.class, intent).setup().get();
        // The picker's first page has loaded once the swipe refresh stops.
        waitFor(() -> !((android.support.v4.widget.SwipeRefreshLayout) picker.findViewById(R.id.room_yun_file_swipe)).isRefreshing());
        return picker;
    }

    private static List<UserListAdapter.UserEntity> rows(AddStudentActivity picker) {
        return ((UserListAdapter) ((RecyclerView) picker.findViewById(R.id.student_list_)).getAdapter()).getData();
    }

    private static void search(AddStudentActivity picker, String text) throws Exception {
        List<UserListAdapter.UserEntity> before = rows(picker);
        ((TextView) picker.findViewById(R.id.search_student_name)).setText(text);
        // Waits for a new list object, not the same one refilled, that is non-empty and whose
        // every nickname contains the text.
        waitFor(() -> rows(picker) != before && !rows(picker).isEmpty() && rows(picker).stream().allMatch(r -> r.userBean.nickName.contains(text)));
    }

    private Intent pickerIntent;

    private void back(Activity from, Activity to) {
        // Hands the picker's result code and intent to the form as the answer to the stored picker
        // request.
        shadowOf(to).receiveResult(pickerIntent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    @Test
    public void pickStudentsForANewCourseWithinTheLimits() throws Exception {
        CreateCourseActivity form = openCreate(Robolectric.buildActivity(Main2Activity.class).setup().get());
        AddStudentActivity picker = openPicker(form);
        assertTrue(rows(picker).size() >= 2);
        search(picker, "李同学");
        row(picker.findViewById(R.id.student_list_), 0).performClick();
        // The header counts none already in the course and one picked now, and addData holds that
        // one.
        assertEquals("已选：0人，本次1人", names(picker));
        assertEquals(1, CreateCourseActivity.addData.size());

        // the course may hold one student: a second is refused with the contact dialog
        server.courses.organization.put("proxyUiId", 1);
        CreateCourseActivity.courseInfo.allowMaxUser = 1;
        search(picker, "张同学");
        row(picker.findViewById(R.id.student_list_), 0).performClick();
        DialogFragment limit = (DialogFragment) picker.getSupportFragmentManager().findFragmentByTag("FreeBuyService");
        assertEquals("人数已达到课程上限，请扩容", ((TextView) limit.getView().findViewById(R.id.messageTextView)).getText().toString());
        // The refused row stays unselected, and selectedData keeps its single entry.
        assertFalse(rows(picker).get(0).isSelected);
        assertEquals(1, CreateCourseActivity.selectedData.size());
        limit.getView().findViewById(R.id.sureTextView).performClick();
        // The dialog's confirm button opens a page carrying ApiService.ABOUTUS_URL.
        assertEquals(ApiService.ABOUTUS_URL, shadowOf(picker).getNextStartedActivity().getStringExtra("url"));

        // select all stops at the limit; deselect all empties the lists
        search(picker, "同学");
        // With a limit of one, select all keeps one; a second tap clears both lists. After the
        // limit rises to 30, select all picks every match.
        picker.findViewById(R.id.allSelectedView).performClick();
        assertEquals(1, CreateCourseActivity.selectedData.size());
        picker.findViewById(R.id.allSelectedView).performClick();
        assertTrue(CreateCourseActivity.selectedData.isEmpty() && CreateCourseActivity.addData.isEmpty());
        CreateCourseActivity.courseInfo.allowMaxUser = 30;
        server.courses.organization.put("proxyUiId", 30);
        picker.findViewById(R.id.allSelectedView).performClick();
        int picked = CreateCourseActivity.addData.size();
        assertTrue(picked >= 2);

        // Confirm finishes the picker, and back() delivers the result. The form's label shows the
        // count, and the saved course on the server holds the same number.
        picker.findViewById(R.id.confirm).performClick();
        assertTrue(picker.isFinishing());
        back(picker, form);
        assertEquals("设置学生（" + picked + "）", ((TextView) form.findViewById(R.id.setStudent).findViewById(R.id.desTextView)).getText().toString());
        ((TextView) form.findViewById(R.id.ciName)).setText("选学生课");
        clickRight(form);
        finished(form);
        JSONObject course = server.courses.courses.values().stream().filter(c -> "选学生课".equals(c.getString("ciName"))).findFirst().get();
        assertEquals(picked, ((java.util.Set<?>) course.get("students")).size());
    }

    @Test
    public void searchPagesToTheLastPage() throws Exception {
        // Adds 22 students with uiIds 9000 to 9021 and phones 13700001000 to 13700001021.
        for (int i = 0; i < 22; i++) {
            JSONObject user = new JSONObject();
            user.put("uiId", String.valueOf(9000 + i));
            user.put("niId", "1");
            user.put("phone", "1370000" + (1000 + i));
            user.put("nickName", "分页学生" + i);
            user.put("role", "3");
            server.accounts.users.put(user.getString("uiId"), user);
        }
        CreateCourseActivity form = openCreate(Robolectric.buildActivity(Main2Activity.class).setup().get());
        AddStudentActivity picker = openPicker(form);
        search(picker, "分页学生");
        assertEquals(20, rows(picker).size());
        RecyclerView list = picker.findViewById(R.id.student_list_);
        // 20 rows plus one load-more row give an adapter count of 21.
        assertEquals(21, list.getAdapter().getItemCount()); // the rows and the load-more row
        // Layout is repeated so the load-more row is bound and fetches the next page, which adds
        // the last 2 rows for 22.
        waitFor(() -> {
            layout(list);
            return rows(picker).size() == 22;
        });
        layout(list);
        // 22 items means the load-more row is gone.
        assertEquals(22, list.getAdapter().getItemCount()); // the last page: no more to load

        // typed on quickly: the full page for the earlier text comes back first and is dropped
        StubServer.Method[] users = new StubServer.Method[1];
        // The handler that handle returns is kept in a one-element array so the wrapper lambda can
        // call it, and the finally block puts it back. Only the query for the longer text is
        // delayed by 500 ms.
        users[0] = server.handle("aas", "ujnInfo", "queryUserList", p -> {
            Thread.sleep("分页学生1".equals(p.getString("nickName")) ? 500 : 0);
            return users[0].call(p);
        });
        try {
            ((TextView) picker.findViewById(R.id.search_student_name)).setText("分页");
            ((TextView) picker.findViewById(R.id.search_student_name)).setText("分页学生1");
            // Eleven names start with the later text: the suffix 1 itself plus 10 through 19.
            waitFor(() -> rows(picker).size() == 11 && rows(picker).stream().allMatch(r -> r.userBean.nickName.startsWith("分页学生1")));
        } finally {
            server.handle("aas", "ujnInfo", "queryUserList", users[0]);
        }
    }

    @Test
    public void inviteAStudentAndRemoveOneTheCourseHas() throws Exception {
        // The course is created with two students, which sourceData then holds.
        String ciId = createCourse("去留课", 120);
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        CreateCourseActivity.startEditCourse(main, ciId, CourseMainFragment.CODE_CREATE);
        CreateCourseActivity form = Robolectric.buildActivity(CreateCourseActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        waitFor(() -> "去留课".equals(text(form, R.id.ciName)));
        assertEquals(2, CreateCourseActivity.sourceData.size());
        AddStudentActivity picker = openPicker(form);
        // The header shows two already in the course and none picked now.
        assertEquals("已选：2人，本次0人", names(picker));

        // invite: a known phone is refused, a new one comes back selected
        clickRight(picker);
        Intent inviteIntent = shadowOf(picker).getNextStartedActivityForResult().intent;
        InviteStudentActivity invite = Robolectric.buildActivity(InviteStudentActivity.class, inviteIntent).setup().get();
        ((TextView) invite.findViewById(R.id.nickName)).setText("新同学");
        invite.findViewById(R.id.confirm).performClick();
        // Confirming with no phone number gives a toast.
        assertEquals("请输入学生手机号", ShadowToast.getTextOfLatestToast());
        ((TextView) invite.findViewById(R.id.phone)).setText("13800000002");
        invite.findViewById(R.id.confirm).performClick();
        waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        // Builds "139" plus up to 8 digits of nanoTime. Adding 10^8 and taking the remainder again
        // keeps the value non-negative. A remainder below 10^7 gives fewer than 11 characters, so
        // a fixed number is used instead.
        String phone = "139" + (System.nanoTime() % 100000000 + 100000000L) % 100000000;
        ((TextView) invite.findViewById(R.id.phone)).setText(phone.length() == 11 ? phone : "13955550000");
        invite.findViewById(R.id.confirm).performClick();
        waitFor(invite::isFinishing);
        shadowOf(picker).receiveResult(inviteIntent, Activity.RESULT_OK, shadowOf(invite).getResultIntent());
        // The invited student is appended to the picker's list as selected.
        UserListAdapter.UserEntity invited = rows(picker).get(rows(picker).size() - 1);
        assertEquals("新同学", invited.userBean.nickName);
        assertTrue(invited.isSelected);
        InviteStudentActivity.startForResult(picker, "1", 7);
        // startForResult passes its request code, 7 here, to the started activity.
        assertEquals(7, shadowOf(picker).getNextStartedActivityForResult().requestCode);

        // remove a student the course has, found by the real name listed: listed again unselected, and removed on save
        CreateCourseActivity.sourceData.stream().filter(s -> "李同学".equals(s.nickName)).findFirst().get().realName = "李小明";
        picker.findViewById(R.id.names).performClick();
        Intent removeIntent = shadowOf(picker).getNextStartedActivityForResult().intent;
        RemoveStudentActivity remove = Robolectric.buildActivity(RemoveStudentActivity.class, removeIntent).setup().get();
        RecyclerView had = remove.findViewById(R.id.student_list_);
        layout(had);
        assertEquals(2, had.getAdapter().getItemCount());
        ((TextView) remove.findViewById(R.id.search_student_name)).setText("小明");
        assertTrue(((TextView) row(had, 0).findViewById(R.id.name)).getText().toString().startsWith("李小明("));
        // Tapping the image marks the student for removal. Going back returns the result code,
        // with no intent.
        row(had, 0).findViewById(R.id.img).performClick();
        remove.onBackPressed();
        shadowOf(picker).receiveResult(removeIntent, shadowOf(remove).getResultCode(), null);
        // The header becomes one already in the course (2 - 1) and one picked now (the invited
        // student).
        assertEquals("已选：1人，本次1人", names(picker));
        UserListAdapter.UserEntity removed = rows(picker).get(rows(picker).size() - 1);
        assertEquals("李同学", removed.userBean.nickName);
        // The removed student is listed again at the end, unselected.
        assertFalse(removed.isSelected);

        picker.findViewById(R.id.confirm).performClick();
        back(picker, form);
        clickRight(form);
        finished(form);
        java.util.Set<?> students = (java.util.Set<?>) server.courses.courses.get(ciId).get("students");
        // The saved course has 2 students: 2 - 1 removed + 1 invited, without uid 2.
        assertEquals(2, students.size());
        assertFalse(students.contains(2));
    }
}
