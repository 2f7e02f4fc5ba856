/*
 * Turns one synchronous request, which subclasses supply through execute, into results of several
 * shapes. executeToString is the only method here that reads the response body. The JSON and event
 * variants pass its text to the EasyHttp parse methods. Each Observable variant wraps one of these
 * synchronous calls in Observable.defer. Because of defer, the request runs only when an observer
 * subscribes and runs again on each subscription, on the io scheduler, with results delivered on
 * the Android main thread.
 */
package com.dalviria.easyandroid.http;

import com.google.gson.JsonObject;
import com.dalviria.easyandroid.eventbus.ui.EasyBaseEvent;
import com.dalviria.easyandroid.eventbus.ui.EasyListEvent;
import com.dalviria.easyandroid.eventbus.ui.EasyObjectEvent;
import com.dalviria.easyandroid.util.LogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.Response;

/**
 * @description 基类
 */

public abstract class EasyHttpBase {

    /**
     * Performs the request synchronously; executeToString treats a null return as a failure and
     * yields an empty string.
     */
    public abstract Response execute();

    /**
     * 同步执行请求获取 String 类型结果
     *
     * @return String 类型结果
     */
    public String executeToString() {
        // An empty string comes back for a null response, a non-success status, a missing body or
        // a read error, so callers can't tell these cases from an empty body.
        String result = "";
        try {
            Response response = execute();
            if (response != null && response.isSuccessful() && response.body() != null) {
                // string() reads the whole body and closes it, so the body can't be read a second
                // time.
                result = response.body().string();
            } else if (response != null && response.body() != null) {
                // An unread body is closed, so its connection goes back to the pool.
                response.body().close();
            }
        } catch (IOException e) {
            // Only IOException is caught here; an unchecked exception from execute reaches the
            // caller, or onError in the Observable variants.
            LogUtils.e(e, e.getMessage());
        }
        return result;
    }

    public JsonObject executeToJson() {
        // Parsing always receives a non-null string from executeToString, which may be empty.
        return EasyHttp.parseJson(executeToString());
    }

    public EasyBaseEvent executeToEasyBase() {
        return EasyHttp.parseEasyBase(executeToString());
    }

    public <T> EasyObjectEvent<T> executeToEasyObject(Class<T> classT) {
        return EasyHttp.parseEasyObject(executeToString(), classT);
    }

    public <T> EasyListEvent<T> executeToEasyList(Class<T> classT) {
        return EasyHttp.parseEasyList(executeToString(), classT);
    }

    /**
     * 将同步请求得到的 Response 转为异步 Observer
     *
     * @return Observable Response 的异步 Observer
     */
    public Observable<Response> executeAsObservable() {
        return Observable.defer(new Callable<ObservableSource<? extends Response>>() {
            @Override
            public ObservableSource<? extends Response> call() throws Exception {
                // RxJava 2's just rejects null, so a null from execute reaches the subscriber as
                // an error instead of an item.
                return Observable.just(execute());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 将同步请求得到的 String 数据转为异步 Observer
     *
     * @return Observable String 数据的异步 Observer
     */
    public Observable<String> executeToStringAsObservable() {
        return Observable.defer(new Callable<ObservableSource<? extends String>>() {
            @Override
            public ObservableSource<? extends String> call() throws Exception {
                // executeToString never returns null, so this always emits one item; request
                // failures show only as an empty string.
                return Observable.just(executeToString());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 将同步请求得到的 JSONObject 数据转为异步 Observer
     *
     * @return Observable JSONObject 数据的异步 Observer
     */
    public Observable<JsonObject> executeToJsonAsObservable() {
        return Observable.defer(new Callable<ObservableSource<? extends JsonObject>>() {
            @Override
            public ObservableSource<? extends JsonObject> call() throws Exception {
                // A null from parseJson would reach the subscriber as an error, because just
                // rejects null.
                return Observable.just(executeToJson());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 将同步请求得到的 查询结果数据转为异步 Observer
     *
     * @return Observable 查询结果数据的异步 Observer
     */
    public Observable<EasyBaseEvent> executeToEasyBaseAsObservable() {
        return Observable.defer(new Callable<ObservableSource<? extends EasyBaseEvent>>() {
            @Override
            public ObservableSource<? extends EasyBaseEvent> call() throws Exception {
                return Observable.just(executeToEasyBase());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * classT is final so the anonymous Callable can capture it; it tells the parser which element
     * type to build.
     */
    public <T> Observable<EasyObjectEvent<T>> executeToEasyObjectAsObservable(final Class<T> classT) {
        return Observable.defer(new Callable<ObservableSource<? extends EasyObjectEvent<T>>>() {
            @Override
            public ObservableSource<? extends EasyObjectEvent<T>> call() throws Exception {
                return Observable.just(executeToEasyObject(classT));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public <T> Observable<EasyListEvent<T>> executeToEasyListAsObservable(final Class<T> classT) {
        return Observable.defer(new Callable<ObservableSource<? extends EasyListEvent<T>>>() {
            @Override
            public ObservableSource<? extends EasyListEvent<T>> call() throws Exception {
                return Observable.just(executeToEasyList(classT));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

}
