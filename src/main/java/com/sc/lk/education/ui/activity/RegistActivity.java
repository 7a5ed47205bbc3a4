/*
 * Runs phone-number registration: the user gets an SMS code, fills in phone, code and password,
 * and the presenter registers and then logs in. Button clicks check the input and call
 * RegistPresenter. The presenter's answers come back through showContent, where a type number
 * picks the step: 0 registered, 1 code sent, 2 code checked, 3 logged in. A static RunningTimer
 * sends tick and end messages to mCodeHandler, which drives the "resend" countdown on the code
 * button. A successful login stores the user info, writes the account to SharedPreferences, sets
 * the login state and opens ModifyUserNameActivity.
 */
package com.sc.lk.education.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.JsonElement;
import com.sc.lk.education.App;
import com.sc.lk.education.R;
import com.sc.lk.education.db.user.utils.UserInfoManager;
import com.sc.lk.education.model.http.response.ResponseUserInfo;
import com.sc.lk.education.model.http.response.base.BaseResponse;
import com.sc.lk.education.model.utils.GsonParseUtils;
import com.sc.lk.education.presenter.im.RegistContract;
import com.sc.lk.education.presenter.main.RegistPresenter;
import com.sc.lk.education.ui.RootActivity;
import com.sc.lk.education.utils.Constants;
import com.sc.lk.education.utils.KeyboardUtil;
import com.sc.lk.education.utils.RunningTimer;
import com.sc.lk.education.utils.ScreenUtils;
import com.sc.lk.education.utils.StringUtil;
import com.sc.lk.education.utils.ToastUtils;
import com.sc.lk.education.view.CommomTitleView;
import com.sc.lk.education.view.DeletableEditText;
import com.sc.lk.education.view.ShadeButtom;
import com.sc.lk.room.socket.SocketManager;

import java.util.HashSet;
import java.util.Set;

/**
 * 注册页面
 */
public class RegistActivity extends RootActivity<RegistPresenter> implements RegistContract.View, CommomTitleView.OnClickByTitleAction, View.OnClickListener, DeletableEditText.DoTextChangedListen, CompoundButton.OnCheckedChangeListener {
    private String TAG = "RegistActivity";
    @BindView(R.id.verificationCode)
    TextView verificationCode;
    @BindView(R.id.et_authCode)
    DeletableEditText et_authCode;
    @BindView(R.id.et_phone)
    DeletableEditText et_phone;
    @BindView(R.id.et_pwd)
    DeletableEditText et_pwd;
    @BindView(R.id.tv_agreement)
    TextView tv_agreement;
    @BindView(R.id.ck_agreement)
    CheckBox ck_agreement;
    @BindView(R.id.tv_regist)
    ShadeButtom tv_regist;
    /**
     * Countdown length in milliseconds, scaled from RunningTimer.Time seconds; for a Time of 60 it
     * would be 60000 ms, ticking every 1000 ms.
     */
    private static final int COUNTDOWN_MILLIS = RunningTimer.Time * 1000;
    /**
     * Static, so it is shared by every instance of this screen; it is recreated in
     * initEventAndData and cancelled on back and in onDestroy, so no ticks reach a finished
     * screen.
     */
    private static RunningTimer mCodeTimer;
    /**
     * Set true once the server confirms the code was sent, and reset to false when the countdown
     * ends.
     */
    private boolean isGetAuth;
    @BindView(R.id.toLogin)
    TextView toLogin;

    /**
     * Plain launch with no extras and no result expected.
     */
    public static void start(Context context) {
        Intent intentRegist = new Intent();
        intentRegist.setClass(context, RegistActivity.class);
        context.startActivity(intentRegist);
    }

    @Override
    protected void initEventAndData() {
        super.initEventAndData();
        // White status bar; the false argument is passed through to ScreenUtils unchanged.
        ScreenUtils.setWindowStatusBarColor(this, Color.parseColor("#FFFFFF"), false);
        et_phone.setTextChangeListen(this);
        et_phone.setMaxLenth(11);
        et_authCode.setTextChangeListen(this);
        et_authCode.setMaxLenth(20);
        et_pwd.setTextChangeListen(this);
        et_pwd.setMaxLenth(20);
        // The password field gets both the 20-character limit and StringUtil's character filter,
        // which matches the 6–20 length check done at submit time.
        StringUtil.noSpecialAndChinese(et_pwd, 20);
        et_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
        verificationCode.setOnClickListener(this);
        findViewById(R.id.li_agreement).setOnClickListener(this);
        tv_regist.setOnClickListener(this);
        toLogin.setOnClickListener(this);
        if (Constants.isPad) {
            verificationCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            toLogin.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        }

        // The agreement text gets two clickable ranges, one for the terms (type 1) and one for the
        // privacy policy (type 2).
        SpannableString SpanString = new SpannableString(getResources().getString(R.string.agreement));
        ClickableSpan teremsAndCondition = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Reading external storage is asked for before the agreement page opens; the
                // request code 1 is also the agreement type, so onRequestPermissionsResult can
                // open the right page after the grant.
                if (ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    //进入到这里代表没有权限.
                    ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                } else {
                    AgreementActivity.start(mContext, 1);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(R.color.blue_light));
            }
        };

        ClickableSpan privacy = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (ContextCompat.checkSelfPermission(mContext,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    //进入到这里代表没有权限.
                    ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                } else {
                    AgreementActivity.start(mContext, 2);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(R.color.blue_light));
            }
        };

        // These character offsets are fixed against R.string.agreement; if that string changes
        // length or wording, the ranges must be moved, or setSpan fails when an end is past the
        // text.
        SpanString.setSpan(teremsAndCondition, 5, 16, 0);
        SpanString.setSpan(privacy, 17, 23, 0);
        // Without LinkMovementMethod the TextView ignores taps on ClickableSpans.
        tv_agreement.setMovementMethod(LinkMovementMethod.getInstance());
        tv_agreement.setText(SpanString, TextView.BufferType.SPANNABLE);
        tv_agreement.setSelected(true);
        ck_agreement.setOnCheckedChangeListener(this);
        // The timer posts to mCodeHandler, so the handler field must already be set up; it is,
        // because it is a field initializer and runs before this method.
        mCodeTimer = new RunningTimer(COUNTDOWN_MILLIS, 1000, mCodeHandler);
    }

    private final Handler mCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A TICK carries the seconds left in obj; for obj 42 the button reads "42S重新发送".
            if (msg.what == RunningTimer.TICK) {
                if (msg.obj != null) {
                    verificationCode.setText(msg.obj.toString() + "S重新发送");
                }
            } else if (msg.what == RunningTimer.END_RUNNING) {
                verificationCode.setTextColor(getResources().getColor(R.color.room_yun_file_bule));
                // On END_RUNNING the button gets its normal color, the text sent in obj, and
                // becomes clickable again, so a new code can be requested.
                verificationCode.setText((String) msg.obj);
                verificationCode.setClickable(true);
                isGetAuth = false;
            }
        }
    };

    @Override
    protected int getLayout() {
        return R.layout.activity_regist_;
    }

    @Override
    public void showContent(JsonElement jsonElement, int type) {
        // The main view state is restored before the type is checked, so a null response still
        // clears any loading state.
        stateMain();
        if (jsonElement != null) {
            switch (type) {
                case 0:
                    //注册接口返回
                    Log.e(TAG, "showContent:0");
                    ToastUtils.getToastUtils().makeText(mContext, "注册成功");
                    // After registering, the app logs in at once, with the phone from the response
                    // and the password from the field as typed; the login result comes back as
                    // type 3.
                    ResponseUserInfo responseRegist = GsonParseUtils.parseJSON(jsonElement.toString(), ResponseUserInfo.class);
                    mPresenter.doLogin(responseRegist.getPhone(), et_pwd.getText().toString());
                    break;
                case 1:
                    //获取验证码
                    BaseResponse authRes = GsonParseUtils.parseJSON(jsonElement.toString(), BaseResponse.class);
                    // An error code counts as a failure only when it is neither empty nor the
                    // literal text "null"; a server that sends "null" is treated as success.
                    if (!TextUtils.isEmpty(authRes.getErrcode()) && !"null".equals(authRes.getErrcode())) {
                        String msg = authRes.getMsg();
                        ToastUtils.getToastUtils().makeText(mContext, TextUtils.isEmpty(msg) ? "验证码发送失败" : msg);
                        // The countdown was started before the request in onClick, so a failed
                        // send has to cancel it and restore the button by hand.
                        mCodeTimer.cancel();
                        verificationCode.setClickable(true);
                        verificationCode.setTextColor(getResources().getColor(R.color.room_yun_file_bule));
                        verificationCode.setText("获取验证码");
                    } else {
                        ToastUtils.getToastUtils().makeText(mContext, "验证码发送成功");
                        isGetAuth = true;
                    }
                    break;
                case 2:
                    //验证验证码接口
                    BaseResponse authCheckRes = GsonParseUtils.parseJSON(jsonElement.toString(), BaseResponse.class);
                    // Code check: on success only the loading state is shown; this method makes no
                    // further call from here.
                    if (!TextUtils.isEmpty(authCheckRes.getErrcode()) && !"null".equals(authCheckRes.getErrcode())) {
                        ToastUtils.getToastUtils().makeText(mContext, "验证码错误");
                    } else {
                        stateLoading();

                    }
                    break;
                case 3:
                    //登录接口返回
                    try {
                        String json = jsonElement.toString();
                        ResponseUserInfo responseUserInfo = GsonParseUtils.parseJSON(json, ResponseUserInfo.class);
                        UserInfoManager.getInstance().clearDataBase();//清除数据
                        responseUserInfo.setChat_server(responseUserInfo.getSso_server_ip() + ":" + responseUserInfo.getSso_server_port());
                        UserInfoManager.getInstance().saveUserInfo(responseUserInfo);
                        // The single-login socket is created only after the user info is saved.
                        SocketManager.getInstance().createSingleLoginSocket();

                        JSONObject jo = JSONObject.parseObject(json);
                        if (jo != null) {
                            String ticketId = jo.getString("ticketId");
                            String phone = jo.getString("phone");
                            String userPwd = jo.getString("userPwd");
                            SharedPreferences mySharedPreferences = getSharedPreferences("accountPwd",
                                    Context.MODE_PRIVATE);
                            // The account set is copied into a new HashSet because Android does
                            // not allow changing the Set returned by getStringSet; a duplicate
                            // phone is simply not added twice.
                            SharedPreferences.Editor editor = mySharedPreferences.edit();

                            // 1、新增所有账号
                            Set<String> allAccounts = new HashSet<>(mySharedPreferences.getStringSet("allAccounts", new HashSet<String>()));
                            Log.e("账号登录-新增成功账号", phone);
                            allAccounts.add(phone);

                            // 2、新增当前登录账号
                            editor.putString("lastLoginAccount", phone);
                            editor.putStringSet("allAccounts", allAccounts);

                            //3、新增账号密码
                            editor.putString(phone + "Pwd", userPwd);
                            // Per-account values are stored under keys built from the phone plus a
                            // suffix, for example "138...Pwd", and the nickname is set to the
                            // phone.
                            editor.putString(phone + "NickName", phone);
                            editor.putString(phone + "TicketId", ticketId);

                            // commit writes synchronously before navigation continues.
                            editor.commit();
                        }
                    } catch (Exception e) {
                        // On any parse or storage exception, break leaves the switch, so the login
                        // state is not set and the screen stays open.
                        Log.e("保存账号报错", e.toString());
                        ToastUtils.getToastUtils().makeText(mContext, "登录失败");
                        break;
                    }
                    // Reached only when the try block finished; the next screen is opened, then
                    // this one closes and its timer is cancelled.
                    App.getInstance().getAppComponent().preferencesHelper().setLoginState(true); //保存登录状态
                    ModifyUserNameActivity.start(this);
                    onBackPressed();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void initInject() {
        getActivityComponent().inject(this);
    }

    @Override
    public void onClickLeft(View v) {
        onBackPressed();
    }


    @Override
    public void onClickRight(View v) {
        onBackPressed();
    }

    @Override
    public void onRefresh() {

    }


    @Override
    public void onClick(View v) {
        // The keyboard is hidden for every click, including toLogin.
        KeyboardUtil.hideKeyboard(RegistActivity.this);
        switch (v.getId()) {
            case R.id.verificationCode:
                //验证码
                if (et_phone.getText().toString().equals("")) {
                    ToastUtils.getToastUtils().makeText(mContext, "请输入手机号");
                    return;
                }
                if (et_phone.getText().toString().length() < 11) {
                    ToastUtils.getToastUtils().makeText(mContext, "手机号错误");
                    return;
                }
                // The "starts with 1" check is done only before sending a code, not before
                // registering; since the field holds at most 11 characters, passing the length
                // check means exactly 11.
                if (!et_phone.getText().toString().substring(0, 1).equals("1")) {
                    ToastUtils.getToastUtils().makeText(mContext, "手机号错误");
                    return;
                }

                // The button is disabled and the countdown starts before the request goes out; a
                // send failure undoes this in showContent case 1.
                verificationCode.setClickable(false);
                KeyboardUtil.hideKeyboard(RegistActivity.this);
                verificationCode.setTextColor(getResources().getColor(R.color.textHint));
                verificationCode.setText(RunningTimer.Time + "S重新发送");
                mCodeTimer.start();
                mPresenter.sendAuthCode(et_phone.getText().toString());
                break;
            case R.id.tv_regist:
                KeyboardUtil.hideKeyboard(RegistActivity.this);
                Log.e(TAG, "手机号：" + et_phone.getText().toString());
                if (et_phone.getText().toString().equals("")) {
                    ToastUtils.getToastUtils().makeText(mContext, "请输入手机号");
                    return;
                }
                if (et_phone.getText().toString().length() < 11) {
                    ToastUtils.getToastUtils().makeText(mContext, "手机号错误");
                    return;
                }
                if (et_authCode.getText().toString().equals("")) {
                    ToastUtils.getToastUtils().makeText(mContext, "请输入验证码");
                    return;
                }
                if (et_pwd.getText().toString().equals("")) {
                    ToastUtils.getToastUtils().makeText(mContext, "请输入密码");
                    return;
                }
                // Password length is checked on the raw text, but trimmed values are sent, so a
                // password with leading or trailing spaces can be shorter once trimmed.
                if (et_pwd.getText().toString().length() < 6 || et_pwd.getText().toString().length() > 20) {
                    ToastUtils.getToastUtils().makeText(mContext, getResources().getString(R.string.pwdLength));
                    return;
                }
                mPresenter.doRegist(et_phone.getText().toString().trim(), et_pwd.getText().toString().trim(), et_authCode.getText().toString().trim());
                break;
            case R.id.toLogin:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void doTextChange(boolean isVisible) {
        switchFocuse();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1://请求码即协议类型
            case 2:
                // grantResults can be empty when the request is cancelled, so its length is
                // checked before index 0 is read; the request code is passed on as the agreement
                // type.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AgreementActivity.start(this, requestCode);
                } else {
                    //定义弹框提示
                    ToastUtils.getToastUtils().makeText(this, "申请权限失败");
                }
                break;
        }
    }

    /**
     * Always finishes rather than going through the default back handling, and stops the static
     * timer first.
     */
    @Override
    public void onBackPressed() {
        if (mCodeTimer != null) {
            mCodeTimer.cancel();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        if (mCodeTimer != null) {
            mCodeTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switchFocuse();
    }

    private void switchFocuse() {
        if (!TextUtils.isEmpty(et_phone.getText().toString()) && !TextUtils.isEmpty(et_authCode.getText().toString()) && !TextUtils.isEmpty(et_pwd.getText().toString()) && ck_agreement.isChecked()) {

        }
        if (isGetAuth) {

        } else if (!TextUtils.isEmpty(et_phone.getText().toString())) {

        }
    }
}
