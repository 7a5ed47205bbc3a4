/*
 * Collects a student's name and phone number and sends them, with the niId passed in by the
 * caller, to the server's user saveOrUpdate call, then hands the server's reply body back to the
 * caller. startForResult puts niId in the intent, and initEventAndData reads it back and wires the
 * title bar and the confirm button. Clicking confirm runs saveOrUpdate, which builds a signed JSON
 * request. The request runs on an IO thread and its reply is handled on the main thread. A reply
 * with a body key becomes the activity result under studentInfo, and then the screen closes.
 */
package com.sc.lk.education.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;

import com.sc.lk.education.R;
import com.sc.lk.education.model.http.RetrofitManager;
import com.sc.lk.education.model.http.api.Api;
import com.sc.lk.education.model.http.api.ApiService;
import com.sc.lk.education.ui.SimpleActivity;
import com.sc.lk.education.utils.ParamCheckUtils;
import com.sc.lk.education.utils.ScreenUtils;
import com.sc.lk.education.utils.ToastUtils;
import com.sc.lk.education.view.CommomTitleView;
import com.sc.lk.education.view.ShadeButtom;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class InviteStudentActivity extends SimpleActivity implements CommomTitleView.OnClickByTitleAction,View.OnClickListener{
    private static final String TAG = "InviteStudentActivity";
    @BindView(R.id.titleView)
    CommomTitleView titleView;
    @BindView(R.id.nickName)
    EditText nickName;//姓名
    @BindView(R.id.phone)
    EditText phone;//电话
    @BindView(R.id.confirm)
    ShadeButtom  confirm;
    /**
     * Set once from the launching intent. If the caller gave no niId extra, it is null, and
     * org.json's put then leaves the niId key out of the request.
     */
    public String  niId;

    /**
     * The extra key "niId" must match the one read in initEventAndData. Started for a result, so the
     * invited student comes back to the caller's onActivityResult.
     */
    public static void startForResult(Activity activity ,String niId, int requestCode){
        Intent intent = new Intent();
        intent.putExtra("niId",niId);
        intent.setClass(activity,InviteStudentActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override protected int getLayout() {
        return R.layout.activity_invite_student_;
    }

    @Override protected void initEventAndData() {
        niId = getIntent().getStringExtra("niId");

        ScreenUtils.setWindowStatusBarColor(this, Color.parseColor("#FFFFFF"), false);
        titleView.setTitleContent(CommomTitleView.Location.LEFT, R.drawable.back_title, "");
        titleView.setTitleContent(CommomTitleView.Location.MIDDLE, "邀请学生");
        titleView.setOnClickByTitleAction(this);
        confirm.setOnClickListener(this);
    }

    /**
     * The back arrow finishes without calling setResult, so the caller receives RESULT_CANCELED
     * and no studentInfo.
     */
    @Override public void onClickLeft(View view) {
        finish();
    }

    @Override public void onClickRight(View view) {

    }

    @Override public void onClick(View v) {
        if (v.getId() == R.id.confirm){
            // The raw, untrimmed text is passed, so a name made only of spaces gets past the empty
            // check.
            saveOrUpdate(nickName.getText().toString(),phone.getText().toString());
        }
    }

    /**
     * Checks the name first and then the phone, showing a toast and returning at the first empty
     * one. The phone's format is not checked here.
     */
    public void  saveOrUpdate(String names ,String phone ){
      try {
          if (names == null || names.equals("")){
              ToastUtils.getToastUtils().makeText(getApplicationContext(),"请输入学生姓名");
              return;
          }
          if (phone == null || phone.equals("")){
              ToastUtils.getToastUtils().makeText(getApplicationContext(),"请输入学生手机号");
              return;
          }
          JSONObject  jsonObject = new JSONObject();
          jsonObject.put("niId",niId);
          jsonObject.put("nickName",names);
          jsonObject.put("phone",phone);
          jsonObject.put("flag","1");//写死的
          jsonObject.put("userType","2");//写死的

          // The sign is computed over the JSON text before the sign key is added, so it covers the
          // five fields above and not itself. Moving this after the put would change what is
          // signed.
          String sign = ParamCheckUtils.getSign(jsonObject.toString(), "AAS");
          jsonObject.put("sign", sign);
          Log.e("邀请学生",jsonObject.toString());

          String params = jsonObject.toString();
          // subscribeOn(io) runs the network call off the UI thread. observeOn(mainThread) is
          // needed because the observer shows toasts, calls setResult and calls finish.
          Observable<ResponseBody>  observable = RetrofitManager.get().with(ApiService.BASE_URL).create(Api.class).aasSysExecute("user","saveOrUpdate",params)
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread());

          Log.e("邀请学生",ApiService.BASE_URL +"aas/sys/execute?service=ujnInfo&method=queryUserList&params=" + params);

          observable.subscribe(new Observer<ResponseBody>() {
              @Override
              public void onSubscribe(Disposable d) {

              }

              @Override
              public void onNext(ResponseBody responseBody) {
                    try {
                        // Reads the whole response body into one string. A second call on the same
                        // ResponseBody would find it already consumed.
                        String json = responseBody.string();
                        Log.e("邀请学生",json);
                        com.alibaba.fastjson.JSONObject reply = com.alibaba.fastjson.JSONObject.parseObject(json);
                        if (reply != null){
                            // Any reply containing body counts as success: body's value, as a
                            // string, goes back under studentInfo with RESULT_OK. The msg check
                            // below is independent, so a reply with both keys shows the success
                            // toast and then the message.
                            if (reply.containsKey("body")){
                                String student = reply.getString("body");
                                Log.e(TAG,"邀请学生:student="+student);
                                ToastUtils.getToastUtils().makeText(getApplicationContext(),"邀请成功");
                                Intent intent = new Intent();
                                intent.putExtra("studentInfo",student);
                                setResult(RESULT_OK,intent);//返回
                                finish();
                            }
                            if (reply.containsKey("msg")){
                                String msg= reply.getString("msg");
                                ToastUtils.getToastUtils().makeText(getApplicationContext(),msg);
                                Log.e("邀请学生","msg:" + msg);
                            }
                        }
                    }catch (Exception e){
                        // A read or parse failure is only logged; the user gets no toast and the
                        // screen stays open.
                        Log.e("创建修改课程 error",e.toString());
                    }

              }

              @Override
              public void onError(Throwable e) {
                    // Network failures are only logged, with no message to the user.
                    Log.e("创建修改课程 onError",e.toString());
              }

              @Override
              public void onComplete() {
                    Log.e("创建修改课程 onComplete","onComplete");
              }
          });

      }catch (Exception e){
          // Catches JSONException from building the request and any failure while setting up the
          // call; these are only logged.
          Log.e("创建修改课程 异常",e.toString());
      }
    }

}
