package com.sc.lk.education.inface;

/** A choice made in the share sheet: 17 QQ, 18 WeChat. */
public interface ShareListen {
    void shareType(int type);
}
