/*
 * Builds a GET request: the url is made absolute through EasyHttp, then every parameter from
 * allParams is added to it as an encoded query parameter.
 */
package com.dalviria.easyandroid.http;

import android.content.Context;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * @description GET 请求，参数附加在 url 上
 */
public class EasyHttpGet extends EasyHttpRequest<EasyHttpGet> {

    EasyHttpGet(Context context) {
        super(context);
    }

    @Override
    Request buildRequest() {
        // HttpUrl.get throws IllegalArgumentException for a malformed url, which execute catches.
        HttpUrl.Builder builder = HttpUrl.get(EasyHttp.getAbsoluteUrl(context, url)).newBuilder();
        for (Map.Entry<String, String> entry : allParams().entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return new Request.Builder().url(builder.build()).get().build();
    }
}
