/*
 * Shows the signed-in user's profile (avatar, nickname, masked password, phone) from the locally
 * stored user info, and lets the user change the nickname, password or avatar. Row taps open
 * either the avatar dialog or ModifyUserActivity, and their results come back through
 * onActivityResult, sorted by request codes 1 to 4 and 7. An avatar change runs through camera or
 * album, then ClipImageActivity, then CuttingActivity, then a multipart upload whose returned
 * filename is sent to the presenter. showContent merges the presenter's reply into the stored user
 * info. finish also closes a camera activity that is still open.
 */
package com.sc.lk.education.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;
import com.sc.lk.education.R;
import com.sc.lk.education.db.user.utils.UserInfoManager;
import com.sc.lk.education.model.bean.AlbumBean;
import com.sc.lk.education.model.http.api.ApiService;
import com.sc.lk.education.model.http.request.RequestAboutUser;
import com.sc.lk.education.model.http.response.ResponseUpload;
import com.sc.lk.education.model.http.response.ResponseUserInfo;
import com.sc.lk.education.model.utils.GsonParseUtils;
import com.sc.lk.education.presenter.im.ModifyContract;
import com.sc.lk.education.presenter.main.ModifyPresenter;
import com.sc.lk.education.ui.RootActivity;
import com.sc.lk.education.utils.Constants;
import com.sc.lk.education.utils.FileUtils;
import com.sc.lk.education.utils.ToastUtils;
import com.sc.lk.education.view.CommomTitleView;
import com.sc.lk.education.view.RoundImageView;
import com.sc.lk.education.widget.PostHeadDialog;
import com.sc.lk.upload.ChunkingConverterFactory;
import com.sc.lk.upload.ProgressListener;
import com.sc.lk.upload.UploadFileApi;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UserInfoActivity extends RootActivity<ModifyPresenter> implements ModifyContract.View, CommomTitleView.OnClickByTitleAction, View.OnClickListener {
    private static final String TAG = "UserInfoActivity";
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.titleView)
    CommomTitleView titleView;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.show_phone)
    View showPhone;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.re_name)
    View reName;
    @SuppressLint("NonConstantResourceId")
    @BindView(R.id.re_pwd)
    View rePwd;
    private RoundImageView userImg;
    private TextView tv_name;
    private TextView tv_pwd;
    private TextView tv_phone;
    /**
     * Headings passed to ModifyUserActivity: index 0 for the nickname row, index 1 for the
     * password row.
     */
    private final String[] titles = {"昵称","密码"};
    /**
     * Filename returned by the upload server; it is used both for the avatar URL and as the
     * headimg sent to the presenter.
     */
    private String imageResult = "";//上传头像结果
    private PostHeadDialog postHeadDialog;
    /**
     * Set just before the camera is launched with request code 1. Cleared on every activity
     * result. finish reads it to decide whether to close the camera.
     */
    private boolean isCameraActivityOpen;
    private String ImgPath;
    /**
     * Uses request code 7, the same value that onActivityResult here treats as a returned profile
     * edit. The caller always gets RESULT_OK, because finish sets it.
     */
    public static void startForResult(Activity context){
        Intent intentUserInfo = new Intent();
        intentUserInfo.setClass(context, UserInfoActivity.class);
        context.startActivityForResult(intentUserInfo,7);
    }
    @Override
    protected void initEventAndData() {
        super.initEventAndData();
        initializeTitle();
        userImg = (RoundImageView) initItemView(R.id.re_uploadImg,"头像");
        tv_name = (TextView) initItemView(R.id.re_name,"昵称");
        tv_pwd = (TextView) initItemView(R.id.re_pwd,"密码");
        tv_phone = (TextView) initItemView(R.id.show_phone,"手机");
        initData();
    }

    /**
     * Every profile row shares a layout with a desTextView label, and each row gets this activity
     * as its click listener. The phone row hides its arrow, and on phones it also hides its bottom
     * line. The returned view is userImg for the avatar row and contentTextView for the others,
     * which is why callers cast the result.
     */
    private View initItemView(int rootId,String desText){
        View root = findViewById(rootId);
        root.setOnClickListener(this);
        TextView des = root.findViewById(R.id.desTextView);
        des.setText(desText);
        if(rootId == R.id.show_phone){
            root.findViewById(R.id.rightIcon).setVisibility(View.GONE);
            if(!Constants.isPad){
                root.findViewById(R.id.bottomLine).setVisibility(View.INVISIBLE);
            }
        }
        return root.findViewById(rootId == R.id.re_uploadImg ? R.id.userImg : R.id.contentTextView);
    }
    /**
     * When no user info is stored, the rows keep their layout defaults, but the avatar dialog is
     * still created. This matters because onClick relies on that dialog.
     */
    private void initData(){
        ResponseUserInfo responseUserInfo = UserInfoManager.getInstance().queryUserInfo();
        if(responseUserInfo != null){
            String headUrl;
            if(TextUtils.isEmpty(responseUserInfo.getHeadimg())){
                headUrl = "";
            }else{
                headUrl = "http://"+ UserInfoManager.getInstance().queryFdfs_server()+ "/" + responseUserInfo.getHeadimg();
            }
            Glide.with(this).load(headUrl).fitCenter().placeholder(R.drawable.head_normal).into(userImg);
            tv_name.setText(TextUtils.isEmpty(responseUserInfo.getNickName())?"":responseUserInfo.getNickName());
            tv_phone.setText(TextUtils.isEmpty(responseUserInfo.getPhone())?"":responseUserInfo.getPhone());
            String password ="";
            String storedPwd = UserInfoManager.getInstance().queryPwd();
            // The password is masked with one asterisk per stored character, so a 6-character
            // password shows "******". A null or empty password leaves the field blank.
            if(storedPwd!=null && storedPwd.length()>0){
                int length = storedPwd.length();
                for(int i=0;i<length;i++){
                    password =password +"*";
                }
            }
            tv_pwd.setText(password);
            // For role "3", the phone row is hidden and the nickname and password rows are
            // disabled with their arrows removed. The avatar row stays clickable.
            if(responseUserInfo.getRole()!=null && responseUserInfo.getRole().equals("3")){
                showPhone.setVisibility(View.GONE);
                rePwd.setEnabled(false);
                reName.setEnabled(false);
                rePwd.findViewById(R.id.rightIcon).setVisibility(View.GONE);
                reName.findViewById(R.id.rightIcon).setVisibility(View.GONE);
            }
        }
        postHeadDialog = new PostHeadDialog(this);
    }
    private void initializeTitle() {
        titleView.setTitleContent(CommomTitleView.Location.LEFT, R.drawable.back_title,"");
        titleView.setTitleContent(CommomTitleView.Location.MIDDLE,"个人资料");
        titleView.setOnClickByTitleAction(this);
    }
    @Override
    protected int getLayout() {
        return Constants.isPad ?R.layout.activity_user_info_hd_ : R.layout.activity_user_info_;
    }
    @Override
    protected void initInject() {
        getActivityComponent().inject(this);
    }
    @Override
    public void onClickLeft(View view) {
        finish();
    }
    @Override
    public void onRefresh() {
    }
    @Override
    public void onClickRight(View view) {
    }
    /**
     * Receives the presenter's reply after a modification. Only the nickname and the two
     * head-image fields are copied onto the stored record, so every other stored field is kept. A
     * null reply only restores the main state.
     */
    @Override
    public void showContent(JsonElement jsonElement) {
        stateMain();

        if(jsonElement!=null){
            Log.e(TAG,"修改昵称或头像");
            ResponseUserInfo responseUserInfo = GsonParseUtils.parseJSON(jsonElement.toString(),ResponseUserInfo.class);
            ResponseUserInfo old = UserInfoManager.getInstance().queryUserInfo();
            old.setNickName(responseUserInfo.getNickName());
            old.setHeadimg(responseUserInfo.getHeadimg());
            old.setHeadImg(responseUserInfo.getHeadImg());
            UserInfoManager.getInstance().saveUserInfo(old);
            Log.e(TAG,"修改昵称或头像,"+old.getHeadimg());
            ToastUtils.getToastUtils().makeText(mContext, "修改成功");
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // The third argument to ModifyUserActivity (0 for nickname, 1 for password) matches the
        // key3 cases handled in onActivityResult. The password row starts with an empty value
        // instead of the current one.
        switch(v.getId()){
            case R.id.re_uploadImg:
                postHeadDialog.show();
                break;
            case R.id.re_name:
                ModifyUserActivity.startForResult(this,titles[0],tv_name.getText().toString(),0);
                break;
            case R.id.re_pwd:
                ModifyUserActivity.startForResult(this,titles[1],"",1);
                break;
        }
    }
    /**
     * Builds a fresh Retrofit client for BASE_URL/fms/ on each call. The chunking factory is added
     * before Gson, so Retrofit offers it the request body first, and that is how progress is
     * reported. synchronized only covers building the call, because the upload itself runs
     * asynchronously.
     */
    private synchronized  void upload(String path) {
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(ApiService.BASE_URL+File.separator+"fms"+File.separator);
        OkHttpClient okHttpClient = new OkHttpClient();
        builder.client(okHttpClient);
        File file = new File(path);
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        ChunkingConverterFactory factory = new ChunkingConverterFactory(requestBody);
        factory.setProgressListener(new ProgressListener() {
            @Override
            public void onProgress(long progress, long total, boolean done) {
                // The percentage uses integer math: 512 of 2048 bytes gives 25.
                Log.e(TAG,"uploadProgress onProgress: 这是上传的 " + progress + ",total ---->" + total + ",进度：" + ((progress * 100) / total));
            }
        });
        UploadFileApi api = builder
                .addConverterFactory(factory)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(UploadFileApi.class);
        Map<String, RequestBody> params = new HashMap<>();

        // The map key closes the part name's quote and appends a filename. For "a.jpg" the part
        // header reads name="file[]"; filename="a.jpg", so the server receives it as a file
        // upload.
        params.put("file[]\"; filename=\"" + file.getName(), requestBody);

        Log.e(TAG,"file.getName():+"+file.getName());
        Call<ResponseUpload> uploadCall = api.upload(file.getName(),params);
        //开始上传拉
        uploadCall.enqueue(new Callback<ResponseUpload>() {
            @Override
            public void onResponse(Call<ResponseUpload> call, Response<ResponseUpload> response) {
                try {
                    Log.e(TAG,"uploadProgress onResponse: body");
                    Log.e(TAG,"uploadProgress onResponse: body"+response.body().toString());
                    // A response without a body (for example an error status) throws here. The
                    // outer catch then shows "上传失败" and deletes the file.
                    imageResult = response.body().getFilename();
                    // Failures while loading the new avatar or calling the presenter are only
                    // logged. No toast is shown, and the file is still deleted below.
                    try {
                        Glide.with(UserInfoActivity.this).load("http://" + UserInfoManager.getInstance().queryFdfs_server()+"/"+imageResult)
                                .centerCrop().placeholder(R.drawable.head_normal).into(userImg);
                        RequestAboutUser requestAboutUserHead = new RequestAboutUser();
                        requestAboutUserHead.setHeadimg(imageResult);
                        // The avatar change uses flag 0; the nickname change uses 3 and the
                        // password change uses 1.
                        mPresenter.modifyUserData(requestAboutUserHead,0);
                    } catch (Exception e) {
                        Log.e(TAG,"1修改头像报错："+e.toString());
                        e.printStackTrace();
                    }
                    // Removes the uploaded cropped image from disk once the server has answered.
                    file.delete();
                } catch (Exception e) {
                    Log.e(TAG,"uploadProgress 报错"+e.toString());
                    ToastUtils.getToastUtils().makeText(getApplicationContext(), "上传失败");
                    file.delete();
                }


            }

            @Override
            public void onFailure(Call<ResponseUpload> call, Throwable t) {
                Log.e(TAG,"uploadProgress onFailure: " + t.toString());
                Log.e(TAG,"uploadProgress onFailure: call" + call.toString());
            }


        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        isCameraActivityOpen = false;
        Uri imageUri;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 7: //界面返回结果
                    if(data!=null && data.getExtras() != null){
                        // A missing or empty key1 means the user left the edit screen without a
                        // value, so nothing is sent. Otherwise key3 selects which field changed.
                        if(data.getExtras().get("key1")==null|| TextUtils.isEmpty(((String) data.getExtras().get("key1")))){//""退出
                            break;
                        }
                        switch ((int)data.getExtras().get("key3")){
                            case 0:
                                String name = (String) data.getExtras().get("key1");
                                // The new nickname is displayed before the server confirms it. The
                                // trimmed text is what gets sent.
                                tv_name.setText(name);
                                RequestAboutUser requestAboutUserName = new RequestAboutUser();
                                requestAboutUserName.setNickName(tv_name.getText().toString().trim());
                                mPresenter.modifyUserData(requestAboutUserName,3);
                                break;
                            case 1:
                                String pwd = (String) data.getExtras().get("key1");
                                RequestAboutUser requestAboutUserPwd = new RequestAboutUser();
                                requestAboutUserPwd.setUserPwd(pwd);
                                mPresenter.modifyUserData(requestAboutUserPwd,1);
                                break;
                            default:
                                break;
                        }                    }
                break;

                case 1:
                    // The camera wrote its photo into PostHeadDialog.tempFile, because that file's
                    // URI was given as EXTRA_OUTPUT. That same file is handed to the clip screen.
                    Uri uri = PostHeadDialog.getImageUri(PostHeadDialog.tempFile);
                    String path = uri.getPath();
                    Log.e(TAG,"拍照path:"+path);
                    ImgPath = PostHeadDialog.tempFile.getAbsolutePath();
                    ClipImageActivity.goToClipActivity(this,Uri.fromFile(PostHeadDialog.tempFile));
                    break;
                case 2: // 打开相册后返回
                    // The album screen returns an AlbumBean. If the chosen file no longer exists,
                    // the avatar flow stops silently.
                    if (data != null && data.getExtras() != null) {//通过AlbumActivity选取
                        AlbumBean albumBean = (AlbumBean) data.getExtras().get(
                                "key_bean");
                        if(new File(albumBean.getAlbum_path()).exists()){
                            Uri albumUri = PostHeadDialog.getImageUri(new File(albumBean.getAlbum_path()));
                            Log.e(TAG,"相册选择path:"+albumUri);
                            ImgPath = albumBean.getAlbum_path();
                            ClipImageActivity.goToClipActivity(this,Uri.fromFile(new File(albumBean.getAlbum_path())));
                        }
                    }
                    break;
                //用于裁剪保存返回的数据
                case 3:
                    // The clip result is read back from tempFile, not from the returned intent.
                    // The decoded bitmap is passed to CuttingActivity through its static field
                    // before that screen starts. If reading or decoding fails, the flow ends here.
                    if (data != null) {
                        Bitmap bm = null;
                        try (InputStream input = getContentResolver().openInputStream(PostHeadDialog.getImageUri(PostHeadDialog.tempFile))) {
                            bm = BitmapFactory.decodeStream(input);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (bm != null) {//从裁剪界面过来的
                            CuttingActivity.bm = bm;
                            CuttingActivity.startForResult(this);
                        }
                    }
                    break;
                case 4://裁剪上传
                    // The crop screen returns the finished image's URI. It is resolved to a file
                    // path, and that path is uploaded.
                    imageUri = data.getData();//已经裁剪好了
                    if (imageUri == null) {
                        return;
                    }
                    String realFilePath = FileUtils.getRealFilePathFromUri(this.getApplicationContext(), imageUri);
                    Log.e(TAG,"path:"+realFilePath);
                    upload(realFilePath);
                    break;
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1: //请求拍照获取到的权限
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Writing to tempFile is what lets onActivityResult case 1 find the photo
                    // afterwards.
                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, PostHeadDialog.getImageUri(PostHeadDialog.tempFile));
                    isCameraActivityOpen = true;
                    startActivityForResult(openCameraIntent, 1);
                } else {
                    Toast.makeText(this, "申请相机权限失败。", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2: //请求打开相册获取到的权限
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(this, AlbumActivity.class);
                    startActivityForResult(intent, 2);
                } else {
                    Toast.makeText(this, "申请文件权限失败。", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        if (isCameraActivityOpen || PostHeadDialog.isCameraActivityOpen) {
            Log.d(TAG,"相机打开了，收到单点登录消息，需要关闭相机");
            finishActivity(1);
        }
        super.finish();
    }
}
