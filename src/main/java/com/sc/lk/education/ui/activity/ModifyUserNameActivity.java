/*
 * Shows a profile-completion screen where the user either sets a nickname or skips ahead to
 * Main2Activity. onClick sends the save button to saveOrUpdate after an empty check, and the pass
 * view goes straight to Main2Activity. saveOrUpdate signs a JSON request carrying the nickname,
 * flag 2 and the stored user id. The request runs on an IO thread and its reply is handled on the
 * main thread. On a reply with a body, the locally stored user record takes the returned nickname
 * and is saved again through UserInfoManager, then Main2Activity opens and this screen closes.
 */
package com.sc.lk.education.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.sc.lk.education.Main2Activity;
import com.sc.lk.education.R;
import com.sc.lk.education.db.user.utils.UserInfoManager;
import com.sc.lk.education.model.http.RetrofitManager;
import com.sc.lk.education.model.http.api.Api;
import com.sc.lk.education.model.http.api.ApiService;
import com.sc.lk.education.model.http.response.ResponseUserInfo;
import com.sc.lk.education.model.utils.GsonParseUtils;
import com.sc.lk.education.ui.SimpleActivity;
import com.sc.lk.education.utils.ParamCheckUtils;
import com.sc.lk.education.utils.ScreenUtils;
import com.sc.lk.education.utils.ToastUtils;
import com.sc.lk.education.view.CommomTitleView;
import com.sc.lk.education.view.DeletableEditText;
import com.sc.lk.education.view.ShadeButtom;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class ModifyUserNameActivity extends SimpleActivity implements CommomTitleView.OnClickByTitleAction,View.OnClickListener{
    public String TAG = "ModifyUserNameActivity";
    @BindView(R.id.titleView)
    CommomTitleView titleView;
    @BindView(R.id.et_NikeName)
    DeletableEditText editName;
    @BindView(R.id.save)
    ShadeButtom save;
    @BindView(R.id.pass)
    TextView pass;

    /**
     * Started with plain startActivity, so no result goes back to the launcher.
     */
    public static void start(Context context){
        Intent intent = new Intent();
        intent.setClass(context,ModifyUserNameActivity.class);
        context.startActivity(intent);
    }

    @Override protected int getLayout() {
        return R.layout.activity_modify_user_name_;
    }

    @Override protected void initEventAndData() {
        ScreenUtils.setWindowStatusBarColor(this, Color.parseColor("#FFFFFF"), false);
        titleView.setTitleContent(CommomTitleView.Location.LEFT, R.drawable.back_title, "");
        titleView.setTitleContent(CommomTitleView.Location.MIDDLE, "完善个人资料");
        titleView.setOnClickByTitleAction(this);
        // Listeners are attached by looking up the same ids as the bound save and pass fields.
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.pass).setOnClickListener(this);
    }

    /**
     * Tapping the title's back arrow does nothing on this screen.
     */
    @Override public void onClickLeft(View view) {

    }

    @Override public void onClickRight(View view) {

    }

    @Override public void onClick(View v) {
        switch (v.getId()){
            case R.id.save:
                // Only an exactly empty string is rejected. Spaces pass, and unlike
                // ModifyUserActivity there is no length check.
                if (editName.getText().toString().equals("")){
                    ToastUtils.getToastUtils().makeText(getApplicationContext(),"请输入昵称");
                    return;
                }
                saveOrUpdate(editName.getText().toString());
                break;
            case R.id.pass:
                {
                    // Opens Main2Activity without finishing this screen, so it stays on the back
                    // stack.
                    Main2Activity.start(this);
                }
                break;
        }
    }



    public void saveOrUpdate(String nickName){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("nickName",nickName);
            jsonObject.put("flag","2");
            jsonObject.put("uiId", UserInfoManager.getInstance().queryUserID());

            // The sign is computed over nickName, flag and uiId before the sign key itself is
            // added, so this order must be kept.
            String sign = ParamCheckUtils.getSign(jsonObject.toString(), "AAS");
            jsonObject.put("sign", sign);
            Log.e("修改学生昵称",jsonObject.toString());

            String params = jsonObject.toString();
            // The call runs on an IO thread and its reply is delivered on the main thread, where
            // the toasts, the database update and the navigation happen.
            Observable<ResponseBody> observable = RetrofitManager.get().with(ApiService.BASE_URL).create(Api.class).aasSysExecute("user", "saveOrUpdate", params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread());

            Log.e("修改学生昵称", ApiService.BASE_URL + "aas/sys/execute?service=ujnInfo&method=queryUserList&params=" + params);

            observable.subscribe(new Observer<ResponseBody>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    try {
                        String json = responseBody.string();
                        Log.e("修改学生昵称",json);
                        com.alibaba.fastjson.JSONObject reply = com.alibaba.fastjson.JSONObject.parseObject(json);
                        if (reply != null) {
                            if (reply.containsKey("body")) {
                                // Only the nickname is taken from the reply; every other field
                                // keeps its locally stored value. The store is cleared before the
                                // merged record is saved again.
                                ResponseUserInfo userInfo = UserInfoManager.getInstance().queryUserInfo();
                                com.alibaba.fastjson.JSONObject bodyJson = reply.getJSONObject("body");
                                Log.e(TAG,"修改学生昵称body:"+ bodyJson);
                                String body = com.alibaba.fastjson.JSONObject.toJSONString(bodyJson);
                                // The body object is turned back into a string so that
                                // GsonParseUtils can map it onto ResponseUserInfo.
                                ResponseUserInfo responseUserInfo = GsonParseUtils.parseJSON(body, ResponseUserInfo.class);
                                userInfo.setNickName(responseUserInfo.getNickName());
                                UserInfoManager.getInstance().clearDataBase();
                                UserInfoManager.getInstance().saveUserInfo(userInfo);
                                Log.e("LOGINRole",responseUserInfo.getRole());
                                ToastUtils.getToastUtils().makeText(getApplicationContext(),"修改成功");
                                // The success path opens Main2Activity and closes this screen. Any
                                // exception thrown before this point is logged and shown as a
                                // failure, and the screen stays open.
                                Main2Activity.start(ModifyUserNameActivity.this);
                                finish();
                            }
                            // Failure is recognised by an errcode key, but the text shown comes
                            // from msg. This check is independent of the body branch.
                            if (reply.containsKey("errcode")){
                                String msg= reply.getString("msg");
                                ToastUtils.getToastUtils().makeText(getApplicationContext(),msg);
                                Log.e("修改学生昵称","msg:" + msg);
                            }
                        }
                    }catch (Exception e){
                        Log.e("修改用户昵称 error",e.toString());
                        ToastUtils.getToastUtils().makeText(getApplicationContext(),"修改失败");
                    }
                }

                @Override
                public void onError(Throwable e) {
                    Log.e("修改用户昵称 onError",e.toString());
                    // Unlike a parse failure, a network error tells the user with a toast.
                    ToastUtils.getToastUtils().makeText(getApplicationContext(),"网络错误");
                }

                @Override
                public void onComplete() {
                    Log.e("修改用户昵称 onComplete","onComplete");
                }
            });

        }catch (Exception e){
            // Catches JSONException while building the request and any failure while setting up
            // the call; these are only logged, with no toast.
            Log.e("修改用户昵称 异常",e.toString());
        }
    }

}
