/*
 * Declares the Retrofit endpoints the app can post to, one per backend system (fms, rms, aas, mbs,
 * cs), each under its own "sys/execute" path. Every call sends the same three form fields: the
 * service, the method and the params string. Each returns an RxJava Observable of the raw response
 * body, so reading the backend's envelope is left to the caller.
 */
package com.sc.lk.education.model.http.api;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** The backend systems' one call each: a service, its method and the signed params. */
public interface Api {
    @FormUrlEncoded
    @POST("fms/sys/execute")
    Observable<ResponseBody> fmsSysExecute(@Field("service") String service, @Field("method") String method,
                                           @Field("params") String params);

    @FormUrlEncoded
    @POST("rms/sys/execute")
    Observable<ResponseBody> rmsSysExecute(@Field("service") String service, @Field("method") String method,
                                           @Field("params") String params);

    /**
     * ModifyPresenter and RegistPresenter reach this same aas path by building it with ApiPost
     * rather than through this interface.
     */
    @FormUrlEncoded
    @POST("aas/sys/execute")
    Observable<ResponseBody> aasSysExecute(@Field("service") String service, @Field("method") String method,
                                           @Field("params") String params);

    @FormUrlEncoded
    @POST("mbs/sys/execute")
    Observable<ResponseBody> mbsSysExecute(@Field("service") String service, @Field("method") String method,
                                           @Field("params") String params);

    @FormUrlEncoded
    @POST("cs/sys/execute")
    Observable<ResponseBody> csSysExecute(@Field("service") String service, @Field("method") String method,
                                          @Field("params") String params);
}
