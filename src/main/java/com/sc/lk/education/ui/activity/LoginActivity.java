/*
 * Entry screen. On first start it shows a non-cancellable privacy dialog; accepting is remembered
 * in the "privacy" preferences, and declining closes the screen. After that, a stored login state
 * with a saved user opens the single-login socket and goes straight to the main screen; otherwise
 * the form is filled with the last account. Login submits phone and password through the
 * presenter. Its reply, in showContent, replaces the stored user, remembers the credentials, sets
 * the login state and opens the main screen.
 */
package com.sc.lk.education.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonElement;
import com.sc.lk.education.App;
import com.sc.lk.education.Main2Activity;
import com.sc.lk.education.R;
import com.sc.lk.education.db.user.utils.UserInfoManager;
import com.sc.lk.education.inface.ResponseSureCancelCallBack;
import com.sc.lk.education.model.http.response.ResponseUserInfo;
import com.sc.lk.education.model.prefs.PreferencesHelper;
import com.sc.lk.education.model.utils.GsonParseUtils;
import com.sc.lk.education.presenter.im.RegistContract;
import com.sc.lk.education.presenter.main.RegistPresenter;
import com.sc.lk.education.ui.RootActivity;
import com.sc.lk.education.ui.fragment.PrivacyFragment;
import com.sc.lk.education.utils.ToastUtils;
import com.sc.lk.room.socket.SocketManager;

/**
 * The start and the login screen: the privacy dialog on the first start, then the main screen when
 * a user is logged in, else phone and password.
 */
public class LoginActivity extends RootActivity<RegistPresenter> implements RegistContract.View, View.OnClickListener {
    private EditText etPhone;
    private EditText etPwd;

    @Override
    protected int getLayout() {
        return R.layout.activity_login_;
    }

    @Override
    protected void initInject() {
        getActivityComponent().inject(this);
    }

    @Override
    protected void initEventAndData() {
        etPhone = findViewById(R.id.et_phone);
        etPwd = findViewById(R.id.et_pwd);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.toRegist).setOnClickListener(this);
        // The flag is written only when the dialog is accepted, so a cancel brings the dialog back
        // on the next start.
        SharedPreferences privacy = getSharedPreferences("privacy", Context.MODE_PRIVATE);
        if (privacy.getBoolean("agreed", false)) {
            goOn();
            return;
        }
        PrivacyFragment dialog = new PrivacyFragment();
        dialog.setTitle(getString(R.string.privacy_title));
        dialog.setContext(getString(R.string.privacy_content));
        dialog.setCallBack(new ResponseSureCancelCallBack() {
            @Override
            public void dialogSure() {
                privacy.edit().putBoolean("agreed", true).apply();
                goOn();
            }

            @Override
            public void dialogCancel() {
                finish();
            }
        });
        // Back and outside touches cannot dismiss it; only its sure or cancel callback ends it.
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "privacy");
    }

    /** Straight to the main screen with a stored session, else the form filled with the last account. */
    private void goOn() {
        PreferencesHelper preferences = App.getInstance().getAppComponent().preferencesHelper();
        // Needs both the flag and a stored user row; the flag alone falls through to the form.
        if (preferences.getLoginState() && UserInfoManager.getInstance().queryUserInfo() != null) {
            SocketManager.getInstance().createSingleLoginSocket();
            Main2Activity.start(this);
            finish();
            return;
        }
        SharedPreferences accounts = getSharedPreferences("accountPwd", Context.MODE_PRIVATE);
        // The password is kept under the phone followed by "Pwd". With no stored account the phone
        // is empty, and both fields get empty or stored text from those keys.
        String phone = accounts.getString("lastLoginAccount", "");
        etPhone.setText(phone);
        etPwd.setText(accounts.getString(phone + "Pwd", ""));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toRegist) {
            RegistActivity.start(this);
            return;
        }
        String phone = etPhone.getText().toString().trim();
        String pwd = etPwd.getText().toString().trim();
        // Only the length of 11 and the leading "1" are checked.
        if (phone.length() != 11 || !phone.startsWith("1")) {
            ToastUtils.getToastUtils().makeText(this, "手机号错误");
        } else if (TextUtils.isEmpty(pwd)) {
            ToastUtils.getToastUtils().makeText(this, "请输入密码");
        } else {
            // The presenter's reply arrives in showContent.
            mPresenter.doLogin(phone, pwd);
        }
    }

    @Override
    public void showContent(JsonElement jsonElement, int type) {
        stateMain();
        ResponseUserInfo user = GsonParseUtils.parseJSON(jsonElement.toString(), ResponseUserInfo.class);
        // Old user rows are cleared before the new one is saved, so only the latest login remains
        // stored.
        UserInfoManager.getInstance().clearDataBase();
        // The chat server is built as ip:port from the sso fields before saving, so the saved row
        // carries it.
        user.setChat_server(user.getSso_server_ip() + ":" + user.getSso_server_port());
        UserInfoManager.getInstance().saveUserInfo(user);
        SocketManager.getInstance().createSingleLoginSocket();
        // The remembered password is the userPwd field of the raw reply, read with fastjson, not
        // the typed text.
        JSONObject reply = JSONObject.parseObject(jsonElement.toString());
        getSharedPreferences("accountPwd", Context.MODE_PRIVATE).edit()
                .putString("lastLoginAccount", user.getPhone())
                .putString(user.getPhone() + "Pwd", reply.getString("userPwd"))
                .apply();
        // Setting the flag lets goOn skip the form on the next start.
        App.getInstance().getAppComponent().preferencesHelper().setLoginState(true);
        Main2Activity.start(this);
        finish();
    }

    @Override
    public void onRefresh() {
    }
}
