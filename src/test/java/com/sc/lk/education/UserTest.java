/*
 * Robolectric tests, run against the local test server from ServerTestBase, of the user's own
 * pages: my page on the main screen, the profile screen, nickname and password changes, and the
 * avatar flow through the album, clip and cutting screens. Most tests first log in through the
 * real login screen with an account put into server.accounts. Screens started for a result are
 * chained by hand with follow and back, because Robolectric only records the intents and never
 * starts those screens. Assertions read the server's account map, the locally stored user from
 * UserInfoManager, toasts and log lines. The organisation status, the extra server context and the
 * RxJava error handler are shared state, and each is put back in a finally block.
 */
package com.sc.lk.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonParser;
import com.sc.lk.education.db.user.utils.UserInfoManager;
import com.sc.lk.education.model.http.response.ResponseUserInfo;
import com.sc.lk.education.model.http.api.ApiService;
import com.sc.lk.education.ui.activity.AboutActivity;
import com.sc.lk.education.ui.activity.AlbumActivity;
import com.sc.lk.education.ui.activity.ClipImageActivity;
import com.sc.lk.education.ui.activity.CuttingActivity;
import com.sc.lk.education.ui.activity.LoginActivity;
import com.sc.lk.education.ui.activity.ModifyUserActivity;
import com.sc.lk.education.ui.activity.UserInfoActivity;
import com.sc.lk.education.ui.activity.WebViewActivity;
import com.sc.lk.education.ui.fragment.UserFragment;
import com.sc.lk.education.widget.PostHeadDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/** Jobs 11-12: my page, the profile, the avatar. */
@RunWith(RobolectricTestRunner.class)
public class UserTest extends ServerTestBase {

    /** A user of the seed's organisation in the server, logged in through the login screen. */
    private JSONObject logIn(String phone, String role) throws Exception {
        // The account goes straight into the server's user map, so the login screen below
        // authenticates against it.
        JSONObject user = new JSONObject();
        user.put("uiId", "u" + phone);
        user.put("niId", "1");
        user.put("phone", phone);
        user.put("userPwd", "secret12");
        // substring(9) of an eleven-digit phone gives its last two digits, so "13700000015"
        // becomes the nickname "老师15".
        user.put("nickName", "老师" + phone.substring(9));
        user.put("role", role);
        user.put("headimg", "");
        server.accounts.users.put(user.getString("uiId"), user);
        // The "agreed" flag in the "privacy" preferences is written before the login screen is
        // built, so it starts with the agreement already accepted.
        RuntimeEnvironment.getApplication().getSharedPreferences("privacy", 0).edit().putBoolean("agreed", true).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.et_phone)).setText(phone);
        ((TextView) login.findViewById(R.id.et_pwd)).setText("secret12");
        login.findViewById(R.id.login).performClick();
        // The login screen finishing itself is the sign that the login went through.
        waitFor(login::isFinishing);
        return user;
    }

    /** Starts the activity the screen started for a result and returns it built. */
    private Intent started;

    /**
     * follow takes the next intent started for a result, checks its target class and request code,
     * and keeps it in started; back needs that field, so each back must come after the follow for
     * the same screen.
     */
    private <T extends Activity> T follow(Activity from, Class<T> type, int requestCode) {
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        started = next.intent;
        assertEquals(type.getName(), started.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private void back(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        // receiveResult matches by the intent that started the screen, which is why follow keeps
        // it.
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static String text(Activity activity, int row, int id) {
        return ((TextView) activity.findViewById(row).findViewById(id)).getText().toString();
    }

    /** The main screen on its me tab. */
    private static UserFragment myPage(Main2Activity main) {
        // Clicking the me tab is what adds the fragment under the tag "me".
        main.findViewById(R.id.tabMe).performClick();
        return (UserFragment) main.getSupportFragmentManager().findFragmentByTag("me");
    }

    /**
     * The dialog fragment is found by its tag and its confirm view clicked, then the main looper
     * runs whatever the confirm posted.
     */
    private static void sure(android.support.v4.app.FragmentManager manager, String tag) {
        ((DialogFragment) manager.findFragmentByTag(tag)).getView().findViewById(R.id.sureTextView).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void myPageShowsTheUserClearsTheCacheAndLogsOut() throws Exception {
        logIn("13700000015", "2");
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.html");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // 3000 bytes is well under a megabyte, so the cache label shows the size in KB.
            out.write(new byte[3000]);
        }
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        UserFragment me = myPage(main);
        View page = me.getView();
        assertEquals("老师15", ((TextView) page.findViewById(R.id.tv_name)).getText().toString());
        TextView cache = page.findViewById(R.id.cacheSizeContainer).findViewById(R.id.contentTextView);
        assertTrue(cache.getText().toString().endsWith("KB"));

        page.findViewById(R.id.cacheSizeContainer).performClick();
        // The files go while the main thread is free: its looper does not run until they are gone.
        ((DialogFragment) me.getChildFragmentManager().findFragmentByTag("clearCache")).getView().findViewById(R.id.sureTextView).performClick();
        for (long end = System.currentTimeMillis() + 5000; cached.exists() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertFalse(cached.exists());
        // The label is updated on the main thread, so it is awaited separately after the file is
        // gone.
        waitFor(() -> "0MB".equals(cache.getText().toString()));
        // The label, not the folder, tells whether there is anything to clear.
        assertTrue(cached.createNewFile());
        page.findViewById(R.id.cacheSizeContainer).performClick();
        sure(me.getChildFragmentManager(), "clearCache");
        // The label read "0MB", so confirming deleted nothing and the new file is still there.
        assertTrue(cached.exists());

        page.findViewById(R.id.aboutUs).performClick();
        // The start was only recorded, so the test builds AboutActivity itself.
        assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The title text is the second child of the title bar.
        assertEquals("关于我们", ((TextView) ((ViewGroup) about.findViewById(R.id.titleView)).getChildAt(1)).getText().toString());
        assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());

        page.findViewById(R.id.modify_user_info).performClick();
        assertEquals(UserInfoActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        page.findViewById(R.id.login_out).performClick();
        sure(me.getChildFragmentManager(), "LoginOut");
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, UserInfoManager.getInstance().queryUserInfo());
        // The default is true, so this check passes only if logging out wrote autoLogin as false.
        assertFalse(main.getSharedPreferences("accountPwd", 0).getBoolean("autoLogin", true));
    }

    @Test
    public void myOrganisationAsksForCertificationThenOpensItsPage() throws Exception {
        logIn("13700000016", "2");
        JSONObject organization = server.courses.organization;
        // The organisation record is shared server state, so its certification status is saved
        // here and put back in finally.
        Object certified = organization.get("niStatus");
        try {
            organization.put("niStatus", 0);
            Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
            View page = myPage(main).getView();
            TextView status = page.findViewById(R.id.myWeb).findViewById(R.id.contentTextView);
            // With status 0 nothing changes on screen, so the test waits for the log line that
            // shows the settings request came back.
            waitFor(() -> ShadowLog.getLogsForTag("根据网校ID查询设置详情").stream().anyMatch(log -> log.msg.equals("niStatus:0")));
            assertEquals("", status.getText().toString());

            page.findViewById(R.id.myWeb).performClick();
            waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("FreeBuyService") != null);
            sure(main.getSupportFragmentManager(), "FreeBuyService");
            Intent web = shadowOf(main).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
            String url = web.getStringExtra("url");
            // The URL must be AUTHENTICATE_URL followed by something more.
            assertTrue(url.startsWith(ApiService.AUTHENTICATE_URL) && url.length() > ApiService.AUTHENTICATE_URL.length());

            organization.put("niStatus", 1);
            ((SwipeRefreshLayout) page.findViewById(R.id.refreshLayout)).setRefreshing(true);
            // onRefresh is called directly, with the layout put into its refreshing state as a
            // swipe would.
            myPage(main).onRefresh();
            waitFor(() -> "认证成功".equals(status.getText().toString()));
            assertEquals(View.GONE, page.findViewById(R.id.myWeb).findViewById(R.id.rightIcon).getVisibility());
            shadowOf(main).clearNextStartedActivities();
            page.findViewById(R.id.myWeb).performClick();
            // Once certified, the row hides its arrow and a click starts nothing.
            assertEquals(null, shadowOf(main).getNextStartedActivity());
        } finally {
            organization.put("niStatus", certified);
        }
    }

    /** A gateway's page where the server's answer should be: my organisation's request does not bring the app down. */
    @Test
    public void aWebPageForAnAnswerLeavesMyPageStanding() throws Exception {
        logIn("13700000017", "2");
        // The server's private http field is read by reflection to get the JDK HttpServer behind
        // it.
        Field field = server.getClass().getDeclaredField("http");
        field.setAccessible(true);
        com.sun.net.httpserver.HttpServer http = (com.sun.net.httpserver.HttpServer) field.get(server);
        java.util.List<Throwable> crashes = new java.util.ArrayList<>();
        // Errors that RxJava cannot deliver go to its global handler; collecting them here turns a
        // would-be crash into a list the test can check.
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(crashes::add);
        // The JDK server picks the context with the longest matching path, so this handler takes
        // over that request path and sends an HTML page with status 200 where a JSON answer is
        // expected.
        http.createContext("/aas/sys/execute", exchange -> {
            byte[] html = "<html><body>502 Bad Gateway</body></html>".getBytes();
            exchange.sendResponseHeaders(200, html.length);
            exchange.getResponseBody().write(html);
            exchange.close();
        });
        try {
            Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
            myPage(main).getView().findViewById(R.id.myWeb).performClick();
            // The wait ends either when the "AES加密解密" tag logs a line starting with "异常" or when
            // an error reaches RxJava.
            waitFor(() -> ShadowLog.getLogsForTag("AES加密解密").stream().anyMatch(log -> log.msg.startsWith("异常")) || !crashes.isEmpty());
            assertEquals("[]", crashes.toString());
        } finally {
            // The context is removed and the handler reset so later tests get the normal server
            // and RxJava behaviour.
            http.removeContext("/aas/sys/execute");
            io.reactivex.plugins.RxJavaPlugins.setErrorHandler(null);
        }
    }

    @Test
    public void nicknameAndPasswordAreChanged() throws Exception {
        JSONObject user = logIn("13700000011", "2");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The trimmed string is eight asterisks, shown in place of the password.
        assertEquals("******** ".trim(), text(info, R.id.re_pwd, R.id.contentTextView));
        assertEquals("13700000011", text(info, R.id.show_phone, R.id.contentTextView));

        info.findViewById(R.id.re_name).performClick();
        // The nickname and password rows both open ModifyUserActivity with request code 7.
        ModifyUserActivity name = follow(info, ModifyUserActivity.class, 7);
        ((TextView) name.findViewById(R.id.content)).setText("新名字");
        name.findViewById(R.id.tv_save).performClick();
        back(name, info);
        waitFor(() -> "新名字".equals(UserInfoManager.getInstance().queryUserInfo().getNickName()));
        // The change must reach the server's account as well as the locally stored user.
        assertEquals("新名字", user.getString("nickName"));
        assertEquals("新名字", text(info, R.id.re_name, R.id.contentTextView));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        info.findViewById(R.id.re_pwd).performClick();
        ModifyUserActivity pwd = follow(info, ModifyUserActivity.class, 7);
        ((TextView) pwd.findViewById(R.id.content)).setText("newpass99");
        pwd.findViewById(R.id.tv_save).performClick();
        back(pwd, info);
        waitFor(() -> "newpass99".equals(user.getString("userPwd")));
    }

    private static ModifyUserActivity modify(String title) {
        // The screen is built directly: key1 is the title, which picks the nickname or password
        // rules as the next test shows, and key2 and key3 are given empty and 0.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModifyUserActivity.class).putExtra("key1", title);
        return Robolectric.buildActivity(ModifyUserActivity.class, intent.putExtra("key2", "").putExtra("key3", 0)).setup().get();
    }

    @Test
    public void nicknameAndPasswordAreCheckedAndFiltered() {
        ModifyUserActivity name = modify("昵称");
        TextView content = name.findViewById(R.id.content);
        name.findViewById(R.id.tv_save).performClick();
        assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());
        content.setText("a b@c中");
        // Spaces and "@" are filtered out as they are typed, while letters and Chinese characters
        // stay.
        assertEquals("abc中", content.getText().toString());
        content.setText("一二三四五六七八九十壹贰");
        // Twelve characters are cut to the first ten.
        assertEquals("一二三四五六七八九十", content.getText().toString());
        content.setText("a");
        name.findViewById(R.id.tv_save).performClick();
        assertEquals(name.getString(R.string.NikeLength), ShadowToast.getTextOfLatestToast());
        assertFalse(name.isFinishing());

        ModifyUserActivity pwd = modify("密码");
        content = pwd.findViewById(R.id.content);
        pwd.findViewById(R.id.tv_save).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // Only letters and digits stay, so the space, "_" and the Chinese character are dropped.
        content.setText("ab c_1中");
        assertEquals("abc1", content.getText().toString());
        content.setText("abcdefghij0123456789xyz");
        // A 23-character input is cut to 20.
        assertEquals(20, content.length());
        content.setText("12345");
        pwd.findViewById(R.id.tv_save).performClick();
        // Five characters is under the six-character minimum, so the screen stays open with this
        // toast.
        assertEquals("请输入6-20位密码", ShadowToast.getTextOfLatestToast());
        assertFalse(pwd.isFinishing());
    }

    @Test
    public void aStudentMayChangeOnlyTheAvatarAndTheCameraWritesTheTempFile() throws Exception {
        // Role "3" is the student here: the phone row is hidden and the name and password rows are
        // disabled.
        logIn("13700000013", "3");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals(View.GONE, info.findViewById(R.id.show_phone).getVisibility());
        assertFalse(info.findViewById(R.id.re_name).isEnabled() || info.findViewById(R.id.re_pwd).isEnabled());
        assertEquals(View.GONE, info.findViewById(R.id.re_name).findViewById(R.id.rightIcon).getVisibility());

        info.findViewById(R.id.re_uploadImg).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.takePhoto).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(info).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(1, shadowOf(info).getLastRequestedPermission().requestCode);
        // 0 is PERMISSION_GRANTED, so the screen goes on to start the camera.
        info.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(1, camera.requestCode);
        // The camera is told to write to the URI of PostHeadDialog.tempFile.
        assertEquals(PostHeadDialog.getImageUri(PostHeadDialog.tempFile), camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // A real JPEG is written into the temp file, as the camera would do, before the result
        // comes back.
        try (FileOutputStream out = new FileOutputStream(PostHeadDialog.tempFile)) {
            Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(Uri.fromFile(PostHeadDialog.tempFile), follow(info, ClipImageActivity.class, 3).getIntent().getData());
    }

    @Test
    public void theServerReplyIsMergedIntoTheStoredUser() throws Exception {
        logIn("13700000014", "2");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // The reply carries both headimg and headImg, and a phone of "0".
        info.showContent(JsonParser.parseString("{\"nickName\":\"合并\",\"headimg\":\"a.jpg\",\"headImg\":\"b.jpg\",\"phone\":\"0\"}"));
        ResponseUserInfo stored = UserInfoManager.getInstance().queryUserInfo();
        assertEquals("合并", stored.getNickName());
        assertEquals("a.jpg", stored.getHeadimg());
        assertEquals("b.jpg", stored.getHeadImg());
        // The phone in the reply does not replace the stored phone, and the password, absent from
        // the reply, keeps its logged-in value.
        assertEquals("13700000014", stored.getPhone());
        assertEquals("secret12", stored.getUserPwd());
    }

    /** The device's media store, holding the images given. */
    public static class Media extends ContentProvider {
        /**
         * A static single-column cursor of file paths; the avatar test adds rows to it before the
         * provider is registered.
         */
        static final MatrixCursor images = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query gets the same cursor, whatever the URI, projection or selection.
            return images;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * On Android Retrofit delivers Call callbacks on the main thread; it knows Android by java.vm.name "Dalvik",
     * which the JVM under Robolectric does not report, so the test gives Retrofit its Android platform.
     */
    private static void retrofitOnAndroid() throws Exception {
        // Platform$Android is a private nested class, so its constructor has to be made accessible
        // first.
        Constructor<?> android = Class.forName("retrofit2.Platform$Android").getDeclaredConstructor();
        android.setAccessible(true);
        Field platform = Class.forName("retrofit2.Platform").getDeclaredField("PLATFORM");
        Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
        // A static final field cannot be set through reflection, so Unsafe writes it at its static
        // base and offset; the new platform then stays for the rest of the JVM.
        unsafe.putObject(unsafe.staticFieldBase(platform), unsafe.staticFieldOffset(platform), android.newInstance());
    }

    @Test
    public void avatarFromTheAlbumIsCroppedAndUploaded() throws Exception {
        // The platform is switched before login so that every later Retrofit call delivers its
        // callbacks on the main thread.
        retrofitOnAndroid();
        JSONObject user = logIn("13700000012", "2");
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Media.images.addRow(new Object[]{photo.getPath()});
        // The provider is registered under the authority "media", the one MediaStore URIs use, so
        // the album's query reaches Media.
        Robolectric.setupContentProvider(Media.class, "media");
        // Granting read storage lets the album screen query the images without asking for
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.re_uploadImg).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof PostHeadDialog && sheet.isShowing());
        sheet.findViewById(R.id.pickAlbum).performClick();
        // The album, clip and cutting screens are chained with request codes 2, 3 and 4, each
        // result handed back before the next screen is followed.
        AlbumActivity album = follow(info, AlbumActivity.class, 2);
        GridView grid = album.findViewById(R.id.albumGrid);
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        back(album, info);
        ClipImageActivity clip = follow(info, ClipImageActivity.class, 3);
        clip.findViewById(R.id.clipSure).performClick();
        back(clip, info);
        CuttingActivity cutting = follow(info, CuttingActivity.class, 4);
        // The 300x200 photo reaches the cutting screen as a 200x200 bitmap.
        assertEquals(200, CuttingActivity.bm.getWidth());
        assertEquals(200, CuttingActivity.bm.getHeight());
        cutting.findViewById(R.id.cuttingSure).performClick();
        back(cutting, info);

        // The wait holds until both the server's account and the locally stored user carry a
        // non-empty headimg.
        waitFor(() -> !user.getString("headimg").isEmpty() && UserInfoManager.getInstance().queryUserInfo().getHeadimg() != null
                && !UserInfoManager.getInstance().queryUserInfo().getHeadimg().isEmpty());
        String name = user.getString("headimg");
        byte[] stored = server.profile.files.get(name);
        // The uploaded file is fetched from the file server address stored locally; it must match
        // the server's bytes exactly and end right after them.
        try (java.io.InputStream served = new java.net.URL("http://" + UserInfoManager.getInstance().queryFdfs_server() + "/" + name).openStream()) {
            byte[] got = new byte[stored.length];
            new java.io.DataInputStream(served).readFully(got);
            assertTrue(stored.length > 0 && java.util.Arrays.equals(stored, got) && served.read() == -1);
        }
        // The upload's progress log must have reached 100.
        assertTrue(ShadowLog.getLogsForTag("UserInfoActivity").stream().anyMatch(log -> log.msg.endsWith("进度：100")));
        assertEquals(name, UserInfoManager.getInstance().queryUserInfo().getHeadImg());
    }
}
