/*
 * Creates GET and POST request builders and resolves relative paths against the configured host.
 * It appends the basic app parameters to urls and runs every request on one shared OkHttpClient.
 * call keeps successful GET bodies in an in-memory LRU map keyed by full url, guarded by
 * synchronizing on the map, and returns a new Response for each hit. The parse methods catch
 * runtime exceptions from malformed input and return code -1 with a message instead; list results
 * are never null.
 */
package com.dalviria.easyandroid.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.eventbus.ui.EasyBaseEvent;
import com.dalviria.easyandroid.eventbus.ui.EasyListEvent;
import com.dalviria.easyandroid.eventbus.ui.EasyObjectEvent;
import com.dalviria.easyandroid.util.LogUtils;
import com.dalviria.easyandroid.util.system.PackageManagerUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * @description 网络请求入口：请求构建、基础参数与结果解析
 */
public class EasyHttp {

    /**
     * One client serves all requests so connections and threads are shared: 15 seconds to connect
     * and 30 seconds per read.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private static final Gson GSON = new Gson();

    /**
     * Successful GET answers by full url, least recently used dropped first.
     */
    private static final Map<String, CacheEntry> CACHE = new LinkedHashMap<String, CacheEntry>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, CacheEntry> eldest) {
            return size() > 64;
        }
    };

    public static EasyHttpGet get(Context context) {
        return new EasyHttpGet(context);
    }

    public static EasyHttpPost post(Context context) {
        return new EasyHttpPost(context);
    }

    /**
     * The absolute url with the basic parameters, ending with '?' or '&' so that append("k=v") works.
     */
    public static StringBuilder getUrl(Context context, String url) {
        // For example, "/api/goods/hotWords" becomes host plus path plus "?", then each parameter
        // is appended as "k=v&". With three parameters, the result always ends with '&'.
        StringBuilder builder = new StringBuilder(getAbsoluteUrl(context, url));
        int question = builder.indexOf("?");
        if (question < 0) {
            builder.append('?');
        } else if (question != builder.length() - 1 && builder.charAt(builder.length() - 1) != '&') {
            builder.append('&');
        }
        for (Map.Entry<String, String> entry : getBasicPostParams(context).entrySet()) {
            // Keys and values are URL-encoded as UTF-8; for example, a space becomes '+'.
            builder.append(encode(entry.getKey())).append('=').append(encode(entry.getValue())).append('&');
        }
        return builder;
    }

    public static int getPageSize(Context context) {
        return 20;
    }

    /**
     * 基础参数：包名、版本号、渠道
     */
    public static ArrayMap<String, String> getBasicPostParams(Context context) {
        // Missing package info sends versionCode 0 and a missing channel meta-data sends an empty
        // channel, so all three keys are always present.
        PackageInfo info = PackageManagerUtils.getPackageInfo(context);
        String channel = PackageManagerUtils.getMetaDataValue(context, "UMENG_CHANNEL");
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("packageName", context.getPackageName());
        params.put("versionCode", "" + (info != null ? info.versionCode : 0));
        params.put("channel", channel != null ? channel : "");
        return params;
    }

    /**
     * A relative url ("/api/...") is resolved against the app's server, the easy_http_host string.
     */
    static String getAbsoluteUrl(Context context, String url) {
        // Absolute urls and null pass through unchanged; only a leading slash gets the host
        // prefix.
        if (url != null && url.startsWith("/")) {
            return context.getString(R.string.easy_http_host) + url;
        }
        return url;
    }

    /**
     * Runs the request on the shared client; a successful GET is kept and reused for cacheTime seconds.
     */
    static Response call(Request request, int cacheTime) throws IOException {
        // Only a GET with a positive cacheTime uses the map. POSTs and a cacheTime of 0 or less
        // always go to the network.
        boolean cacheable = cacheTime > 0 && "GET".equals(request.method());
        String key = request.url().toString();
        if (cacheable) {
            CacheEntry entry;
            synchronized (CACHE) {
                entry = CACHE.get(key);
            }
            // An expired entry is not removed here; a successful new reply below overwrites it
            // under the same key.
            if (entry != null && entry.expires > System.currentTimeMillis()) {
                return entry.toResponse(request);
            }
        }
        // execute blocks until the reply arrives, so call must run off the main thread. An
        // IOException goes to the caller.
        Response response = CLIENT.newCall(request).execute();
        // Failed replies and replies without a body are returned as they are and not stored.
        if (!cacheable || !response.isSuccessful() || response.body() == null) {
            return response;
        }
        // A body can be read once: keep its bytes and hand out fresh copies.
        CacheEntry entry = new CacheEntry(response, response.body().bytes(), cacheTime);
        // Two concurrent misses for one url both fetch it, and the later put replaces the earlier
        // entry.
        synchronized (CACHE) {
            CACHE.put(key, entry);
        }
        return entry.toResponse(request);
    }

    /**
     * The reply as a JSON object; null for text that is not one.
     */
    public static JsonObject parseJson(String json) {
        try {
            // Empty text gives null without parsing; JSON arrays and primitives give null too.
            JsonElement element = TextUtils.isEmpty(json) ? null : JsonParser.parseString(json);
            return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            LogUtils.e(e, "" + e.getMessage());
            return null;
        }
    }

    public static EasyBaseEvent parseEasyBase(String json) {
        // Passing null skips reading data, so only code and message are kept.
        EasyObjectEvent<Object> event = parseEasyObject(json, null);
        return new EasyBaseEvent(event.code, event.message);
    }

    /**
     * {"code","message","data"} with data read into classT; a missing or broken reply gives code -1.
     */
    public static <T> EasyObjectEvent<T> parseEasyObject(String json, Class<T> classT) {
        try {
            JsonObject object = parseEnvelope(json);
            // A null classT, or a data field that is absent or null, gives null data rather than
            // an error.
            T data = classT != null && hasData(object) ? GSON.fromJson(object.get("data"), classT) : null;
            // A code sent as the string "200" still parses with getAsInt. A non-numeric code
            // throws and lands in the catch as -1.
            return new EasyObjectEvent<>(object.get("code").getAsInt(), message(object), data, null);
        } catch (RuntimeException e) {
            return new EasyObjectEvent<>(-1, errorMessage(json, e), null, null);
        }
    }

    /**
     * {"code","message","data":[...]}; the list is never null.
     */
    public static <T> EasyListEvent<T> parseEasyList(String json, Class<T> classT) {
        try {
            JsonObject object = parseEnvelope(json);
            // TypeToken.getParameterized builds List<classT> at runtime, because the generic T is
            // erased.
            List<T> list = hasData(object) ? GSON.<List<T>>fromJson(object.get("data"), TypeToken.getParameterized(List.class, classT).getType()) : null;
            return new EasyListEvent<>(object.get("code").getAsInt(), message(object), list != null ? list : new ArrayList<T>(), null);
        } catch (RuntimeException e) {
            return new EasyListEvent<>(-1, errorMessage(json, e), new ArrayList<T>(), null);
        }
    }

    private static JsonObject parseEnvelope(String json) {
        JsonObject object = parseJson(json);
        // An envelope needs a primitive code. Any other shape becomes an exception, so callers
        // take the -1 path.
        if (object == null || !object.has("code") || !object.get("code").isJsonPrimitive()) {
            throw new JsonParseException("no envelope");
        }
        return object;
    }

    private static boolean hasData(JsonObject object) {
        return object.has("data") && !object.get("data").isJsonNull();
    }

    private static String message(JsonObject object) {
        return object.has("message") && !object.get("message").isJsonNull() ? object.get("message").getAsString() : "";
    }

    private static String errorMessage(String json, RuntimeException e) {
        // Empty text means nothing was received, so the network-error message is returned without
        // logging. Any other parse failure is logged and returns the parse-error message.
        if (TextUtils.isEmpty(json)) {
            return "网络错误";
        }
        LogUtils.e(e, "" + e.getMessage());
        return "数据解析错误";
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this branch exists only to satisfy
            // the checked exception.
            return value;
        }
    }

    private static class CacheEntry {
        final Response response;
        final MediaType contentType;
        final byte[] body;
        final long expires;

        CacheEntry(Response response, byte[] body, int cacheTime) {
            // The stored response has no body and holds no open stream; each toResponse attaches a
            // new body over the same bytes.
            this.response = response.newBuilder().body(null).build();
            this.contentType = response.body().contentType();
            this.body = body;
            // For cacheTime 60, the entry expires 60000 ms after it was stored. The long
            // multiplication keeps large times from overflowing an int.
            this.expires = System.currentTimeMillis() + cacheTime * 1000L;
        }

        Response toResponse(Request request) {
            // The request is replaced with the caller's, so each copy reports the request that
            // asked for it.
            return response.newBuilder().request(request).body(ResponseBody.create(contentType, body)).build();
        }
    }
}
