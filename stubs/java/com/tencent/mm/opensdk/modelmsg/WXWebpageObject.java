package com.tencent.mm.opensdk.modelmsg;

/** Stand-in for the WeChat SDK's WXWebpageObject: a shared web page. */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
