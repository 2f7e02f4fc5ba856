package com.dalviria.easyandroid.http.cookie.store;

/**
 * Holds the cookies of the HTTP client.
 */
public interface CookieStore {
}
