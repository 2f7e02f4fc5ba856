/*
 * Robolectric tests of EasyHttp against StandInServer, which is started once before any test in
 * the class. They check how relative URLs and basic params shape built requests, that a cached GET
 * is reused, that a file makes a multipart body and upload, and how broken replies, error codes
 * and unparsable JSON come back. Observable calls are awaited by polling while the main looper is
 * idled, since their results are delivered there.
 */
package com.dalviria.easyandroid.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.util.ArrayMap;

import cn.drabevex.stub.StandInServer;

import com.google.gson.JsonObject;

import io.reactivex.Observable;

import java.io.File;
import java.nio.file.Files;

import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EasyHttpTest {

    /**
     * The application context; EasyHttp reads the package name from it for the packageName basic
     * param.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void relativeUrlAndBasicParams() {
        // A path that starts with "/" is resolved against the app's host, and GET adds the basic
        // params, packageName among them, to the query.
        HttpUrl url = EasyHttp.get(context).url("/api/autoUpdate").buildRequest().url();
        assertEquals("app.example", url.host());
        assertEquals(context.getPackageName(), url.queryParameter("packageName"));
        assertNull(EasyHttp.get(context).url("/api/autoUpdate").useBasicParams(false).buildRequest().url().queryParameter("packageName"));
        FormBody form = (FormBody) EasyHttp.post(context).url("/api/x").buildRequest().body();
        // POST puts the basic params in a form body, three fields here, and useBasicParams(false)
        // leaves the form empty.
        assertEquals(3, form.size());
        assertEquals(0, ((FormBody) EasyHttp.post(context).url("/api/x").useBasicParams(false).buildRequest().body()).size());

        String page = EasyHttp.getUrl(context, "/user/userMaster").append("app=qq").toString();
        assertTrue(page, page.startsWith("http://app.example/user/userMaster?") && page.contains("packageName=") && page.endsWith("&app=qq"));
        // The regex expects the existing b=1 to come first, followed by three basic params, each
        // ending with "&".
        assertTrue(EasyHttp.getUrl(context, "/a?b=1").toString().matches("http://app\\.example/a\\?b=1&(\\w+=[^&]*&){3}"));

        JsonObject version = EasyHttp.get(context).url("/api/autoUpdate").executeToEasyObject(JsonObject.class).data;
        assertTrue(version.get("url").getAsString().startsWith("http://app.example/download/bijia-"));
    }

    @Test
    public void getReusedWithinCacheTime() throws Exception {
        // cacheTime(60) lets a second execute within 60 seconds reuse the first response; the 20
        // ms sleep makes sure that a new network fetch would have a different receive time.
        EasyHttpGet cached = EasyHttp.get(context).url("/api/goods/hotWords").cacheTime(60);
        Response first = cached.execute();
        Thread.sleep(20);
        Response second = cached.execute();
        assertEquals(first.receivedResponseAtMillis(), second.receivedResponseAtMillis());
        assertEquals(first.body().string(), second.body().string());
    }

    @Test
    public void multipartUpload() throws Exception {
        File image = File.createTempFile("photo", ".jpg");
        Files.write(image.toPath(), new byte[]{1, 2, 3, 4, 5});
        EasyHttpPost post = EasyHttp.post(context).url("https://s.taobao.com/image").file("imgfile", image);
        // A single file gives a multipart body that the test expects to have four parts.
        assertEquals(4, ((MultipartBody) post.buildRequest().body()).size());
        JsonObject reply = (JsonObject) await(post.executeToJsonAsObservable());
        assertFalse(reply.get("name").getAsString().isEmpty());
    }

    @Test
    public void brokenOrFailedReplies() throws Exception {
        // The help page is HTML, so JSON parsing fails, and the observable's error is what await
        // returns.
        assertTrue(await(EasyHttp.get(context).url("http://vendor.example/bijia/help").executeToJsonAsObservable()) instanceof Throwable);
        // A 404 page comes back as code -1 rather than as an exception.
        assertEquals(-1, EasyHttp.get(context).url("/no/such/page").executeToEasyBase().code);
        // After the failed calls, every pooled connection must be idle, meaning no response body
        // was left open.
        ConnectionPool pool = ((OkHttpClient) ReflectionHelpers.getStaticField(EasyHttp.class, "CLIENT")).connectionPool();
        assertEquals(pool.connectionCount(), pool.idleConnectionCount());
        // An empty reply gives the fallback error message, an object where a list is expected
        // gives code -1, and a top-level array gives null from parseJson.
        assertEquals("网络错误", EasyHttp.parseEasyBase("").message);
        assertEquals(-1, EasyHttp.parseEasyList("{\"code\":0,\"data\":{}}", String.class).code);
        assertNull(EasyHttp.parseJson("[1]"));

        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("expressNo", "NONE");
        // The server's own code 44 for an unknown express number must pass through unchanged.
        assertEquals(44, EasyHttp.post(context).url("/api/express/query").params(params).executeToEasyBase().code);
        // Circle 1, page 1 comes back as a list of 20 posts.
        assertEquals(20, EasyHttp.get(context).url("/api/circle/posts?circleId=1&page=1").executeToEasyList(JsonObject.class).list.size());
    }

    /**
     * Waits for the first item or error, idling the main looper that the observables deliver on.
     */
    private static Object await(Observable<?> observable) throws InterruptedException {
        // The one-slot array lets both lambdas store the result; 500 rounds of 10 ms give up after
        // about 5 seconds and return null if nothing arrived.
        final Object[] result = new Object[1];
        observable.subscribe(value -> result[0] = value, error -> result[0] = error);
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }
}
