/*
 * Drives the course home screen and the course and lesson forms under Robolectric against the
 * shared server data, checking views, started intents, dialogs, toasts and the server's course,
 * lesson and notice maps. A teacher is logged in and the organization marked certified before
 * every test, so a test that changes other server data, such as notice text or seeded courses,
 * puts it back itself. Helpers lay views out at a fixed size, find views by type or row name, open
 * the create form and wait for its loads, and call the server directly with a signed request to
 * seed courses. Server answers arrive asynchronously, so most steps poll with waitFor. The static
 * CreateCourseActivity.type and courseInfo fields are read as state shared between screens.
 */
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
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.sc.lk.education.db.user.utils.UserInfoManager;
import com.sc.lk.education.model.http.api.ApiService;
import com.sc.lk.education.model.http.response.ResponseUserInfo;
import com.sc.lk.education.model.utils.GsonParseUtils;
import com.sc.lk.education.ui.activity.CreateCourseActivity;
import com.sc.lk.education.ui.activity.WebViewActivity;
import com.sc.lk.education.ui.fragment.CourseMainFragment;
import com.sc.lk.education.web.DialogsTest;
import com.sc.lk.education.widget.DatePickerDialog;
import com.sc.lk.room.RoomActivity;
import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** Jobs 7-9: the course home, its lesson and course rows, creating and editing courses and lessons. */
@RunWith(RobolectricTestRunner.class)
public class CourseTest extends ServerTestBase {

    /**
     * Runs before each test, so every test starts from the same teacher account and certified
     * organization whatever an earlier test changed.
     */
    @Before
    public void logIn() {
        logInTeacher();
    }

    /**
     * Wipes the local user store, then stores user "1" from the server's account map by writing it
     * to JSON and parsing that into ResponseUserInfo. It also resets niStatus to 1 and proxyUiId
     * to 30, which undoes addButtonChecksCertificationFirst turning certification off.
     */
    static void logInTeacher() {
        UserInfoManager.getInstance().clearDataBase();
        UserInfoManager.getInstance().saveUserInfo(GsonParseUtils.parseJSON(
                server.accounts.users.get("1").toJSONString(), ResponseUserInfo.class));
        // With niStatus 1 the add button opens the create form; with 0 it shows the certification
        // dialog instead.
        server.courses.organization.put("niStatus", 1);
        server.courses.organization.put("proxyUiId", 30);
    }

    /**
     * Forces a measure and layout at exactly 720 by 2560 pixels so a RecyclerView creates and
     * binds the rows that fit, then drains the main looper so posted work runs before anything is
     * read.
     */
    static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 2560);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first pre-order search: returns root itself when it matches, otherwise the first match
     * found among its children in order, fully searching each child before the next sibling.
     * Returns null when nothing matches. The instanceof test sits in the loop condition, so a leaf
     * view simply ends the loop.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Lays the list out first because findViewHolderForAdapterPosition only knows bound rows; a
     * position that does not fit in the 2560-pixel height gives a null holder, and reading
     * itemView then throws.
     */
    static View row(RecyclerView list, int index) {
        layout(list);
        return list.findViewHolderForAdapterPosition(index).itemView;
    }

    /**
     * Clicks the third child (index 2) of the title bar, which acts as the save action on
     * CreateCourseActivity; this depends on the title view's child order.
     */
    static void clickRight(Activity activity) {
        ((ViewGroup) activity.findViewById(R.id.titleView)).getChildAt(2).performClick();
    }

    /**
     * Starts the form through its static starter, takes the intent the host recorded and builds
     * the activity from it. It then waits until the static courseInfo is loaded with allowMaxUser
     * 30 and the stage row shows a value, so later steps see a filled form.
     */
    static CreateCourseActivity openCreate(Activity host) throws Exception {
        CreateCourseActivity.startCreateCourse(host, CourseMainFragment.CODE_CREATE);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        CreateCourseActivity create = Robolectric.buildActivity(CreateCourseActivity.class, intent).setup().get();
        waitFor(() -> CreateCourseActivity.courseInfo != null && CreateCourseActivity.courseInfo.allowMaxUser == 30
                && stage(create).length() > 0);
        return create;
    }

    /** Waits for the screen's save to come back and the screen to close (600 ms after). */
    static void finished(Activity activity) throws Exception {
        // Each poll advances the main looper by 300 ms, so the delayed finish after a save is
        // reached within a few polls rather than in real time.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            return activity.isFinishing();
        });
    }

    /**
     * Looks up contentTextView inside the stageNum row, because the same id appears in each
     * included form row.
     */
    static String stage(Activity create) {
        return ((TextView) create.findViewById(R.id.stageNum).findViewById(R.id.contentTextView)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Linear scan of the server's course map by exact ciName; returns the first match in map
     * order, or null, so each test uses names of its own.
     */
    private static JSONObject courseNamed(String name) {
        for (JSONObject course : server.courses.courses.values()) {
            if (name.equals(course.getString("ciName"))) {
                return course;
            }
        }
        return null;
    }

    /**
     * Returns the first lesson whose ciId matches; for a course with several lessons, which one
     * comes back follows the map's iteration order.
     */
    private static JSONObject lessonOf(String ciId) {
        for (JSONObject lesson : server.courses.lessons.values()) {
            if (lesson.getString("ciId").equals(ciId)) {
                return lesson;
            }
        }
        return null;
    }

    /**
     * Builds and resumes the main activity, then waits until the system notice view is visible,
     * which the tests treat as the sign that the home's first server answers arrived.
     */
    private Main2Activity main() throws Exception {
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        waitFor(() -> main.findViewById(R.id.systemNotices).getVisibility() == View.VISIBLE);
        return main;
    }

    /**
     * Takes the course home by its "course" tag and returns the view of its child fragment at
     * index. A page is either a RecyclerView itself or holds one under R.id.list. Index 2 is the
     * page the all button selects, and index 1 holds the lesson rows.
     */
    private static RecyclerView page(Main2Activity main, int index) {
        ViewPager pager = main.findViewById(R.id.viewPager);
        CourseMainFragment course = (CourseMainFragment) main.getSupportFragmentManager().findFragmentByTag("course");
        View page = course.getChildFragmentManager().getFragments().get(index).getView();
        return page instanceof RecyclerView ? (RecyclerView) page : page.findViewById(R.id.list);
    }

    /**
     * Checks the notice text, the help link with its Android flag and the all button moving the
     * pager to page 2. It then creates a course and checks that the all page shows it once the
     * form's result reaches the main activity.
     */
    @Test
    public void courseHomeShowsTheNoticeThePagesAndRefreshesAfterACourseIsCreated() throws Exception {
        Main2Activity main = main();
        assertTrue(text(main, R.id.systemNotices).startsWith("欢迎使用在线课堂"));
        main.findViewById(R.id.help).performClick();
        assertEquals(ApiService.INDEX_URL + "?flag=android", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        main.findViewById(R.id.all).performClick();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewPager)).getCurrentItem());

        CreateCourseActivity create = openCreate(main);
        ((TextView) create.findViewById(R.id.ciName)).setText("首页刷新课");
        clickRight(create);
        finished(create);
        assertNotNull(courseNamed("首页刷新课"));
        // Hands the create form's result intent to main by hand as the result for a
        // CreateCourseActivity request, which is what should trigger the home's reload.
        shadowOf(main).receiveResult(new Intent(main, CreateCourseActivity.class), Activity.RESULT_OK, shadowOf(create).getResultIntent());
        // Polls until a laid out row of page 2 carries the new name; only rows that fit in the
        // layout height are scanned.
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
        waitFor(() -> !refresh.isRefreshing() && text(main, R.id.systemNotices).startsWith("停课通知"));
        // Puts the notice text back for later tests, since the server data is shared and
        // logInTeacher does not reset notices.
        server.courses.notices.get(0).put("content", "欢迎使用在线课堂，新学期课程已开放创建");
    }

    /**
     * Checks that refreshFragment still reaches the page restored by a recreate, then that a home
     * fragment added without arguments still stops its spinner on refresh.
     */
    @Test
    public void refreshReachesThePagesShownAfterARecreateAndEndsWithoutANotice() throws Exception {
        // The lesson starts 100 minutes ahead, so it has not begun while the test runs.
        String ciId = createCourse("重建课", 100);
        org.robolectric.android.controller.ActivityController<Main2Activity> controller = Robolectric.buildActivity(Main2Activity.class).setup();
        waitFor(() -> controller.get().findViewById(R.id.systemNotices).getVisibility() == View.VISIBLE);
        controller.recreate(); // as on a rotation: the child manager restores the pages
        Main2Activity main = controller.get();
        // rowNamed matches by prefix, so this row also matches once it is renamed; the later wait
        // for the new name is what proves the refresh.
        waitFor(() -> rowNamed(page(main, 2), "重建课") != null);
        server.courses.courses.get(ciId).put("ciName", "重建课改");
        ((CourseMainFragment) main.getSupportFragmentManager().findFragmentByTag("course")).refreshFragment(2);
        waitFor(() -> rowNamed(page(main, 2), "重建课改") != null);

        // no niId argument, so no notice is asked: the spinner stops when the page is back
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CourseMainFragment home = new CourseMainFragment();
        // commitNow attaches the fragment and creates its view right away, so layout and
        // findViewById below can see its refresh layout.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        layout(host.getWindow().getDecorView());
        android.support.v4.widget.SwipeRefreshLayout refresh = host.findViewById(R.id.refreshLayout);
        refresh.setRefreshing(true);
        home.onRefresh();
        waitFor(() -> !refresh.isRefreshing());
    }

    /** Calls the stub server as the app would, signed. */
    static JSONObject call(String system, String service, String method, String json) {
        JSONObject params = JSONObject.parseObject(json);
        params.put("sign", com.sc.lk.education.utils.ParamCheckUtils.getSign(json, system.toUpperCase()));
        return JSONObject.parseObject(server.execute(system, service, method, params.toJSONString()));
    }

    /** A course of the teacher with one lesson starting in the given minutes, with students 2 and 3. */
    static String createCourse(String name, int minutes) {
        Calendar begin = Calendar.getInstance();
        begin.add(Calendar.MINUTE, minutes);
        String[] at = DatePickerDialog.getFormatDate(begin);
        return call("rms", "course", "saveOrUpdate", "{\"flag\":\"1\",\"ciName\":\"" + name + "\",\"stageNum\":\"1\",\"stuIds\":\"2,3,\","
                + "\"ciBeginDate\":\"" + at[0] + "\",\"ciBeginTime\":\"" + at[1] + "\",\"cpiLong\":\"45\",\"tiId\":\"1\",\"uiId\":\"1\","
                + "\"niId\":\"1\",\"ciType\":\"1\"}").getString("body");
    }

    /**
     * Matches by prefix and returns the first laid out row, so "行操作课" would also match a row named
     * "行操作课-1".
     */
    private static View rowNamed(RecyclerView list, String name) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView ciName = list.getChildAt(i).findViewById(R.id.ciName);
            if (ciName != null && ciName.getText().toString().startsWith(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Exercises the lesson row's edit menu and room entry, the experience row's copy and edit, a
     * regular course row's details page, and an experience row left without a lesson.
     */
    @Test
    public void lessonAndCourseRowsEditAndCopy() throws Exception {
        String ciId = createCourse("行操作课", 90);
        // Starts two hours ahead (7,200,000 ms) with account ty0001 and password pw8888, which the
        // row and clipboard checks below expect.
        String tyId = server.courses.addExperienceCourse("1", "体验行课", System.currentTimeMillis() + 7200000L, "ty0001", "pw8888");
        Main2Activity main = main();
        CourseMainFragment home = (CourseMainFragment) main.getSupportFragmentManager().findFragmentByTag("course");
        // Reloads pages 1 and 2 so both show the newly seeded data before rows are looked up.
        home.refreshFragment(1, 2);
        waitFor(() -> rowNamed(page(main, 1), "行操作课") != null && rowNamed(page(main, 2), "体验行课") != null);

        // a lesson not begun: its principal's edit menu opens the lesson form, its students, or a new lesson
        View lesson = rowNamed(page(main, 1), "行操作课");
        assertEquals("未开始", ((TextView) lesson.findViewById(R.id.classStatus)).getText().toString());
        assertEquals(View.VISIBLE, lesson.findViewById(R.id.edit).getVisibility());
        lesson.findViewById(R.id.edit).performClick();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        // Three entries: edit this lesson, add students and add a new lesson.
        assertEquals(3, menu.size());
        // Menu item ids are the CreateCourseActivity type constants, and choosing one also sets
        // the static type checked below.
        menu.performIdentifierAction(CreateCourseActivity.TYPE_EDIT_CPI, 0);
        Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(lessonOf(ciId).getString("cpiId"), edit.getStringExtra("cpiId"));
        assertEquals(CreateCourseActivity.TYPE_EDIT_CPI, CreateCourseActivity.type);
        // startActivityForResult is recorded in both the plain and the for-result lists; draining
        // the plain entry keeps the room launch below as the next plain entry.
        shadowOf(main).getNextStartedActivity();
        menu.performIdentifierAction(CreateCourseActivity.TYPE_ADD_STUDENT, 0);
        CreateCourseActivity students = Robolectric.buildActivity(CreateCourseActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        assertEquals(CreateCourseActivity.TYPE_ADD_STUDENT, CreateCourseActivity.type);
        // The students form shows the lesson's name, the course name plus "-1", and locks that
        // field.
        waitFor(() -> "行操作课-1".equals(text(students, R.id.ciName)));
        assertFalse(students.findViewById(R.id.ciName).isEnabled());
        shadowOf(main).getNextStartedActivity();
        menu.performIdentifierAction(CreateCourseActivity.TYPE_CREATE_CPI, 0);
        CreateCourseActivity added = Robolectric.buildActivity(CreateCourseActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // A new lesson is offered the next number, "-2", because the course has one lesson so far.
        waitFor(() -> "行操作课-2".equals(text(added, R.id.ciName)));
        clickRight(added);
        finished(added);
        assertTrue(server.courses.lessons.values().stream().anyMatch(l -> "行操作课-2".equals(l.getString("cpiName"))));
        shadowOf(main).getNextStartedActivity();
        lesson.performClick(); // enter the room
        Intent room = shadowOf(main).getNextStartedActivity();
        assertEquals(RoomActivity.class.getName(), room.getComponent().getClassName());
        assertEquals(lessonOf(ciId).getString("cpiId"), room.getStringExtra(RoomActivity.EXTRA_CPI_ID));
        assertEquals("1", room.getStringExtra(RoomActivity.EXTRA_TI_ID));
        // Two students, from the stuIds "2,3," the course was created with.
        assertEquals(2, room.getIntExtra(RoomActivity.EXTRA_STU_NUM, 0));

        // an experience course: the account and password go to the clipboard; its edit opens the course form
        View experience = rowNamed(page(main, 2), "体验行课");
        assertEquals("ty0001", ((TextView) experience.findViewById(R.id.studentAccount)).getText().toString());
        experience.findViewById(R.id.copyView).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds both account and password in one labelled line.
        assertEquals("账号：ty0001 密码：pw8888", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        experience.findViewById(R.id.editView).performClick();
        assertEquals(CreateCourseActivity.TYPE_EDIT_COURSE, CreateCourseActivity.type);
        assertNotNull(shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("ciId"));

        // a regular course opens its details page, shared with its name, teacher and the default picture
        shadowOf(main).getNextStartedActivity();
        // The first row starting with this name on page 2 is the course row itself, not a lesson
        // row.
        rowNamed(page(main, 2), "行操作课").performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(ApiService.SHARE_URL + "ciId=" + ciId, details.getStringExtra("url"));
        assertEquals("行操作课", details.getStringExtra("shareTitle"));
        assertTrue(details.getStringExtra("shareDesc").startsWith("教师：王老师 开课时间："));
        assertEquals(ApiService.DEFAULT_NIID_IMG_URL, details.getStringExtra("niIdHeadImgUrl"));
        // Fetches the default picture from the server over HTTP and checks that it decodes as an
        // image 96 pixels wide.
        assertEquals(96, javax.imageio.ImageIO.read(new java.net.URL(ApiService.BASE_URL + ApiService.DEFAULT_NIID_IMG_URL)).getWidth());

        // the experience course without its lesson: its reused row shows no login, and edit and copy do nothing
        server.courses.lessons.values().removeIf(l -> tyId.equals(l.getString("ciId")));
        server.courses.courses.get(tyId).put("ciName", "体验行课空");
        home.refreshFragment(2);
        waitFor(() -> rowNamed(page(main, 2), "体验行课空") != null);
        View empty = rowNamed(page(main, 2), "体验行课空");
        // The row is rebound, so it must clear the account text rather than keep ty0001.
        assertEquals("", ((TextView) empty.findViewById(R.id.studentAccount)).getText().toString());
        // Clears earlier launches, so the null check below sees only what these two clicks start.
        shadowOf(main).clearNextStartedActivities();
        empty.findViewById(R.id.copyView).performClick();
        empty.findViewById(R.id.editView).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        // Removes the course so later tests do not see it.
        server.courses.courses.remove(tyId);
    }

    @Test
    public void addButtonChecksCertificationFirst() throws Exception {
        Main2Activity main = main();
        // Certification is turned off after the home screen is up; the add click then shows the
        // dialog and starts nothing for a result.
        server.courses.organization.put("niStatus", 0);
        main.findViewById(R.id.add).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("CourseMainFragment.dialogFragment") != null);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("CourseMainFragment.dialogFragment");
        assertEquals("该功能仅限认证用户使用", ((TextView) dialog.getView().findViewById(R.id.messageTextView)).getText().toString());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        dialog.getView().findViewById(R.id.sureTextView).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The link is the authentication address with something appended to it, not the bare
        // address.
        assertTrue(web.getStringExtra("url").startsWith(ApiService.AUTHENTICATE_URL) && web.getStringExtra("url").length() > ApiService.AUTHENTICATE_URL.length());

        server.courses.organization.put("niStatus", 1);
        main.findViewById(R.id.add).performClick();
        // The launch comes after an asynchronous check, so the test waits for both the static type
        // and the recorded launch.
        waitFor(() -> CreateCourseActivity.type == CreateCourseActivity.TYPE_CREATE_COURSE && shadowOf(main).peekNextStartedActivityForResult() != null);
        assertEquals(CourseMainFragment.CODE_CREATE, shadowOf(main).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void createCourseWithPickedTimeAndPriceThenEditALesson() throws Exception {
        Main2Activity main = main();
        CreateCourseActivity create = openCreate(main);
        assertEquals("12人（标准版）", stage(create)); // the second price is chosen first
        create.findViewById(R.id.stageNum).performClick();
        android.app.Dialog prices = ShadowDialog.getLatestDialog();
        assertTrue(prices.isShowing());
        // Row index 2 is the third price, which sets the 30-person edition and closes the dialog.
        row(find(prices.getWindow().getDecorView(), RecyclerView.class), 2).performClick();
        assertFalse(prices.isShowing());
        assertEquals("30人（高级版）", stage(create));

        String before = ((TextView) create.findViewById(R.id.beginTime).findViewById(R.id.contentTextView)).getText().toString();
        create.findViewById(R.id.beginTime).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        NumberPicker hours = picker.findViewById(R.id.picker1);
        // Simulates the hour wheel moving one step by calling the listener directly. The check
        // below wraps at midnight: a "23" before gives "00" after.
        picker.onValueChange(hours, hours.getValue(), hours.getValue() + 1);
        picker.findViewById(R.id.confirm).performClick();
        String after = ((TextView) create.findViewById(R.id.beginTime).findViewById(R.id.contentTextView)).getText().toString();
        assertEquals((Integer.parseInt(before.substring(0, 2)) + 1) % 24, Integer.parseInt(after.substring(0, 2)));
        create.findViewById(R.id.coursePeriod).performClick();
        // Confirms through the picker reference taken for the begin time; the unchanged period
        // stays at 45 minutes.
        picker.findViewById(R.id.confirm).performClick();
        assertEquals("45分钟", ((TextView) create.findViewById(R.id.coursePeriod).findViewById(R.id.contentTextView)).getText().toString());

        clickRight(create);
        // Saving with an empty name is refused with a toast and starts no request.
        assertEquals("请输入课程名称", ShadowToast.getTextOfLatestToast());
        ((TextView) create.findViewById(R.id.ciName)).setText("价格时间课");
        clickRight(create);
        finished(create);
        JSONObject course = courseNamed("价格时间课");
        // The third price row is stored as stageNum "3".
        assertEquals("3", course.getString("stageNum"));
        // Reads the lesson back through the detail call, parses its cpiBeginTime and formats it
        // again, so the time the server stored must equal the one shown on the form.
        assertTrue(DatePickerDialog.getFormatDate(DatePickerDialog.string2Calendar(
                call("rms", "coursePeroid", "findCoursePeroidDetailById", "{\"cpiId\":\"" + lessonOf(course.getString("ciId")).getString("cpiId") + "\"}")
                        .getJSONObject("body").getString("cpiBeginTime")))[1].equals(after));


        // edit a lesson whose time has passed: refused until a time to come is chosen
        JSONObject first = lessonOf(course.getString("ciId"));
        // Moves the stored start an hour (3,600,000 ms) into the past.
        first.put("begin", System.currentTimeMillis() - 3600000L);
        CreateCourseActivity.startEditLesson(main, course.getString("ciId"), first.getString("cpiId"), CourseMainFragment.CODE_CREATE);
        CreateCourseActivity edit = Robolectric.buildActivity(CreateCourseActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        waitFor(() -> "价格时间课-1".equals(text(edit, R.id.ciName)));
        ((TextView) edit.findViewById(R.id.ciName)).setText("改名课节");
        clickRight(edit);
        assertEquals("所选时间不能小于当前时间", ShadowToast.getTextOfLatestToast());
        Calendar later = Calendar.getInstance();
        later.add(Calendar.DAY_OF_MONTH, 1);
        // Calls the date confirm callback directly with tomorrow, as if the user had picked it in
        // the picker.
        edit.onModeDateConfirmClick(later);
        clickRight(edit);
        finished(edit);
        assertEquals("改名课节", first.getString("cpiName"));
        // Both the new name and a future start must reach the server's lesson record.
        assertTrue(first.getLongValue("begin") > System.currentTimeMillis());
    }

    @Test
    public void beginPickerAnswersTheTimeItShows() {
        DatePickerDialog picker = new DatePickerDialog(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        List<String> answers = new ArrayList<>();
        // Records each date or time answer as its formatted parts joined by spaces; period answers
        // are ignored.
        picker.setOnConfirmClickListener(new DatePickerDialog.OnConfirmClickListener() {
            public void onModeDateConfirmClick(Calendar calendar) { answers.add(String.join(" ", DatePickerDialog.getFormatDate(calendar))); }
            public void onModeTimeConfirmClick(Calendar calendar) { answers.add(String.join(" ", DatePickerDialog.getFormatDate(calendar))); }
            public void onModeLongConfirmClick(int minutes) { }
        });

        // a lesson of last year opens on the first year listed, and answers that year
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        picker.show();
        picker.setShowModeDate(lastYear);
        NumberPicker first = picker.findViewById(R.id.picker1);
        // The year label currently selected on the first wheel.
        String year = first.getDisplayedValues()[first.getValue()];
        picker.findViewById(R.id.confirm).performClick();
        // The label is the four-digit year followed by "年", so the answer's first four characters
        // plus "年" must equal it.
        assertEquals(year, answers.get(0).substring(0, 4) + "年");

        // from 23:55 no time is left today: the time picker offers 00:00 of the next day
        TimeZone zone = TimeZone.getDefault(); // the picker's own calendar keeps this zone
        // The returned zone is restored in finally, so later tests keep their default time zone.
        TimeZone old = DialogsTest.clockAt(23, 57);
        try {
            Calendar now = Calendar.getInstance();
            Calendar today = Calendar.getInstance(zone);
            // Builds 23:50 of today's date in the saved zone, before the time picker is opened
            // with it.
            today.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 23, 50);
            picker.show();
            picker.setShowModeTime(today);
            NumberPicker minutes = picker.findViewById(R.id.picker3);
            // The first wheel and the minute wheel together must show 00时00分.
            assertEquals("00时00分", first.getDisplayedValues()[first.getValue()] + minutes.getDisplayedValues()[minutes.getValue()]);
            picker.findViewById(R.id.confirm).performClick();
            // The answer must carry the next day's date with the time 00:00.
            today.add(Calendar.DAY_OF_MONTH, 1);
            assertTrue(answers.get(1).startsWith(DatePickerDialog.getFormatDate(today)[0] + " 00:00 "));
        } finally {
            TimeZone.setDefault(old);
        }
    }
}
