/*
 * Holds the settings shared by the GET and POST builders, url, parameters, cache time and the
 * basic-parameter switch, and runs the request a subclass builds. Setters return self(), typed as
 * the subclass, so calls chain. execute calls buildRequest, passes the request with cacheTime to
 * EasyHttp.call, and turns failures into null.
 */
package com.dalviria.easyandroid.http;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.dalviria.easyandroid.util.LogUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

/**
 * @description GET 与 POST 共用的请求构建
 */
abstract class EasyHttpRequest<T extends EasyHttpRequest<T>> extends EasyHttpBase {

    protected final Context context;
    protected String url;
    protected final ArrayMap<String, String> params = new ArrayMap<>();
    protected int cacheTime;
    protected boolean useBasicParams = true;

    EasyHttpRequest(Context context) {
        // Keeps the application context when there is one, so a request held for later does not
        // keep an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * 请求地址，"/api/..." 相对于 easy_http_host
     */
    public T url(String url) {
        this.url = url;
        return self();
    }

    public T params(ArrayMap<String, String> params) {
        if (params != null) {
            // An ArrayMap fits both putAll overloads, so the cast picks the Map one.
            this.params.putAll((Map<String, String>) params);
        }
        return self();
    }

    /**
     * GET 成功结果的缓存时间（秒）
     */
    public T cacheTime(int cacheTime) {
        this.cacheTime = cacheTime;
        return self();
    }

    /**
     * 是否附加基础参数（默认附加）
     */
    public T useBasicParams(boolean useBasicParams) {
        this.useBasicParams = useBasicParams;
        return self();
    }

    /**
     * The parameters to send: the basic ones when on, then the caller's (which win).
     */
    protected ArrayMap<String, String> allParams() {
        ArrayMap<String, String> all = useBasicParams ? EasyHttp.getBasicPostParams(context) : new ArrayMap<String, String>();
        // Example: a basic v=1 and a caller's v=2 send v=2.
        all.putAll((Map<String, String>) params);
        return all;
    }

    abstract Request buildRequest();

    @Override
    public Response execute() {
        try {
            return EasyHttp.call(buildRequest(), cacheTime);
        } catch (IOException | IllegalArgumentException e) {
            LogUtils.e(e, "" + e.getMessage());
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }
}
