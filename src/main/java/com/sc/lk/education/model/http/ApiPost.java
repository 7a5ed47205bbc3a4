/*
 * Builds and sends one signed form request to one of five backend execute endpoints, and hands the
 * raw response text to a Callback on the Android main thread. A caller chains get() with host,
 * path, service, method and any addParam or addTag calls, then calls send(). send() checks the
 * four required fields, adds a sign computed over the current params, picks the Api method that
 * matches the path and subscribes an ApiObserver. Tags never go over the wire; they stay on the
 * instance so the callback, which receives the same ApiPost, can tell requests apart.
 */
package com.sc.lk.education.model.http;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mobstat.StatService;
import com.sc.lk.education.App;
import com.sc.lk.education.model.http.api.Api;
import com.sc.lk.education.utils.ParamCheckUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

public class ApiPost {
    private static final String TAG = "ApiPost";
    private String host;
    private String path;
    private String service;
    private String method;
    /**
     * Created lazily by addTag or addTags, so it stays null for requests without tags; getTag
     * returns null in that case.
     */
    private Map<Object, Object> tags;
    /**
     * On by default; when off, log() writes neither the request line nor the result.
     */
    private boolean isLog = true;
    /**
     * Serialized into the single params form field; send() also stores the computed sign here, and
     * the entry stays after the request.
     */
    private final JSONObject params = new JSONObject();

    /**
     * Private, so instances come only from get(), each with empty params and no tags.
     */
    private ApiPost() {
    }

    public static ApiPost get() {
        return new ApiPost();
    }

    public ApiPost isLog(boolean isLog) {
        this.isLog = isLog;
        return this;
    }

    public ApiPost host(String host) {
        this.host = host;
        return this;
    }

    public ApiPost path(String path) {
        this.path = path;
        return this;
    }

    public ApiPost service(String service) {
        this.service = service;
        return this;
    }

    public ApiPost method(String method) {
        this.method = method;
        return this;
    }

    /**
     * A repeated key replaces the earlier value, because JSONObject is a map.
     */
    public ApiPost addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    public ApiPost addTag(Object key, Object tag) {
        if (tags == null) {
            tags = new HashMap<>();
        }
        tags.put(key, tag);
        return this;
    }

    /**
     * Entries in tagMap overwrite existing tags with equal keys; a null tagMap makes putAll throw.
     */
    public ApiPost addTags(Map<Object, Object> tagMap) {
        if (tags == null) {
            tags = new HashMap<>();
        }
        tags.putAll(tagMap);
        return this;
    }

    public Object getTag(Object key) {
        if (tags != null) {
            return tags.get(key);
        }
        return null;
    }

    /**
     * Returns null for a key that was never added; after send() the key "sign" also resolves.
     */
    public String getParam(String key) {
        return params.getString(key);
    }

    /**
     * Throws before any network work if a required field is null or the path is not one of the
     * five cases, so those errors reach the caller directly rather than through the callback.
     */
    public void send(Callback callback) {
        if (isIncomplete()) {
            throw new IllegalArgumentException("point param is null!");
        }
        // The Api proxy is built against this request's own host, so each request can target a
        // different server.
        Api api = RetrofitManager.get().with(host).create(Api.class);
        Observable<ResponseBody> observable = null;
        // isIncomplete() has already ruled out a null path, so switching on the String cannot
        // throw here; the cases differ only in the tag passed to getSign and the Api method
        // called.
        switch (path) {
            case "fms/sys/execute":
                // The sign is computed over params before "sign" is in it, then added, so the body
                // sent on the next line carries both the fields and their sign; a second send() on
                // the same instance would sign a body that already holds the first sign.
                params.put("sign",ParamCheckUtils.getSign(params.toJSONString(),"FMS"));
                observable = api.fmsSysExecute(service, method, params.toJSONString());
                break;
            case "rms/sys/execute":
                params.put("sign",ParamCheckUtils.getSign(params.toJSONString(),"RMS"));
                observable = api.rmsSysExecute(service, method, params.toJSONString());
                break;
            case "aas/sys/execute":
                params.put("sign",ParamCheckUtils.getSign(params.toJSONString(),"AAS"));
                observable = api.aasSysExecute(service, method, params.toJSONString());
                break;
            case "mbs/sys/execute":
                params.put("sign",ParamCheckUtils.getSign(params.toJSONString(),"MBS"));
                observable = api.mbsSysExecute(service, method, params.toJSONString());
                break;
            case "cs/sys/execute":
                params.put("sign",ParamCheckUtils.getSign(params.toJSONString(),"CS"));
                observable = api.csSysExecute(service, method, params.toJSONString());
                break;
        }
        // Reached for any path without a case above, including cds/sys/execute, which ApiService
        // declares but this switch does not handle.
        if (observable == null) {
            throw new UnsupportedOperationException("path is not exist!");
        }
        // Logs only the request line here; ApiObserver.onNext logs the response later.
        log(null);
        // The request runs on the IO scheduler, while every Observer method, and so every Callback
        // method, runs on the main thread.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver(callback, this));
    }

    private boolean isIncomplete() {
        return host == null || path == null || service == null || method == null;
    }

    /**
     * Passing null logs only the request line; a non-null result adds a second line with the
     * response text.
     */
    private void log(String result) {
        if (isLog) {
            Log.d(TAG, "请求地址：" + toString());
            if (result != null) {
                Log.d(TAG, "请求结果：" + result);
            }
        }
    }

    @Override
    public String toString() {
        // Only for logging: values are joined without URL encoding and without a separator between
        // host and path, so host "H/" with path "rms/sys/execute" gives
        // "H/rms/sys/execute?service=S&method=M&params={...}".
        return host + path + "?service=" + service + "&method=" + method
                + "&params=" + params.toJSONString();
    }

    /**
     * An inner, non-static class so it can call the enclosing log(); apiPost is the enclosing
     * instance, passed back to the Callback.
     */
    private class ApiObserver implements Observer<ResponseBody> {
        private Disposable d;
        private final Callback callback;
        private final ApiPost apiPost;

        private ApiObserver(Callback callback, ApiPost apiPost) {
            this.callback = callback;
            this.apiPost = apiPost;
        }

        @Override
        public void onSubscribe(Disposable d) {
            this.d = d;
        }

        @Override
        public void onNext(ResponseBody responseBody) {
            try {
                // string() reads the whole body into memory and can throw an IOException, which
                // the catch routes to onError.
                String result = responseBody.string();
                log(result);
                // If onSuccess itself throws, the catch passes that exception to onError, so a
                // callback can get onError after onSuccess for the same request.
                if (callback != null) {
                    callback.onSuccess(apiPost, result);
                }
            } catch (Exception e) {
                onError(e);
            }
        }

        @Override
        public void onError(Throwable e) {
            Log.d(TAG, "onError:e=" + e.toString());
            // Every failure, whether from the network, from reading the body or from onSuccess, is
            // reported to StatService before the callback runs.
            StatService.recordException(App.getInstance(), e);
            if (callback != null) {
                callback.onError(apiPost, e);
            }
        }

        @Override
        public void onComplete() {
            // Disposes the subscription once the single response has completed; the onError path
            // does not pass through here.
            if (d != null) {
                d.dispose();
            }
        }
    }

    /**
     * Both methods receive the ApiPost that was sent, so one shared Callback can read its tags and
     * params to tell requests apart.
     */
    public interface Callback {
        void onSuccess(ApiPost api, String result);

        void onError(ApiPost api, Throwable e);
    }
}
