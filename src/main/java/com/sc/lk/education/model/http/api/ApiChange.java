/*
 * Chooses, once per process, the server and web page addresses the app uses, from a table of four
 * environments. The static initializer reads an int "type" from the "network" shared preferences,
 * which is 0 when never saved, and copies fixed columns of that row into public constants.
 * ApiService re-exports these constants to the rest of the app. Because the constants are final
 * and set during class initialization, changing the saved type has no effect until the process
 * restarts and this class loads again. App.getInstance() must already return the application
 * before anything first touches this class.
 */
package com.sc.lk.education.model.http.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.sc.lk.education.App;

public class ApiChange {
    /**
     * Each row is one environment, and its index is the saved "type" value, so reordering rows
     * changes which environment a stored value selects. Each column has a fixed role: column 0 is
     * a display name, column 1 the API base, column 2 the upload address, and the static block
     * maps further columns to the constants below. Every column-1 value ends with '/', so relative
     * paths such as rms/sys/execute can be appended directly. The static block reads at most
     * column 18, which every row has; row 1 stops there, while the other rows also have a column
     * 19.
     */
    public static final String[][] mUrl = {
        {"公网生产环境v1.3","http://jk.eduplatform.example/","http://jk.eduplatform.example/uds/upload",
                "http://live.eduplatform.example/eduH5User/index.html",
                "http://live.eduplatform.example/eduH5User/page/recharge.html",
                "http://live.eduplatform.example/eduH5User/page/liveDetail.html?",
                "http://live.eduplatform.example/eduH5User/page/goClass.html",
                "http://fileview.learnhub.example/picture/",
                "http://wjyl.learnhub.example/fileManange/page/fileAnimate.html?nfrItem=",
                "http://live.eduplatform.example/eduH5User/page/authenticate.html?",
                "http://live.eduplatform.example/eduH5User/page/learnReport.html?",
                "http://live.eduplatform.example/eduH5User/page/lessonReport.html?",
                "http://live.eduplatform.example/eduH5User/page/endClassReport.html?",
                "http://live.eduplatform.example/eduH5User/page/aboutUs.html#contactBox",
                "http://live.eduplatform.example/eduH5User/page/helpCenter.html",
                "http://live.eduplatform.example/likeManage/index.html?",
                "http://live.eduplatform.example/eduH5User/page/information.html?",
                "http://live.eduplatform.example/eduH5User/images/shareAppLogo.png",
                "group1/M00/00/05/rBCiN17N5gWANaaDAAAJPyh_56M156.png",
                "https://p.qiao.baidu.com/cps3/chatIndex?siteToken=YOUR_SITE_TOKEN&speedLogId=1594870176304bdd9_1594870176304_40388&reqParam=%7B%22from%22%3A0%2C%22sessionid%22%3A%22%22%2C%22siteId%22%3A%22YOUR_SITE_ID%22%2C%22tid%22%3A%22-1%22%2C%22userId%22%3A%22YOUR_USER_ID%22%2C%22ttype%22%3A1%2C%22siteConfig%22%3A%7B%22eid%22%3A%22YOUR_USER_ID%22%2C%22queuing%22%3A%22%22%2C%22siteToken%22%3A%22YOUR_SITE_TOKEN%22%2C%22userId%22%3A%22YOUR_USER_ID%22%2C%22isGray%22%3A%22false%22%2C%22wsUrl%22%3A%22wss%3A%2F%2Fp.qiao.baidu.com%2Fcps3%2Fwebsocket%22%2C%22likeVersion%22%3A%22generic%22%2C%22siteId%22%3A%22YOUR_SITE_ID%22%2C%22online%22%3A%22true%22%2C%22webRoot%22%3A%22%2F%2Fp.qiao.baidu.com%2Fcps3%2F%22%2C%22bid%22%3A%22159425735898553320%22%2C%22isSmallFlow%22%3A0%2C%22isPreonline%22%3A0%2C%22invited%22%3A0%7D%2C%22config%22%3A%7B%22themeColor%22%3A%224d74fa%22%7D%7D"},

        {"公网开发环境V1.2.4","http://testjk.learnhub.example/","http://testjk.learnhub.example/uds/upload",
                "http://www.learnhub.example/eduH5User/index.html",
                "http://www.learnhub.example/likeH5Manage/recharge",
                "http://www.learnhub.example/eduH5User/page/liveDetail.html",
                "http://www.learnhub.example/likePc/page/goClass.html",
                "http://testfileview.learnhub.example/picture/",
                "http://testwjyl.learnhub.example/fileManange/page/fileAnimate.html?nfrItem=",
                // 以下页面本环境没有，取同一测试后台v1.3的页面
                "http://testweb.learnhub.example/eduH5User/page/authenticate.html?",
                "http://testweb.learnhub.example/eduH5User/page/learnReport.html?",
                "http://testweb.learnhub.example/eduH5User/page/lessonReport.html?",
                "http://testweb.learnhub.example/eduH5User/page/endClassReport.html?",
                "http://testweb.learnhub.example/eduH5User/page/aboutUs.html#contactBox",
                "http://testweb.learnhub.example/eduH5User/page/helpCenter.html",
                "http://testweb.learnhub.example/likeManage/index.html?",
                "http://testweb.learnhub.example/eduH5User/page/information.html?",
                "http://testweb.learnhub.example/eduH5User/images/shareAppLogo.png",
                "group1/M00/00/05/rBCiN17N5gWANaaDAAAJPyh_56M156.png"},

        {"公网开发环境v1.3","http://testjk.learnhub.example/","http://testjk.learnhub.example/fms/upload", "http://testweb.learnhub.example/eduH5User/index.html",
                "http://testweb.learnhub.example/eduH5User/page/recharge.html",
                "http://testweb.learnhub.example/eduH5User/page/liveDetail.html?",
                "http://testweb.learnhub.example/eduH5User/page/goClass.html",
                "http://fileview.learnhub.example/picture/",
                "http://wjyl.learnhub.example/fileManange/page/fileAnimate.html?nfrItem=",
                "http://testweb.learnhub.example/eduH5User/page/authenticate.html?",
                "http://testweb.learnhub.example/eduH5User/page/learnReport.html?",
                "http://testweb.learnhub.example/eduH5User/page/lessonReport.html?",
                "http://testweb.learnhub.example/eduH5User/page/endClassReport.html?",
                "http://testweb.learnhub.example/eduH5User/page/aboutUs.html#contactBox",
                "http://testweb.learnhub.example/eduH5User/page/helpCenter.html",
                "http://testweb.learnhub.example/likeManage/index.html?",
                "http://testweb.learnhub.example/eduH5User/page/information.html?",
                "http://testweb.learnhub.example/eduH5User/images/shareAppLogo.png",
                "group1/M00/00/05/rBCiN17N5gWANaaDAAAJPyh_56M156.png",
                "https://p.qiao.baidu.com/cps3/chatIndex?siteToken=YOUR_SITE_TOKEN&speedLogId=1594870176304bdd9_1594870176304_40388&reqParam=%7B%22from%22%3A0%2C%22sessionid%22%3A%22%22%2C%22siteId%22%3A%22YOUR_SITE_ID%22%2C%22tid%22%3A%22-1%22%2C%22userId%22%3A%22YOUR_USER_ID%22%2C%22ttype%22%3A1%2C%22siteConfig%22%3A%7B%22eid%22%3A%22YOUR_USER_ID%22%2C%22queuing%22%3A%22%22%2C%22siteToken%22%3A%22YOUR_SITE_TOKEN%22%2C%22userId%22%3A%22YOUR_USER_ID%22%2C%22isGray%22%3A%22false%22%2C%22wsUrl%22%3A%22wss%3A%2F%2Fp.qiao.baidu.com%2Fcps3%2Fwebsocket%22%2C%22likeVersion%22%3A%22generic%22%2C%22siteId%22%3A%22YOUR_SITE_ID%22%2C%22online%22%3A%22true%22%2C%22webRoot%22%3A%22%2F%2Fp.qiao.baidu.com%2Fcps3%2F%22%2C%22bid%22%3A%22159425735898553320%22%2C%22isSmallFlow%22%3A0%2C%22isPreonline%22%3A0%2C%22invited%22%3A0%7D%2C%22config%22%3A%7B%22themeColor%22%3A%224d74fa%22%7D%7D"},
        {"开发环境",
                "http://127.0.0.1:18093/",
                "http://127.0.0.1:18093/fms/upload",
                "http://127.0.0.1:18093/eduH5User/index.html",
                "http://127.0.0.1:18093/eduH5User/page/recharge.html",
                "http://127.0.0.1:18093/eduH5User/page/liveDetail.html?",
                "http://127.0.0.1:18093/eduH5User/page/goClass.html",
                "http://127.0.0.1:18093/picture/",
                "http://127.0.0.1:18093/fileManange/page/fileAnimate.html?nfrItem=",
                "http://127.0.0.1:18093/eduH5User/page/authenticate.html?",
                "http://127.0.0.1:18093/eduH5User/page/learnReport.html?",
                "http://127.0.0.1:18093/eduH5User/page/lessonReport.html?",
                "http://127.0.0.1:18093/eduH5User/page/endClassReport.html?",
                "http://127.0.0.1:18093/eduH5User/page/aboutUs.html#contactBox",
                "http://127.0.0.1:18093/eduH5User/page/helpCenter.html",
                "http://127.0.0.1:18093/likeManage/index.html?",
                "http://127.0.0.1:18093/eduH5User/page/information.html?",
                "http://127.0.0.1:18093/eduH5User/images/shareAppLogo.png",
                "group1/M00/00/05/default_niid.png",
                "http://127.0.0.1:18093/eduH5User/page/chat.html"}
    };

    /**
     * These are not compile-time constants because the static block assigns them, so code that
     * reads one triggers this class's initialization instead of having the value inlined.
     */
    public static final String BASE_URL;
    public static final String IMAGE_APPEN;
    public static final String SERVICE_URL;//充值服务地址
    public static final String SHARE_URL;
    public static final String CLASS_URL;
    public static final String AUTHENTICATE_URL;//实名认证地址
    public static final String LEARNREPORT_URL;//学习报告地址
    public static final String LESSONREPORT_URL;//课堂报告地址
    public static final String ENDCLASSREPORT_URL;//课堂总结地址
    public static final String ABOUTUS_URL;//关于我们页面
    public static final String INDEX_URL;//帮助中心页面
    public static final String INFORMATION_URL;
    public static final String SHARE_APP_LOGO_URL;//分享的logo地址
    public static final String DEFAULT_NIID_IMG_URL;//默认图片的niid

    /**
     * 按保存的环境类型选择地址
     */
    static {
        // The preferences file is read synchronously, on whichever thread first loads this class.
        SharedPreferences preferences = App.getInstance().getApplicationContext().
                getSharedPreferences("network",Context.MODE_PRIVATE);
        // The type must be 0 to 3, the row count of mUrl. Any other stored value makes the lookups
        // below throw during class initialization, and the class then cannot be used for the rest
        // of the process.
        int type = preferences.getInt("type",0);
        // Example: a saved type of 1 gives BASE_URL from mUrl[1][1] and DEFAULT_NIID_IMG_URL from
        // mUrl[1][18], the last entry of that shorter row.
        BASE_URL = mUrl[type][1];
        IMAGE_APPEN = mUrl[type][2];
        // The column indexes used here are not consecutive, so inserting a new column in the
        // middle of a row would shift every index below. New entries belong at the end of every
        // row.
        SERVICE_URL = mUrl[type][4];
        SHARE_URL = mUrl[type][5];
        CLASS_URL = mUrl[type][6];
        // AUTHENTICATE_URL and the four constants after it take columns 9 to 13 in order.
        AUTHENTICATE_URL = mUrl[type][9];
        LEARNREPORT_URL = mUrl[type][10];
        LESSONREPORT_URL = mUrl[type][11];
        ENDCLASSREPORT_URL = mUrl[type][12];
        ABOUTUS_URL = mUrl[type][13];
        INDEX_URL = mUrl[type][14];
        // INFORMATION_URL takes column 16, not 15.
        INFORMATION_URL = mUrl[type][16];
        // Column 17 is an image address used for sharing in every row.
        SHARE_APP_LOGO_URL = mUrl[type][17];
        // Column 18 is a storage path with no scheme or host, and row 3 holds a different path
        // from the other rows, so this value is not a usable address on its own.
        DEFAULT_NIID_IMG_URL = mUrl[type][18];
    }

}
