/*
 * Builds a POST request from the same parameters as GET. It sends them as a url-encoded form, or
 * as multipart/form-data parts once at least one file has been added. Files wait in their own map
 * until buildRequest runs.
 */
package com.dalviria.easyandroid.http;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import java.io.File;
import java.net.URLConnection;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * @description POST 请求：表单，带文件时为 multipart/form-data
 */
public class EasyHttpPost extends EasyHttpRequest<EasyHttpPost> {

    /**
     * Files by form field name; adding a second file under the same name replaces the first.
     */
    private final ArrayMap<String, File> files = new ArrayMap<>();

    EasyHttpPost(Context context) {
        super(context);
    }

    /**
     * 上传文件（表单字段名 name），参数随之作为表单字段发送
     */
    public EasyHttpPost file(String name, File file) {
        if (file != null) {
            files.put(name, file);
        }
        return this;
    }

    @Override
    Request buildRequest() {
        RequestBody body;
        // Without files a plain form body is enough; with any file, every parameter becomes a text
        // part next to the file parts.
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : allParams().entrySet()) {
                form.add(entry.getKey(), entry.getValue());
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> entry : allParams().entrySet()) {
                multipart.addFormDataPart(entry.getKey(), entry.getValue());
            }
            for (Map.Entry<String, File> entry : files.entrySet()) {
                File file = entry.getValue();
                // The type is guessed from the file name; a name with no known extension falls
                // back to application/octet-stream.
                String type = URLConnection.guessContentTypeFromName(file.getName());
                multipart.addFormDataPart(entry.getKey(), file.getName(),
                        RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), file));
            }
            body = multipart.build();
        }
        return new Request.Builder().url(EasyHttp.getAbsoluteUrl(context, url)).post(body).build();
    }
}
