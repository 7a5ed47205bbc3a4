/*
 * Robolectric tests of the screen that grants a cloud file to students and to lessons, run against
 * the stub server. On the server, the record for file 1 keeps the granted ids as Sets. Each test
 * opens the screen for a file id and works the visible page's list, select-all, search and confirm
 * views. It then checks the counter label and the server's grants. open waits until the first rows
 * and the counter have loaded, and a confirm counts as done once the screen finishes.
 */
package com.sc.lk.education;

import static com.sc.lk.education.CourseTest.createCourse;
import static com.sc.lk.education.CourseTest.layout;
import static com.sc.lk.education.CourseTest.logInTeacher;
import static com.sc.lk.education.CourseTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sc.lk.education.ui.activity.SourceAuthorizeActivity;
import com.sc.lk.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

/** Job 15: authorising a cloud file to students and lessons. */
@RunWith(RobolectricTestRunner.class)
public class AuthorizeTest extends ServerTestBase {

    @Before
    public void logIn() {
        logInTeacher();
    }

    private static SourceAuthorizeActivity open(String nfrId) throws Exception {
        // The file to authorise is passed as the nfrId extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SourceAuthorizeActivity.class).putExtra("nfrId", nfrId);
        SourceAuthorizeActivity activity = Robolectric.buildActivity(SourceAuthorizeActivity.class, intent).setup().get();
        // Rows alone are not enough, because the counter label is set later, so the wait covers
        // both.
        waitFor(() -> list(activity).getAdapter().getItemCount() > 0 && count(activity).startsWith("已选择"));
        return activity;
    }

    private static View page(SourceAuthorizeActivity activity) {
        // The screen holds one fragment per tab, and the visible one is the current tab. Null
        // comes back while none is shown.
        for (android.support.v4.app.Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page.isVisible()) {
                return page.getView();
            }
        }
        return null;
    }

    private static RecyclerView list(SourceAuthorizeActivity activity) {
        return page(activity).findViewById(R.id.recyclerView);
    }

    private static String count(SourceAuthorizeActivity activity) {
        return ((TextView) page(activity).findViewById(R.id.checkedCountView)).getText().toString();
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.desTextView)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static Set<String> granted(String kind) {
        // The stub's record holds student and lesson ids as Sets of strings.
        return (Set<String>) server.files.files.get("1").get(kind);
    }

    @Test
    public void authoriseStudentsAndLessonsThenSeeTheGrantsOnReopening() throws Exception {
        createCourse("授权课", 180);
        // Starting from no grants makes the counter start at zero.
        granted("students").clear();
        granted("lessons").clear();
        SourceAuthorizeActivity activity = open("1");
        assertEquals("已选择0人", count(activity));
        int students = list(activity).getAdapter().getItemCount();
        // Select all checks every loaded row, and clicking a checked row then unchecks it.
        page(activity).findViewById(R.id.allSelectedView).performClick();
        assertEquals("已选择" + students + "人", count(activity));
        row(list(activity), 0).performClick();
        assertEquals("已选择" + (students - 1) + "人", count(activity));
        ((CheckBox) activity.findViewById(R.id.enableDownload)).setChecked(true);
        page(activity).findViewById(R.id.sureView).performClick();
        assertFalse(activity.isFinishing()); // both submits (grants and the switch) must come back first
        waitFor(activity::isFinishing);
        assertEquals(students - 1, granted("students").size());
        assertEquals(1, server.files.files.get("1").getIntValue("enableDownload"));

        SourceAuthorizeActivity again = open("1");
        assertEquals("已选择" + (students - 1) + "人", count(again));

        // search filters the rows loaded; confirm sends only the rows changed
        ((TextView) page(again).findViewById(R.id.input)).setText("张同学");
        // The search filters the rows already loaded and leaves one.
        assertEquals(1, list(again).getAdapter().getItemCount());
        View zhang = row(list(again), 0);
        assertEquals("张同学", name(zhang));
        // That student was still granted, so this click takes the grant away, and the server then
        // drops id 3.
        zhang.performClick();
        page(again).findViewById(R.id.sureView).performClick();
        waitFor(again::isFinishing);
        assertFalse(granted("students").contains("3"));
        assertEquals(students - 2, granted("students").size());
        // The download switch was not touched on this pass, and the server flag is expected back
        // at 0.
        assertEquals(0, server.files.files.get("1").getIntValue("enableDownload"));

        // the lessons page
        SourceAuthorizeActivity lessons = open("1");
        lessons.findViewById(R.id.lessonTab).performClick();
        // The lesson page loads its own rows, and its counter ends with the lesson word once
        // ready.
        waitFor(() -> list(lessons).getAdapter().getItemCount() > 0 && count(lessons).endsWith("课节"));
        View lesson = row(list(lessons), 0);
        lesson.performClick();
        page(lessons).findViewById(R.id.sureView).performClick();
        waitFor(lessons::isFinishing);
        assertEquals(1, granted("lessons").size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void togglesHoldAcrossPagesAndSearches() throws Exception {
        String ciId = createCourse("授权分页课", 210);
        JSONObject lesson = server.courses.lessons.values().stream().filter(l -> ciId.equals(l.getString("ciId"))).findFirst().get();
        // Twenty-two extra students give the list more rows than the first page brings, so a
        // second page must be loaded.
        for (int i = 0; i < 22; i++) {
            ((Set<Integer>) lesson.get("students")).add(8000 + i);
        }
        granted("students").clear();
        try {
            SourceAuthorizeActivity activity = open("1");
            row(list(activity), 0).performClick(); // 李同学
            waitFor(() -> {
                // Laying the list out again lets it reach its end and ask for the next page.
                layout(list(activity));
                return list(activity).getAdapter().getItemCount() > 21; // the next page came
            });
            View zhang = row(list(activity), 1);
            assertEquals("张同学", name(zhang));
            zhang.performClick();
            assertEquals("已选择2人", count(activity));

            // a search hides 李同学; confirm still sends both
            ((TextView) page(activity).findViewById(R.id.input)).setText("张同学");
            page(activity).findViewById(R.id.sureView).performClick();
            waitFor(activity::isFinishing);
            // Both toggled ids are sent although the search hid one row, so toggles made before a
            // search survive it.
            assertEquals(new java.util.TreeSet<>(java.util.Arrays.asList("2", "3")), granted("students"));
        } finally {
            // Removes the extra course and lesson so later tests see the stub as before.
            server.courses.lessons.remove(lesson.getString("cpiId"));
            server.courses.courses.remove(ciId);
        }
    }

    @Test
    public void aRefusedSubmitKeepsTheScreenOpen() throws Exception {
        createCourse("授权失败课", 200);
        // The stub has no file 404, so the first confirm is refused.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SourceAuthorizeActivity.class).putExtra("nfrId", "404");
        SourceAuthorizeActivity activity = Robolectric.buildActivity(SourceAuthorizeActivity.class, intent).setup().get();
        page(activity).findViewById(R.id.sureView).performClick();
        waitFor(() -> "文件不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        // the grants refused, the download switch (answered later) taken: the screen stays open; a retry closes it
        StubServer.Method[] authorize = new StubServer.Method[1];
        authorize[0] = server.handle("fms", "networkFile", "authorizeSourceToUser", p -> {
            // Calls with flag 1 are refused. The others wait 500 ms and then go to the replaced
            // handler, so their reply comes after the refusal.
            if ("1".equals(p.getString("flag"))) {
                throw new StubServer.Failure("3002", "授权失败");
            }
            Thread.sleep(500);
            return authorize[0].call(p);
        });
        SourceAuthorizeActivity file = open("1");
        try {
            row(list(file), 0).performClick();
            ((CheckBox) file.findViewById(R.id.enableDownload)).setChecked(true);
            // Clearing the stored flag first means that seeing it become 1 proves the delayed
            // switch call got through.
            server.files.files.get("1").put("enableDownload", 0);
            page(file).findViewById(R.id.sureView).performClick();
            waitFor(() -> "授权失败".equals(ShadowToast.getTextOfLatestToast()) && server.files.files.get("1").getIntValue("enableDownload") == 1);
            // Gives the delayed reply time to arrive and be handled, so the check below sees the
            // screen after both replies.
            Thread.sleep(500);
            ShadowLooper.idleMainLooper();
            assertFalse(file.isFinishing());
        } finally {
            // Puts the replaced handler back so that the retry below and later tests use it.
            server.handle("fms", "networkFile", "authorizeSourceToUser", authorize[0]);
        }
        page(file).findViewById(R.id.sureView).performClick();
        waitFor(file::isFinishing);
    }
}
