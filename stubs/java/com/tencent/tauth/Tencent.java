package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the QQ SDK's Tencent (QQ share): no QQ app here, so a share is kept in {@link #shared}
 * and answered as done.
 */
public class Tencent {
    /** The shares given, each with its app id under "appId". */
    public static final List<Bundle> shared = Collections.synchronizedList(new ArrayList<Bundle>());
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Bundle share = new Bundle(params);
        share.putString("appId", appId);
        shared.add(share);
        listener.onComplete(new JSONObject());
    }
}
