/*
 * Hosts a web page in a WebView and gives it native sharing and image picking. The start methods
 * pass the URL, title and optional share data as extras. initEventAndData reads them, downloads
 * the share thumbnail in the background, then configures and loads the WebView and builds the
 * share dialog. Page JavaScript calls hello on the "test" bridge, which replaces url and opens the
 * dialog; the dialog calls shareType back. When the page requests a file, its callback is stored
 * until the camera, album or a cancel answers it, and it is then cleared.
 */
package com.sc.lk.education.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.os.EnvironmentCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import butterknife.BindView;

import com.sc.lk.education.R;
import com.sc.lk.education.db.user.utils.UserInfoManager;
import com.sc.lk.education.inface.ShareListen;
import com.sc.lk.education.qqshare.BaseUIListener;
import com.sc.lk.education.qqshare.ThreadManager;
import com.sc.lk.education.qqshare.Util;
import com.sc.lk.education.ui.SimpleActivity;
import com.sc.lk.education.utils.ScreenUtils;
import com.sc.lk.education.view.CommomTitleView;
import com.sc.lk.education.widget.ShareDialog;
import com.sc.lk.education.wxapi.WxShareUtil;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class WebViewActivity extends SimpleActivity implements CommomTitleView.OnClickByTitleAction, ShareListen {
    private static final String TAG = "WebViewActivity";
    /**
     * Request codes let onActivityResult tell an album result from a camera result; any other code
     * leaves the pending callback unanswered.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 128;
    private static final int FILE_CAMERA_RESULT_CODE = 129;

    /**
     * Built once at class load from the external storage root; the static block below creates the
     * directory.
     */
    private static final String DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "com.skyworthedu.skylive" + File.separator;

    /**
     * Chooses the MediaStore insert path in openCamera and adds relative_path in createImageUri on
     * API 29 and above.
     */
    private final boolean isAndroidQ = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

    static {
        // Runs once when the class is first loaded, before any instance exists; a false result
        // from mkdirs is not checked.
        File file = new File(DIR);
        if (!file.exists()) {
            Log.e("PhotoAndImageActivity", "文件不存在");
            file.mkdirs();
        } else {
            Log.e("PhotoAndImageActivity", "文件存在");
        }
    }

    @BindView(R.id.webView)
    WebView mWebView;
    @BindView(R.id.titleView)
    CommomTitleView titleView;

    /**
     * Pending file-chooser callback from the page; every exit path passes it a value (possibly
     * null) and then sets the field to null.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private ValueCallback<Uri> uploadMessage;
    private ShareDialog shareDialog;
    /**
     * Written by the download thread in getBitmapFromURL and read in shareType; it stays null
     * until a download succeeds.
     */
    private Bitmap bitmap;
    private final BaseUIListener baseUIListener = new BaseUIListener();
    private String niIdHeadImgUrl, shareTitle, shareDesc;
    /**
     * Starts as the launch URL and is replaced by whatever the page passes to hello; shareType
     * shares the current value.
     */
    private String url = "";


    /**
     * Passes only the URL and title. getStringExtra then returns null for the share extras, so the
     * image URL built in initEventAndData ends in the text null and the share title and
     * description stay null.
     */
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.setClass(context, WebViewActivity.class);
        context.startActivity(intent);
    }

    public static void start(Context context, String url, String title, String niIdHeadImgUrl, String shareDesc, String shareTitle) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("niIdHeadImgUrl", niIdHeadImgUrl);
        intent.putExtra("shareDesc", shareDesc);
        intent.putExtra("shareTitle", shareTitle);
        intent.setClass(context, WebViewActivity.class);
        context.startActivity(intent);
    }

    /**
     * A null title only sets empty middle text. One exact title string also forces landscape
     * orientation.
     */
    public void setTitle(String title) {
        Log.e(TAG, "title:" + title);
        titleView.setTitleContent(CommomTitleView.Location.MIDDLE, title);
        if (title != null && title.equals("机构管理后台")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * JavaScript must be on for the bridge and for page scripts, and LOAD_NO_CACHE below makes
     * every load go to the network.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setWebViewUrl(String url) {
        Log.e(TAG, "url:" + url);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.setLongClickable(true);
        mWebView.setDrawingCacheEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setWebChromeClient(new WebChromeClient() {
            // For Android >= 5.0
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                Log.e(TAG, "openFileChooser   >= 5.0");
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }
        });
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The "http" prefix also covers https; any other scheme, such as tel: or a custom
                // scheme, is swallowed by returning true and nothing opens.
                if (!url.startsWith("http")) {
                    Log.e(TAG, "url=" + url + "--非指定url，进行拦截");
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });
        // The bridge object is exposed to page scripts as window.test, so a page calls
        // test.hello(link) to request sharing.
        mWebView.addJavascriptInterface(new AndroidtoJs(), "test");//AndroidtoJS类对象映射到js的test对象
        // 输入地址
        mWebView.loadUrl(url);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_webview_;
    }

    @Override
    protected void initEventAndData() {
        // Runs on the UI thread. shareDialog is built after loading starts, but hello only touches
        // it from a posted runnable, which runs after this method returns.
        ScreenUtils.setWindowStatusBarColor(this, Color.parseColor("#FFFFFF"), false);
        titleView.setTitleContent(CommomTitleView.Location.LEFT, R.drawable.back_title, "");
        titleView.setOnClickByTitleAction(this);
        url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");

        niIdHeadImgUrl = "http://" + UserInfoManager.getInstance().queryFdfs_server() + "/" + getIntent().getStringExtra("niIdHeadImgUrl");
        // The download runs concurrently, so a share made right after opening may still find
        // bitmap null.
        getBitmapFromURL(niIdHeadImgUrl);
        shareTitle = getIntent().getStringExtra("shareTitle");
        shareDesc = getIntent().getStringExtra("shareDesc");
        Log.e(TAG, "niIdHeadImgUrl:" + niIdHeadImgUrl);
        Log.e(TAG, "shareTitle:" + shareTitle);
        Log.e(TAG, "shareDesc:" + shareDesc);

        setTitle(title);
        setWebViewUrl(url);
        shareDialog = new ShareDialog(this, this);


    }

    @Override
    public void onClickLeft(View view) {
        onBackPressed();
    }

    @Override
    public void onClickRight(View view) {
    }

    private void resetWebView() {
        // Loads a blank page first, so clearing history and cache does not leave the old page
        // showing; this is called only when leaving the activity.
        mWebView.loadUrl("about:blank");
        mWebView.clearHistory();
        mWebView.clearCache(true);
    }

    @Override
    public void shareType(int type) {
        // 17 shares through the Tencent SDK and 18 through WxShareUtil; other codes do nothing.
        switch (type) {
            case 17://qq分享
                // If the client app is missing, the user gets a toast and nothing is shared.
                if (!Util.isQQClientAvailable(this)) {
                    Toast.makeText(mContext, "请下载QQ应用", Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.e(TAG, "QQ分享url:" + url);
                // The share request is posted to the main handler so the SDK call runs on the UI
                // thread.
                ThreadManager.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Bundle params = new Bundle();
                        params.putInt("req_type", 1);
                        params.putString("title", shareTitle);
                        params.putString("summary", shareDesc);
                        params.putString("targetUrl", url);
                        params.putString("imageUrl", niIdHeadImgUrl);
                        params.putString("appName", "示例应用");
                        Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
                        tencent.shareToQQ(WebViewActivity.this, params, baseUIListener);


                    }
                });
                break;
            case 18://微信分享
                Log.e(TAG, "微信分享url:" + url);
                if (!WxShareUtil.isWeixinAvilible(this)) {
                    Toast.makeText(mContext, "请下载微信应用", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Scales to 48x60 when the download succeeded; otherwise the page is shared
                // without a thumbnail.
                Bitmap thumbBmp = bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, 48, 60, true);//logo未下载到时不带缩略图
                WxShareUtil.shareWebPage(url, 0, thumbBmp, shareTitle, shareDesc);
                break;
            default:

                break;
        }
    }

    /**
     * Starts a new thread on each call. An IOException is only logged, and bitmap keeps its
     * previous value; decodeStream returns null for non-image data, which then overwrites it.
     */
    public void getBitmapFromURL(final String src) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(src);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    // try-with-resources closes the stream, and finally disconnects even when
                    // decoding throws.
                    try (InputStream input = connection.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(input);
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "getBitmapFromURL error:" + e.toString());
                }
            }
        }).start();
    }

    /**
     * 打开图片选择器， 如果要做处理，在这个方法中写逻辑
     */
    private void openImageChooserActivity() {
        Log.e(TAG, "openImageChooserActivity");
        // The picked item is matched by its label text, so renaming an entry in choices also
        // requires changing onClick.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final ArrayList<String> choices = new ArrayList<>();
        choices.add("拍照");
        choices.add("相册");
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.simple_list_item_layout, choices);
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = choices.get(which);
                if (name.equals("拍照")) {
                    openCamera();
                } else if (name.equals("相册")) {
                    openAlbum();
                }
            }
        });
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The width is applied after show() so it takes effect on the displayed window; it is
        // fixed at 100dp.
        alertDialog.getWindow().setLayout(ScreenUtils.dip2px(this, 100.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Cancel fires on back or an outside tap, not when an item is picked, so a pick leaves the
        // callback for onActivityResult.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.e(TAG, "onCancel  onCancel");
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(null);
                    uploadMessageAboveL = null;
                }
            }
        });
    }

    //相册方法
    private void openAlbum() {
        // GET_CONTENT restricted to openable images. The result comes back under
        // FILE_CHOOSER_RESULT_CODE and is parsed in onActivityResultAboveL.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(i, FILE_CHOOSER_RESULT_CODE);
    }


    /**
     * Set before the camera starts and read in onActivityResult. The camera writes the photo to
     * this URI instead of returning it in the result intent.
     */
    private Uri mCameraUri;

    //拍照方法
    private void openCamera() {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A camera app is required. API 29 and above inserts a MediaStore row; API 24 to 28 wraps
        // a file in a FileProvider content URI because file URIs cannot be passed to other apps
        // there; older versions use the plain file URI.
        if (captureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            Uri photoUri = null;
            if (isAndroidQ) {
                // 适配android 10
                photoUri = createImageUri();
            } else {
                File photoFile = createImageFile();
                if (photoFile != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //通过FileProvider创建一个content类型的Uri
                        photoUri = FileProvider.getUriForFile(this, "com.skyworthedu.skylive.fileprovider", photoFile);
                    } else {
                        photoUri = Uri.fromFile(photoFile);
                    }
                }
            }
            System.out.println("photoUri = " + photoUri);
            mCameraUri = photoUri;
            if (photoUri != null) {
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                captureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                startActivityForResult(captureIntent, FILE_CAMERA_RESULT_CODE);
                return;
            }
        }
        // Reached when there is no camera app or no URI could be made, so the page gets null
        // instead of waiting.
        resetMessage();//相机未打开，告知网页未选文件
    }

    /**
     * 建立一个文件存储图片，返回这个文件的地址
     */
    private File createImageFile() {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = timeStamp + ".jpg";
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "abc");
        if (!dir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            dir.mkdirs();
        }

        File tempFile = new File(dir, imageFileName);

        String state = EnvironmentCompat.getStorageState(tempFile);
        // Returns null when external storage is not mounted; openCamera then skips the camera and
        // answers null.
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return null;
        }
        return tempFile;
    }

    /**
     * Inserts a pending MediaStore image row named after the current milliseconds. insert may
     * return null, which openCamera treats as failure.
     */
    private Uri createImageUri() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_display_name", "" + System.currentTimeMillis());
        if (isAndroidQ) {
            contentValues.put("relative_path", "Pictures/preventpro");
        }
        contentValues.put("mime_type", "image/JPEG");
        return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
    }

    /**
     * Answers whichever callback is pending with null, which tells the page that no file was
     * chosen.
     */
    private void resetMessage() {
        if (uploadMessageAboveL != null) {
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL = null;
        }
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult RESULT_OK=" + RESULT_OK);
        // Results that arrive with no pending callback are ignored.
        if (null == uploadMessage && null == uploadMessageAboveL) {
            return;
        }
        // A cancelled camera or picker reports a non-OK result, and the page then receives null.
        if (resultCode != RESULT_OK) {
            resetMessage();
        } else {
            if (requestCode == FILE_CAMERA_RESULT_CODE) {  //拍照
                if (uploadMessageAboveL != null) {
                    // Delivers mCameraUri rather than data because EXTRA_OUTPUT made the camera
                    // write to that URI.
                    uploadMessageAboveL.onReceiveValue(new Uri[]{mCameraUri});
                    uploadMessageAboveL = null;
                } else {
                    uploadMessage.onReceiveValue(mCameraUri);
                    uploadMessage = null;
                }
            } else if (requestCode == FILE_CHOOSER_RESULT_CODE) { //相册
                Log.e(TAG, "onActivityResult data2=" + data.toString());
                if (uploadMessageAboveL != null) {
                    onActivityResultAboveL(data);
                } else {
                    uploadMessage.onReceiveValue(data.getData());
                    uploadMessage = null;
                }
            }
        }

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(Intent intent) {
        Uri[] results = null;
        if (intent != null) {
            String dataString = intent.getDataString();
            ClipData clipData = intent.getClipData();
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }
            if (dataString != null)
                results = new Uri[]{Uri.parse(dataString)};
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    public class AndroidtoJs {
        @JavascriptInterface
        public void hello(final String msg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    url = msg;
                    Log.e(TAG, "H5传过来的参数：" + msg);
                    shareDialog.show();
                }
            });
            // Can be logged before the posted runnable runs, because runOnUiThread only queues the
            // work when called from another thread.
            Log.e(TAG, "JS调用了Android的hello方法");
        }

    }

    /**
     * 监听返回键
     */
    @Override
    public void onBackPressed() {
        // Steps back through page history first; only with no history left is the WebView cleared
        // and the activity closed.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            mWebView.removeAllViews();
        } else {
            resetWebView();
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the hardware back key itself while history exists; otherwise the default path
        // ends in onBackPressed, which clears the WebView.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            mWebView.removeAllViews();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
