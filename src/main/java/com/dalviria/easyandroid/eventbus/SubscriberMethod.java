package com.dalviria.easyandroid.eventbus;

/**
 * A subscriber's event handler method.
 */
public class SubscriberMethod {
}
