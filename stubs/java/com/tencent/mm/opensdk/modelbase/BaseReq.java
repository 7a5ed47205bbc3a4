package com.tencent.mm.opensdk.modelbase;

/** Stand-in for the WeChat SDK's BaseReq: a request to WeChat. */
public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
