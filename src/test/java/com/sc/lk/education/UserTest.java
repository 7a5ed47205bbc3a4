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
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonParser;
import com.sc.lk.education.db.user.utils.UserInfoManager;
import com.sc.lk.education.model.http.response.ResponseUserInfo;
import com.sc.lk.education.ui.activity.AlbumActivity;
import com.sc.lk.education.ui.activity.ClipImageActivity;
import com.sc.lk.education.ui.activity.CuttingActivity;
import com.sc.lk.education.ui.activity.LoginActivity;
import com.sc.lk.education.ui.activity.ModifyUserActivity;
import com.sc.lk.education.ui.activity.UserInfoActivity;
import com.sc.lk.education.widget.PostHeadDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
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
        JSONObject user = new JSONObject();
        user.put("uiId", "u" + phone);
        user.put("niId", "1");
        user.put("phone", phone);
        user.put("userPwd", "secret12");
        user.put("nickName", "老师" + phone.substring(9));
        user.put("role", role);
        user.put("headimg", "");
        server.accounts.users.put(user.getString("uiId"), user);
        RuntimeEnvironment.getApplication().getSharedPreferences("privacy", 0).edit().putBoolean("agreed", true).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.et_phone)).setText(phone);
        ((TextView) login.findViewById(R.id.et_pwd)).setText("secret12");
        login.findViewById(R.id.login).performClick();
        waitFor(login::isFinishing);
        return user;
    }

    /** Starts the activity the screen started for a result and returns it built. */
    private Intent started;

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
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static String text(Activity activity, int row, int id) {
        return ((TextView) activity.findViewById(row).findViewById(id)).getText().toString();
    }

    @Test
    public void nicknameAndPasswordAreChanged() throws Exception {
        JSONObject user = logIn("13700000011", "2");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals("******** ".trim(), text(info, R.id.re_pwd, R.id.contentTextView));
        assertEquals("13700000011", text(info, R.id.show_phone, R.id.contentTextView));

        info.findViewById(R.id.re_name).performClick();
        ModifyUserActivity name = follow(info, ModifyUserActivity.class, 7);
        ((TextView) name.findViewById(R.id.content)).setText("新名字");
        name.findViewById(R.id.tv_save).performClick();
        back(name, info);
        waitFor(() -> "新名字".equals(UserInfoManager.getInstance().queryUserInfo().getNickName()));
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
}
