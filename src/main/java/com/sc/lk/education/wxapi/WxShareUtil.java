/*
 * Sends a web-page link card to WeChat through the WeChat open SDK, and tells whether the WeChat
 * package is installed. shareWebPage builds an API handle, wraps the URL, title, description and
 * optional thumbnail in a media message, and hands it to WeChat as a request for the chosen scene.
 */
package com.sc.lk.education.wxapi;

import android.content.Context;
import android.graphics.Bitmap;

import com.sc.lk.education.App;
import com.sc.lk.education.qqshare.Util;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** Shares web pages to WeChat. */
public class WxShareUtil {
    public static final String APP_ID = "YOUR_WX_APP_ID";

    public static boolean isWeixinAvilible(Context context) {
        return Util.isInstalled(context, "com.tencent.mm");
    }

    /** scene: SendMessageToWX.Req.WXSceneSession (0) a chat, WXSceneTimeline (1) the moments. */
    public static void shareWebPage(String url, int scene, Bitmap thumb, String title, String description) {
        // A new handle is created and registered on every share; the final true asks the SDK to
        // check WeChat's signature.
        IWXAPI api = WXAPIFactory.createWXAPI(App.getInstance(), APP_ID, true);
        api.registerApp(APP_ID);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        if (thumb != null) {
            msg.setThumbImage(thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // WeChat returns the transaction in its response, so a time-stamped tag lets that response
        // be matched to this request.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }
}
