/*
 * Runs the settings page: it shows the locally stored avatar and nickname, the disk cache size and
 * the organization status, and reacts to taps on its rows. The profile and cache size are read
 * again on every update, from onResume or pull-to-refresh, while queryDetail asks the server for
 * niStatus until that becomes 1. niStatus also controls the organization row: a tap fetches a
 * content string through getContentByAes, appends it to two page URLs and shows dialog type 8 or 9
 * with this fragment as listener, and identify8 and identify9 open those pages. Clearing the cache
 * asks for confirmation, clears on a worker thread in run, and resets the label through the
 * Handler on the thread that created it.
 */
package com.sc.lk.education.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.JsonElement;
import com.sc.base.ppt.PptUtils;
import com.sc.base.utils.CacheManager;
import com.sc.base.utils.GlideUtils;
import com.sc.lk.education.App;
import com.sc.lk.education.R;
import com.sc.lk.education.db.user.utils.UserInfoManager;
import com.sc.lk.education.inface.OnExitAppCallBack;
import com.sc.lk.education.model.http.RetrofitManager;
import com.sc.lk.education.model.http.api.Api;
import com.sc.lk.education.model.http.api.ApiService;
import com.sc.lk.education.model.http.response.ResponseUserInfo;
import com.sc.lk.education.presenter.im.UserContract;
import com.sc.lk.education.presenter.main.UserPresenter;
import com.sc.lk.education.ui.BaseFragment;
import com.sc.lk.education.ui.activity.AboutActivity;
import com.sc.lk.education.ui.activity.UserInfoActivity;
import com.sc.lk.education.ui.activity.WebViewActivity;
import com.sc.lk.education.utils.ParamCheckUtils;
import com.sc.lk.education.utils.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置主界面
 */

public class UserFragment extends BaseFragment<UserPresenter> implements UserContract.View, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnExitAppCallBack, BuyServiceDialogListener, Handler.Callback, Runnable {

    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.userImg)
    ImageView userImg;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.tv_name)
    TextView tv_name;
    /**
     * Its text also serves as state: clearCache does nothing while it reads NOT_CACHE.
     */
    private TextView cacheSizeTextView;

    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout refreshLayout;
    /**
     * Content text of the organization row: it shows 认证成功 when niStatus is 1 and is blank
     * otherwise.
     */
    private TextView role;

    /**
     * Stays 0 until queryDetail reads it. At 1, the organization row ignores taps and update stops
     * calling queryDetail. A value of 2 or 4 selects dialog type 8, and any other value selects
     * type 9.
     */
    private int niStatus = 0;

    /**
     * Both stay empty until a getContentByAes reply with a content field arrives, and that reply
     * is what shows the dialog leading to identify8 or identify9.
     */
    private String authenticateUrl = "";
    private String informationUrl = "";
    private static final String TAG = "UserFragment";

    private Handler handler;
    /**
     * Shown for a zero cache size, compared as text in clearCache and set again by handleMessage,
     * so all three must use this same string.
     */
    private static final String NOT_CACHE = "0MB";
    private static final int MESSAGE_CLEAN_END = 1;


    /**
     * Each call returns that row's content text view; only the organization row and the cache row
     * keep it.
     */
    private void initView(View view) {
        refreshLayout.setOnRefreshListener(this);

        userImg.setOnClickListener(this);
        view.findViewById(R.id.modify_user_info).setOnClickListener(this);

        role = (TextView) initItemView(view, R.id.myWeb, "我的机构");
        initItemView(view, R.id.aboutUs, "关于天赐云课堂");
        cacheSizeTextView = (TextView) initItemView(view, R.id.cacheSizeContainer, "清除缓存");
        initItemView(view, R.id.login_out, "退出登录");
    }


    /**
     * Every row uses the same item layout. The row gets the click listener and its label, the
     * cache row hides its arrow, and the logout row hides its bottom line with INVISIBLE, which
     * keeps the line's space.
     */
    private View initItemView(View fragmentRoot, int rootId, String desText) {
        View root = fragmentRoot.findViewById(rootId);
        root.setOnClickListener(this);
        TextView des = root.findViewById(R.id.desTextView);
        des.setText(desText);
        if (rootId == R.id.cacheSizeContainer) {// 清除缓存
            root.findViewById(R.id.rightIcon).setVisibility(View.GONE);
        }
        if (rootId == R.id.login_out) {// 退出登录
            root.findViewById(R.id.bottomLine).setVisibility(View.INVISIBLE);
        }
        return root.findViewById(R.id.contentTextView);
    }

    @Override
    public void showContent(JsonElement jsonElement, int tag) {
        stateMain();
    }

    @Override
    protected void initEventAndData() {
        // getView is non-null only once the view exists. initView must run before the loaders
        // below, because they write into the views it looks up.
        View view = getView();
        initView(view);
        initializeUserData();
        queryDetail();
        initCacheSpace();
        // The handler is bound to the thread running this method. run() clears on a worker thread
        // and hands the clean-end message back to it.
        handler = new Handler(this);
    }

    @SuppressLint("SetTextI18n")
    private void initCacheSpace() {
        long size = CacheManager.getDiskCacheSize();
        // A zero size shows exactly NOT_CACHE, which is what later makes clearCache do nothing.
        if (size == 0) {
            cacheSizeTextView.setText(NOT_CACHE);
        } else {
            String sizeString = PptUtils.formatFileSize(size);
            cacheSizeTextView.setText(sizeString);
        }
    }


    /**
     * Reads the stored profile; with no stored user, nothing on screen changes.
     */
    public void initializeUserData() {
        ResponseUserInfo responseUserInfo = UserInfoManager.getInstance().queryUserInfo();
        if (responseUserInfo != null) {// 用户角色
            String role = responseUserInfo.getRole();
            Log.d(TAG, "role:" + role);

            String fdfs_server = UserInfoManager.getInstance().queryFdfs_server();

            String url = "http://" + fdfs_server + "/" + responseUserInfo.getHeadimg();
            Log.d(TAG, "initializeUserData url:" + url);
            GlideUtils.loadCirclePic(getContext(), url, R.drawable.head_circle, userImg);
            tv_name.setText(TextUtils.isEmpty(responseUserInfo.getNickName()) ? "" : responseUserInfo.getNickName());

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_info;
    }

    @Override
    protected void initInject() {
        getFragmentComponent().inject(this);
    }

    /**
     * Each handled case returns. The two confirmation dialogs get a listener for the sure button
     * and none for cancel.
     */
    @SuppressLint({"SetTextI18n", "NonConstantResourceId"})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.modify_user_info:
                UserInfoActivity.startForResult(getActivity());
                return;
            case R.id.aboutUs:
                // 关于我们
                AboutActivity.start(getActivity());
                return;
            case R.id.cacheSizeContainer:// 清除缓存

                SureCancelDialogFragment dialog = new SureCancelDialogFragment();
                dialog.setMessageText("是否清除缓存?");
                // This listener runs only for the sure button, so no clearing starts until the
                // user confirms.
                dialog.setSureButton("确定", new SureCancelDialogFragment.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogFragment dialogFragment, TextView textView) {
                        clearCache();
                    }
                });
                dialog.setCancelButton("取消", null);
                // showNow commits the dialog transaction synchronously on the child fragment
                // manager.
                dialog.showNow(getChildFragmentManager(), "clearCache");
                return;
            case R.id.login_out: // 退出登录
                SureCancelDialogFragment dialogFragment = new SureCancelDialogFragment();
                dialogFragment.setMessageText("是否退出登录？");
                dialogFragment.setSureButton("确定", new SureCancelDialogFragment.OnButtonClickListener() {
                    @Override
                    public void onClick(DialogFragment dialogFragment, TextView textView) {
                        exitAppCallBack();
                    }
                });
                dialogFragment.setCancelButton("取消", null);
                dialogFragment.showNow(getChildFragmentManager(), "LoginOut");
                return;
            // At niStatus 1 the tap is ignored. Otherwise the org id is sent as "orgId=<id>" with
            // type 1 to fetch the page parameter.
            case R.id.myWeb:
                // 判断权限
                if (niStatus == 1) {
                    // 不处理点击事件
                } else {
                    String queryNiId = UserInfoManager.getInstance().queryNiId();
                    String url = "orgId=" + queryNiId;
                    getContentByAes(url, 1);
                }
                return;
            default:
                break;
        }
    }

    /**
     * Decides from the displayed text rather than by measuring the cache. Each call starts its own
     * Thread, which runs this fragment's run.
     */
    public void clearCache() {
        if (!cacheSizeTextView.getText().toString().equals(NOT_CACHE)) {
            new Thread(this).start();
        }
    }

    public void queryDetail() {
        try {
            // The request body is {"niId": <stored org id>}, sent as organization/queryDetail. The
            // call runs on the IO scheduler and delivers on the main thread, so onNext can change
            // views.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("niId", UserInfoManager.getInstance().queryNiId());
            String params = jsonObject.toString();
            Log.d(TAG, "根据网校ID查询设置详情" + params);
            Observable<ResponseBody> observable = RetrofitManager.get().with(ApiService.BASE_URL).create(Api.class).aasSysExecute("organization", "queryDetail", params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            observable.subscribe(new Observer<ResponseBody>() {

                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(ResponseBody response) {
                    try {
                        String json = response.string();
                        Log.d(TAG, "根据网校ID查询设置详情" + json);
                        com.alibaba.fastjson.JSONObject jo = com.alibaba.fastjson.JSONObject.parseObject(json);
                        if (jo != null) {
                            // A reply with an errcode key is treated as an error and its msg is
                            // shown in a toast. Otherwise niStatus is read from body, and a body
                            // without that key leaves niStatus unchanged.
                            if (jo.containsKey("errcode")) {
                                String msg = jo.getString("msg");
                                ToastUtils.getToastUtils().makeText(App.getInstance(), msg);
                            } else {
                                com.alibaba.fastjson.JSONObject body = jo.getJSONObject("body");
                                if (body.containsKey("niStatus")) {
                                    niStatus = body.getInteger("niStatus");
                                    Log.d("根据网校ID查询设置详情", "niStatus:重要" + niStatus);
                                    // At 1 the row also loses its arrow, which matches onClick
                                    // ignoring taps on it.
                                    if (niStatus == 1) {
                                        role.setText("认证成功");
                                        View rightIcon = getView().findViewById(R.id.myWeb).findViewById(R.id.rightIcon);
                                        rightIcon.setVisibility(View.GONE);

                                    } else {
                                        role.setText("");

                                    }
                                }
                                Log.d("根据网校ID查询设置详情", "niStatus:" + niStatus);

                            }
                        }
                    } catch (Exception e) {
                        // Any parse failure, including a missing body, is only logged.
                        Log.d(TAG, "根据网校ID查询设置详情,err:" + e.toString());
                    }

                }

                @Override
                public void onError(Throwable e) {
                    Log.d(TAG, e.toString());
                }

                @Override
                public void onComplete() {
                    Log.d(TAG, "onComplete");
                }
            });
        } catch (Exception e) {
            Log.d("根据网校ID查询设置详情", "err:" + e.toString());
        }
    }

    @Override
    public void onRefresh() {
        // The spinner stops right away; the refresh below does not wait for queryDetail.
        refreshLayout.setRefreshing(false);
        update();
    }

    public void update() {
        initializeUserData();
        initCacheSpace();
        // Once niStatus reaches 1, this fragment never queries it again.
        if (niStatus == 1) {
        } else {
            queryDetail();
        }
    }

    @Override
    public void onResume() {
        // Runs update before super.onResume, so the screen is refreshed each time the fragment
        // resumes.
        update();
        super.onResume();
    }


    /**
     * 退出登录回调函数
     */

    @Override
    public void exitAppCallBack() {
        // Auto-login is cleared first. getActivity still returns the activity right after
        // finish(), because finish only schedules the close.
        setAutoLogin();
        getActivity().finish();
        UserInfoManager.getInstance().exitLoginWorkAndStartLoginActivity(getActivity());
    }

    /**
     * 使 自动登录 为false
     */
    public void setAutoLogin() {
        SharedPreferences mySharedPreferences = getActivity().getSharedPreferences("accountPwd", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putBoolean("autoLogin", false);
        // commit writes synchronously, so the flag is stored before the login screen starts.
        editor.commit();
    }

    public void getContentByAes(String url, int type) {
        try {
            JSONObject jsonObject = new JSONObject();
            // The request's type field is always the string "1"; the type argument only chooses
            // the handling in onNext.
            jsonObject.put("type", "1");
            jsonObject.put("content", url);
            Log.d("AES加密解密", jsonObject.toString());

            // The sign is computed over the JSON before it has a sign field and is then added, so
            // these puts must stay in this order.
            String sign = ParamCheckUtils.getSign(jsonObject.toString(), "AAS");
            jsonObject.put("sign", sign);
            String params = jsonObject.toString();
            Observable<ResponseBody> observable = RetrofitManager.get().with(ApiService.BASE_URL).create(Api.class).aasSysExecute("system", "getContentByAes", params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            Log.d("RequestApi", ApiService.BASE_URL + "aas/sys/execute?service=system&method=getContentByAes&params=" + params);
            observable.subscribe(new Observer<ResponseBody>() {

                @Override
                public void onSubscribe(Disposable d) {
                    Log.d("RequestApi", "onSubscribe");
                }

                @SuppressLint("LongLogTag")
                @Override
                public void onNext(ResponseBody response) {
                    try {
                        String json = response.string().toString();
                        Log.d("AES加密解密", json);
                        com.alibaba.fastjson.JSONObject jo = com.alibaba.fastjson.JSONObject.parseObject(json);
                        if (jo != null) {
                            // Only a body that is a JSON object with a content key has any effect;
                            // for type 1, its content is appended to both page URLs.
                            Object body = jo.get("body");
                            if (body instanceof String) {
                                String b = jo.getString("body");
                                if (b.equals("成功")) {
                                }
                            }
                            if (body instanceof com.alibaba.fastjson.JSONObject) {
                                Log.d("RequestApi", "body:" + body);
                                com.alibaba.fastjson.JSONObject bodyJs = (com.alibaba.fastjson.JSONObject) body;

                                if (bodyJs.containsKey("content")) {
                                    String password = bodyJs.getString("content");
                                    if (type == 1) {//处理点击【我的机构】的逻辑
                                        authenticateUrl = ApiService.AUTHENTICATE_URL + password;// 认证页面
                                        informationUrl = ApiService.INFORMATION_URL + password;// 我的信息页面
                                        Log.d(TAG, "非管理员用户机构认证页面：authenticateUrl" + authenticateUrl);
                                        Log.d(TAG, "非管理员用户机构认证页面：informationUrl" + informationUrl);

                                        // For example, niStatus 0 shows dialog type 9, while
                                        // niStatus 2 or 4 shows type 8.
                                        if (niStatus == 2 || niStatus == 4) {
                                            Log.d(TAG, "认证失败、认证中直接进网页");
                                            buyServiceDialog(8);
                                        } else {
                                            buyServiceDialog(9);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.d("AES加密解密", "异常：" + e.toString());
                    }
                }

                @SuppressLint("LongLogTag")
                @Override
                public void onError(Throwable e) {
                    Log.d("AES加密解密 onError", e.toString());
                }

                @Override
                public void onComplete() {
                    Log.d("AES加密解密 onComplete", "onComplete");
                }
            });
        } catch (JSONException e) {
            Log.d("AES加密解密", e.toString());
        }

    }

    /**
     * 提示 购买服务
     *
     * @param type {@linkplain SureCancelDialogFragment } 的对话框类型
     */

    private void buyServiceDialog(int type) {
        // Does nothing when the fragment is detached. This fragment is passed as the
        // BuyServiceDialogListener.
        if (getActivity() != null)
            SureCancelDialogFragment.buyServiceDialog(getActivity().getSupportFragmentManager(), type, null, this);
    }

    @Override
    public void buyService() {

    }

    @Override
    public void applyUser(int givenType) {

    }

    /**
     * Opens informationUrl as built by getContentByAes, so it is empty if no reply has arrived
     * yet.
     */
    @Override
    public void identify8() {
        WebViewActivity.start(getActivity(), informationUrl, "机构认证");
    }

    /**
     * Opens authenticateUrl as built by getContentByAes.
     */
    @Override
    public void identify9() {

        WebViewActivity.start(getActivity(), authenticateUrl, "机构认证");
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Runs on the thread that created the handler and sets NOT_CACHE without measuring the
        // cache again. Returning false lets the Handler also call its own handleMessage, which
        // does nothing by default.
        if (msg.what == MESSAGE_CLEAN_END) {// 清理缓存
            cacheSizeTextView.setText(NOT_CACHE);
        }
        return false;
    }

    @Override
    public void run() {
        // Runs on the worker thread that clearCache starts. The label is never changed here, only
        // through the message to the handler.
        CacheManager.clearDiskCache();

        handler.sendEmptyMessage(MESSAGE_CLEAN_END);
    }
}
