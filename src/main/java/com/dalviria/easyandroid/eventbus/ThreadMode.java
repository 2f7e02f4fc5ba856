/*
 * Enumerates four thread modes used by the eventbus package.
 */
package com.dalviria.easyandroid.eventbus;

public enum ThreadMode {

    PostThread,

    MainThread,

    BackgroundThread,

    Async
}
