/*
 * Declares the Retrofit calls for the backend's form-posted execute endpoints, a server-time query
 * and a bank card check. It also carries URL constants taken from ApiChange, so callers reach both
 * through one type. Calls return Flowables, and with the RxJava adapter nothing is sent until
 * something subscribes. The params string is posted exactly as passed: unlike ApiPost.send,
 * nothing here adds a sign entry. Responses are parsed into a Gson JsonElement, in some methods
 * wrapped in BaseResponse.
 */
package com.sc.lk.education.model.http.api;

import com.google.gson.JsonElement;
import com.sc.lk.education.model.http.response.base.BaseResponse;

import io.reactivex.Flowable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Each execute method posts service, method and params as encoded form fields to a path with no
 * leading '/', which Retrofit resolves relative to the base URL's path. The aas, mbs, cs and cds
 * paths each have one BaseResponse method and one raw JsonElement method; rms has one typed and
 * two raw methods, HeartBeatWork being the second; fms has only a typed one. GetServiceTime
 * carries its fixed query inside the path string. CheckBankCard sends its two arguments as
 * URL-encoded query parameters, and Retrofit leaves out a null one.
 */
public interface ApiService {
    /**公共接口*/
    String agreementUrl = "http://live.eduplatform.example/eduH5User/page/agreement.html";//注册协议
    /**
     * This and agreementUrl above are compile-time constants, so they stay the same whichever
     * environment ApiChange selects, and they are inlined into callers.
     */
    String privacyUrl = "http://live.eduplatform.example/eduH5User/page/privacyAgrt.html";//隐私协议
    /**
     * Interface fields are implicitly static final; because the ApiChange values are not
     * compile-time constants, reading any of these fields first initializes ApiChange and so runs
     * its preferences lookup.
     */
    String BASE_URL = ApiChange.BASE_URL;
    String IMAGE_APPEN = ApiChange.IMAGE_APPEN;
    /**
     * Each of these fields only copies the value ApiChange chose at startup, so changing an
     * address means editing the ApiChange table, not this line.
     */
    String SERVICE_URL = ApiChange.SERVICE_URL;//充值服务地址
    String SHARE_URL = ApiChange.SHARE_URL;
    String CLASS_URL = ApiChange.CLASS_URL;
    String AUTHENTICATE_URL = ApiChange.AUTHENTICATE_URL;//实名认证地址
    String LEARNREPORT_URL = ApiChange.LEARNREPORT_URL;//学习报告地址
    String LESSONREPORT_URL = ApiChange.LESSONREPORT_URL;//课堂报告地址
    String ENDCLASSREPORT_URL = ApiChange.ENDCLASSREPORT_URL;//课堂总结地址
    String ABOUTUS_URL = ApiChange.ABOUTUS_URL;//关于我们页面
    String INDEX_URL = ApiChange.INDEX_URL;//帮助中心页面
    String INFORMATION_URL = ApiChange.INFORMATION_URL;
    String SHARE_APP_LOGO_URL = ApiChange.SHARE_APP_LOGO_URL;//分享的logo地址
    /**
     * Like its source in ApiChange, this holds a storage path rather than a full address.
     */
    String DEFAULT_NIID_IMG_URL = ApiChange.DEFAULT_NIID_IMG_URL;//默认图片的niid

    /**
     * 获取服务器当前时间
     */
    @GET("rest/api3.do?api=mtop.common.getTimestamp")
    Flowable<JsonElement> GetServiceTime();

    /**
     * 用户交互请求
     */
    @FormUrlEncoded
    @POST("aas/sys/execute")
    Flowable<BaseResponse<JsonElement>> UserWork(@Field("service") String service,
                                                 @Field("method") String method,
                                                 @Field("params") String params);
    /**
     * 用户交互请求
     */
    @FormUrlEncoded
    @POST("aas/sys/execute")
    Flowable<JsonElement> UserWorkOther(@Field("service") String service,
                                        @Field("method") String method,
                                        @Field("params") String params);

    /**
     * 课程交互请求
     */
    @FormUrlEncoded
    @POST("rms/sys/execute")
    Flowable<BaseResponse<JsonElement>> CourseWork(@Field("service") String service,
                                                   @Field("method") String method,
                                                   @Field("params") String params);
    /**
     * 课程交互请求
     */
    @FormUrlEncoded
    @POST("rms/sys/execute")
    Flowable<JsonElement> CourseWorkOther(@Field("service") String service,
                                          @Field("method") String method,
                                          @Field("params") String params);
    /**
     * 心跳请求
     */
    @FormUrlEncoded
    @POST("rms/sys/execute")
    Flowable<JsonElement> HeartBeatWork(@Field("service") String service,
                                                @Field("method") String method,
                                                @Field("params") String params);

    /**
     * 云资源交互请求
     */
    @FormUrlEncoded
    @POST("fms/sys/execute")
    Flowable<BaseResponse<JsonElement>> CloudResourceWork(@Field("service") String service,
                                                          @Field("method") String method,
                                                          @Field("params") String params);

    /**
     * 系统交互请求
     */
    @FormUrlEncoded
    @POST("cds/sys/execute")
    Flowable<JsonElement> SystemWork(@Field("service") String service,
                                     @Field("method") String method,
                                     @Field("params") String params);

    /**
     * 系统交互请求
     */
    @FormUrlEncoded
    @POST("cds/sys/execute")
    Flowable<BaseResponse<JsonElement>> SystemWorkOther(@Field("service") String service,
                                                        @Field("method") String method,
                                                        @Field("params") String params);

    /**
     * 云管理交互请求
     */
    @FormUrlEncoded
    @POST("mbs/sys/execute")
    Flowable<BaseResponse<JsonElement>> ManagerWork(@Field("service") String service,
                                                   @Field("method") String method,
                                                   @Field("params") String params);
    /**
     * 云管理交互请求
     */
    @FormUrlEncoded
    @POST("mbs/sys/execute")
    Flowable<JsonElement> ManagerWorkOther(@Field("service") String service,
                                                   @Field("method") String method,
                                                   @Field("params") String params);

    /**
     * 聊天记录交互请求
     */
    @FormUrlEncoded
    @POST("cs/sys/execute")
    Flowable<BaseResponse<JsonElement>> ChatRecordWork(@Field("service") String service,
                                                 @Field("method") String method,
                                                 @Field("params") String params);

    /**
     * 聊天记录交互请求
     */
    @FormUrlEncoded
    @POST("cs/sys/execute")
    Flowable<JsonElement> ChatRecordWorkOther(@Field("service") String service,
                                        @Field("method") String method,
                                        @Field("params") String params);

    /**
     * 银行卡校验接口
     */
    @GET("validateAndCacheCardInfo.json")
    Flowable<JsonElement> CheckBankCard(@Query("cardNo") String cardNo,
                                        @Query("cardBinCheck") String cardBinCheck);
}
