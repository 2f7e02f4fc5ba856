package com.dalviria.easyandroid.http.cookie.store;

public interface HasCookieStore {
    CookieStore getCookieStore();
}
