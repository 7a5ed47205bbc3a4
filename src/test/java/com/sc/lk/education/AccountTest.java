/*
 * Robolectric tests of the account screens against the stub server that ServerTestBase provides as
 * server. Each test builds real activities, types into their fields and clicks, then checks
 * toasts, shared preferences, the next started activity and the server's stored accounts. Server
 * calls finish later, so before asserting the tests wait on a condition with waitFor and use
 * ShadowLooper to run work posted to the main thread. start writes the privacy flag before the
 * login screen is built, because the screen reads it as it is created.
 */
package com.sc.lk.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.sc.lk.education.db.user.utils.UserInfoManager;
import com.sc.lk.education.model.http.api.ApiChange;
import com.sc.lk.education.model.http.response.ResponseUserInfo;
import com.sc.lk.education.ui.activity.AgreementActivity;
import com.sc.lk.education.ui.activity.LoginActivity;
import com.sc.lk.education.ui.activity.ModifyUserNameActivity;
import com.sc.lk.education.ui.activity.RegistActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-6: the start, register, the agreement, log in, the nickname, single login. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTestBase {

    private static Intent next(Activity activity) {
        // Takes the next activity this one started from Robolectric's record. A second call
        // returns the one after it, or null.
        return shadowOf(activity).getNextStartedActivity();
    }

    private LoginActivity start(boolean agreed) {
        // commit writes at once, so the setting is in place before the activity below is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("privacy", Context.MODE_PRIVATE)
                .edit().putBoolean("agreed", agreed).commit();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Runs what the activity posted while starting, such as showing the privacy dialog.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Logs in through the login screen and waits for the main screen. */
    private LoginActivity logIn(String phone, String pwd) throws Exception {
        LoginActivity login = start(true);
        ((TextView) login.findViewById(R.id.et_phone)).setText(phone);
        ((TextView) login.findViewById(R.id.et_pwd)).setText(pwd);
        login.findViewById(R.id.login).performClick();
        // The login screen finishes itself once the server accepts the login, so this waits for
        // the reply.
        waitFor(login::isFinishing);
        return login;
    }

    @Test
    public void firstStartAsksForThePrivacyAgreement() {
        // With the flag false the dialog is found by its tag, and pressing cancel must close the
        // screen.
        LoginActivity refused = start(false);
        DialogFragment dialog = (DialogFragment) refused.getSupportFragmentManager().findFragmentByTag("privacy");
        assertNotNull(dialog);
        dialog.getView().findViewById(R.id.dialog_cancle).performClick();
        assertTrue(refused.isFinishing());

        LoginActivity agreed = start(false);
        ((DialogFragment) agreed.getSupportFragmentManager().findFragmentByTag("privacy"))
                .getView().findViewById(R.id.dialog_sure).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(agreed.isFinishing());
        assertNull(agreed.getSupportFragmentManager().findFragmentByTag("privacy"));
        // A screen started with the flag set shows no dialog at all.
        assertNull(start(true).getSupportFragmentManager().findFragmentByTag("privacy"));
    }

    @Test
    public void thePrivacyDialogKeepsItsTextWhenTheScreenIsMadeAgain() {
        RuntimeEnvironment.getApplication().getSharedPreferences("privacy", Context.MODE_PRIVATE)
                .edit().putBoolean("agreed", false).commit();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        ShadowLooper.idleMainLooper();
        // recreate rebuilds the activity as on a configuration change, and the restored dialog
        // must still show the privacy text rather than an empty view.
        LoginActivity again = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        for (Fragment dialog : again.getSupportFragmentManager().getFragments()) {
            assertEquals(again.getString(R.string.privacy_content),
                    ((TextView) dialog.getView().findViewById(R.id.dialog_context)).getText().toString());
        }
    }

    /** Every environment a saved network/type names gives ApiChange all its addresses. */
    @Test
    public void everySavedEnvironmentLoads() throws Exception {
        android.content.SharedPreferences network = RuntimeEnvironment.getApplication().getSharedPreferences("network", Context.MODE_PRIVATE);
        String name = ApiChange.class.getName();
        byte[] code;
        // Reads the compiled class so it can be defined again below. Its static fields are set
        // once per loaded class, so a fresh copy is needed to see them for another saved type.
        try (java.io.InputStream in = ApiChange.class.getResourceAsStream("ApiChange.class")) {
            code = in.readAllBytes();
        }
        try {
            for (int type = 0; type < ApiChange.mUrl.length; type++) {
                network.edit().putInt("type", type).commit();
                // The child loader defines ApiChange from those bytes and leaves every other class
                // to the parent, so each pass runs the static initialiser again with the type just
                // saved.
                Class<?> fresh = Class.forName(name, true, new ClassLoader(ApiChange.class.getClassLoader()) {
                    @Override
                    protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
                        return className.equals(name) ? defineClass(name, code, 0, code.length) : super.loadClass(className, resolve);
                    }
                });
                // Each row of mUrl holds at index 1 the value BASE_URL must take.
                assertEquals(ApiChange.mUrl[type][1], fresh.getField("BASE_URL").get(null));
                assertNotNull(fresh.getField("DEFAULT_NIID_IMG_URL").get(null));
            }
        } finally {
            // Puts the saved type back to 3 even if an assertion fails, so later tests do not run
            // against the last type tried.
            network.edit().putInt("type", 3).commit();
        }
    }

    @Test
    public void registerThenNicknameThenMainScreen() throws Exception {
        String phone = "13912345678";
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        TextView code = regist.findViewById(R.id.verificationCode);
        ((TextView) regist.findViewById(R.id.et_phone)).setText(phone);
        code.performClick();
        // The code button stops taking clicks while its countdown runs.
        assertFalse(code.isClickable());
        waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // Advancing the main looper by one second moves the countdown one step, so the label reads
        // 59 seconds.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("59S重新发送", code.getText().toString());

        ((TextView) regist.findViewById(R.id.et_authCode)).setText(server.accounts.smsCodes.get(phone));
        ((TextView) regist.findViewById(R.id.et_pwd)).setText("secret12");
        // The code was taken from what the stub server recorded for this phone, so the real
        // registration path is used.
        regist.findViewById(R.id.tv_regist).performClick();
        waitFor(regist::isFinishing);
        Intent modify = next(regist);
        assertEquals(ModifyUserNameActivity.class.getName(), modify.getComponent().getClassName());
        assertEquals(phone, UserInfoManager.getInstance().queryUserInfo().getPhone());
        // The password is kept in accountPwd under the phone number followed by Pwd.
        assertEquals("secret12", RuntimeEnvironment.getApplication().getSharedPreferences("accountPwd", Context.MODE_PRIVATE)
                .getString(phone + "Pwd", null));

        ModifyUserNameActivity name = Robolectric.buildActivity(ModifyUserNameActivity.class, modify).setup().get();
        ((TextView) name.findViewById(R.id.et_NikeName)).setText("小明");
        name.findViewById(R.id.save).performClick();
        waitFor(name::isFinishing);
        // Saving the nickname leads to the main screen and stores the name both locally and on the
        // server.
        assertEquals(Main2Activity.class.getName(), next(name).getComponent().getClassName());
        assertEquals("小明", UserInfoManager.getInstance().queryUserInfo().getNickName());
        assertEquals("小明", server.accounts.byPhone(phone).getString("nickName"));
    }

    @Test
    public void registerRefusesBadInput() {
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        ((TextView) regist.findViewById(R.id.et_phone)).setText("2391234567");
        // A phone number starting with 2 is refused before any request is made.
        regist.findViewById(R.id.verificationCode).performClick();
        assertEquals("手机号错误", ShadowToast.getTextOfLatestToast());
        ((TextView) regist.findViewById(R.id.et_phone)).setText("13912345000");
        regist.findViewById(R.id.tv_regist).performClick();
        // An empty code is refused before the password is checked.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        ((TextView) regist.findViewById(R.id.et_authCode)).setText("123456");
        ((TextView) regist.findViewById(R.id.et_pwd)).setText("12345");
        regist.findViewById(R.id.tv_regist).performClick();
        // A five-character password gets the length message.
        assertEquals(regist.getString(R.string.pwdLength), ShadowToast.getTextOfLatestToast());
        ((TextView) regist.findViewById(R.id.et_pwd)).setText("密码 abc123");
        // The password field's input filter keeps only the letters and digits here and drops the
        // other characters and the space.
        assertEquals("abc123", ((TextView) regist.findViewById(R.id.et_pwd)).getText().toString());
    }

    @Test
    public void wrongCodeIsRefusedByTheServer() throws Exception {
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        ((TextView) regist.findViewById(R.id.et_phone)).setText("13912340000");
        ((TextView) regist.findViewById(R.id.et_authCode)).setText("000000x");
        ((TextView) regist.findViewById(R.id.et_pwd)).setText("secret12");
        regist.findViewById(R.id.tv_regist).performClick();
        // The server checks the code, so this waits for its refusal toast. The screen stays open
        // for another try.
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(regist.isFinishing());
    }

    @Test
    public void agreementAndPrivacyAreShown() {
        LoginActivity host = start(true);
        // Type 1 shows the user service agreement and type 2 the privacy policy. Each is checked
        // by a phrase from its text.
        AgreementActivity.start(host, 1);
        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        assertTrue(((TextView) agreement.findViewById(R.id.agreementContent)).getText().toString().contains("平台用户服务协议"));
        AgreementActivity.start(host, 2);
        AgreementActivity privacy = Robolectric.buildActivity(AgreementActivity.class).setup().get();
        assertTrue(((TextView) privacy.findViewById(R.id.agreementContent)).getText().toString().contains("隐私政策"));
    }

    @Test
    public void loginOpensTheMainScreenAndIsRemembered() throws Exception {
        LoginActivity login = logIn("13800000001", "teacher123");
        assertEquals(Main2Activity.class.getName(), next(login).getComponent().getClassName());
        // The stub server gives this account the user id 1.
        assertEquals("1", UserInfoManager.getInstance().queryUserID());

        LoginActivity again = start(true);
        // A remembered login finishes the login screen at once and opens the main screen.
        assertTrue(again.isFinishing());
        assertEquals(Main2Activity.class.getName(), next(again).getComponent().getClassName());
    }

    @Test
    public void wrongPasswordStaysOnTheLoginScreen() throws Exception {
        LoginActivity login = start(true);
        ((TextView) login.findViewById(R.id.et_phone)).setText("13800000001");
        ((TextView) login.findViewById(R.id.et_pwd)).setText("wrong");
        login.findViewById(R.id.login).performClick();
        waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void aSecondLoginElsewhereEndsThisSession() throws Exception {
        logIn("13800000002", "student123");
        ResponseUserInfo user = UserInfoManager.getInstance().queryUserInfo();
        // Waits up to 5000 ms until the stub's single login service holds a session for this
        // user's id and ticket, so the second login below has a session to end.
        assertTrue(server.singleLogin.awaitSession(user.getUiId(), user.getTicketId(), 5000));

        // Logs the same account in directly on the server, as another device would, signed the way
        // the app signs.
        String elsewhere = server.execute("aas", "user", "login", signed("{\"phone\":\"13800000002\",\"userPwd\":\"student123\"}"));
        assertTrue(elsewhere.contains("ticketId"));
        waitFor(() -> UserInfoManager.getInstance().queryUserInfo() == null);
        // The login screen is started from the application context, so it is read from the
        // application's record, not from an activity's.
        Intent loginScreen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), loginScreen.getComponent().getClassName());
    }

    @Test
    public void theServerChecksTheSign() {
        String params = "{\"phone\":\"13800000001\",\"userPwd\":\"teacher123\",\"sign\":\"forged\"}";
        // A made-up sign is refused with errcode 401, while the same fields properly signed return
        // a body.
        assertTrue(server.execute("aas", "user", "login", params).contains("\"errcode\":\"401\""));
        assertTrue(server.execute("aas", "user", "login", signed("{\"phone\":\"13800000001\",\"userPwd\":\"teacher123\"}"))
                .contains("\"body\""));
    }

    private static String signed(String json) {
        com.alibaba.fastjson.JSONObject params = com.alibaba.fastjson.JSONObject.parseObject(json);
        // The sign is computed over the JSON before the sign field is added, so it covers only the
        // other fields.
        params.put("sign", com.sc.lk.education.utils.ParamCheckUtils.getSign(json, "AAS"));
        return params.toJSONString();
    }
}
