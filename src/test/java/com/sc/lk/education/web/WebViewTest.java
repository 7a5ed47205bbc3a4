/*
 * Checks the web page screen: that it loads the URL passed in the intent, that the page's share
 * call opens a share dialog leading to QQ or WeChat, and that the page's file chooser returns the
 * chosen album image or camera photo. Tests start WebViewActivity with url and title extras and
 * reach the page's JavaScript interface and chrome client through Robolectric shadows. The server
 * started by ServerTestBase is fetched directly to check what the real page contains.
 */
package com.sc.lk.education.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.sc.lk.education.R;
import com.sc.lk.education.ServerTestBase;
import com.sc.lk.education.model.http.api.ApiService;
import com.sc.lk.education.ui.activity.WebViewActivity;
import com.sc.lk.education.widget.ShareDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Job 13: web pages, the page's share call to QQ or WeChat, the file chooser. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest extends ServerTestBase {

    private static WebViewActivity open(Intent intent) {
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static Intent intent(String url, String title) {
        return new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("url", url).putExtra("title", title);
    }

    /**
     * Reads a page straight from the test server as UTF-8, independent of the WebView, to check
     * its markup.
     */
    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Registering the package with the shadow package manager is what makes the app's
        // installed-app check for QQ or WeChat pass.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The page's share button, as the page runs it: test.hello(location.href). */
    private static void pageShares(WebViewActivity activity, String link) {
        WebView webView = activity.findViewById(R.id.webView);
        ((WebViewActivity.AndroidtoJs) shadowOf(webView).getJavascriptInterface("test")).hello(link);
        ShadowLooper.idleMainLooper();
    }

    private static void choose(int id) {
        // The latest dialog must be the share dialog; a click on one target must dismiss it.
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void helpPageLoads() throws Exception {
        String url = ApiService.INDEX_URL + "?flag=android";
        WebViewActivity activity = open(intent(url, "帮助中心"));
        WebView webView = activity.findViewById(R.id.webView);
        // The activity must load the intent's url unchanged, flag parameter included.
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        assertTrue(fetch(url).contains("<title>帮助中心</title>"));
    }

    @Test
    public void pageSharesToQQAndWeChat() throws Exception {
        String page = ApiService.SHARE_URL + "cpiId=7";
        assertTrue(fetch(page).contains("test.hello(location.href)"));
        Intent intent = intent(page, "课程详情").putExtra("niIdHeadImgUrl", "group1/none.png")
                .putExtra("shareTitle", "数学课").putExtra("shareDesc", "周三晚上七点");
        WebViewActivity activity = open(intent);

        // QQ: not installed, then installed.
        pageShares(activity, page);
        choose(R.id.shareQQ);
        // With no QQ package registered, choosing QQ only shows a download prompt toast.
        assertEquals("请下载QQ应用", ShadowToast.getTextOfLatestToast());
        install("com.tencent.mobileqq");
        pageShares(activity, page);
        choose(R.id.shareQQ);
        // The most recent entry in Tencent.shared must carry the title, summary and page link
        // taken from the intent extras.
        Bundle qq = Tencent.shared.get(Tencent.shared.size() - 1);
        assertEquals("数学课", qq.getString("title"));
        assertEquals("周三晚上七点", qq.getString("summary"));
        assertEquals(page, qq.getString("targetUrl"));

        // WeChat: not installed, then installed; the logo is missing on the file server.
        pageShares(activity, page);
        choose(R.id.shareWx);
        assertEquals("请下载微信应用", ShadowToast.getTextOfLatestToast());
        install("com.tencent.mm");
        pageShares(activity, page);
        choose(R.id.shareWx);
        // The most recent request in WXAPIFactory.sent must target a chat session and carry the
        // same title, description and page link even though the logo path points at no file.
        SendMessageToWX.Req wx = (SendMessageToWX.Req) WXAPIFactory.sent.get(WXAPIFactory.sent.size() - 1);
        assertEquals(SendMessageToWX.Req.WXSceneSession, wx.scene);
        assertEquals("数学课", wx.message.title);
        assertEquals("周三晚上七点", wx.message.description);
        assertEquals(page, ((WXWebpageObject) wx.message.mediaObject).webpageUrl);
    }

    @Test
    public void fileChooserAnswersThePage() {
        WebViewActivity activity = open(intent(ApiService.AUTHENTICATE_URL + "niId=1", "机构认证"));
        WebView webView = activity.findViewById(R.id.webView);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        List<Uri[]> answers = new ArrayList<>();
        // Each answer the activity gives the page is appended, so the index of each entry matches
        // the order of the chooser calls.
        ValueCallback<Uri[]> page = answers::add;

        // Album.
        chrome.onShowFileChooser(webView, page, null);
        // Item 1 of the chooser list starts an ACTION_GET_CONTENT album pick, and the picked URI
        // is handed back as a one-element array.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent album = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/5");
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, answers.get(0));

        // Camera: the photo goes where the app asked.
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        // Without a resolve entry for ACTION_IMAGE_CAPTURE no camera activity would match the
        // capture intent.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(capture, camera);
        chrome.onShowFileChooser(webView, page, null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent shot = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri out = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera result carries no data, so the answer must be the EXTRA_OUTPUT URI the app
        // put on the capture intent.
        shadowOf(activity).receiveResult(shot, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{out}, answers.get(1));

        // Cancelled chooser, and a cancelled album: the page hears nothing chosen.
        chrome.onShowFileChooser(webView, page, null);
        // Cancelling the list dialog must still answer the page, with null.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertNull(answers.get(2));
        chrome.onShowFileChooser(webView, page, null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent again = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(again, Activity.RESULT_CANCELED, null);
        assertNull(answers.get(3));
        // Four answers for four chooser calls: each call is answered exactly once, whether a file
        // was chosen or not.
        assertEquals(4, answers.size());
    }
}
