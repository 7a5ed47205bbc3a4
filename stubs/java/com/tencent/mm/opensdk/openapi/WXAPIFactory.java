package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory: no WeChat app here, so the requests sent through its
 * IWXAPI are kept in {@link #sent} (only once the app id is registered).
 */
public class WXAPIFactory {
    public static final List<BaseReq> sent = Collections.synchronizedList(new ArrayList<BaseReq>());

    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private boolean registered;

            @Override
            public boolean registerApp(String id) {
                registered = id != null && id.equals(appId);
                return registered;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return registered && sent.add(req);
            }
        };
    }
}
