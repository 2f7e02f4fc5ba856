/*
 * Pairs a subscriber object with its SubscriberMethod and a priority, plus a volatile active flag
 * that the constructor sets to true. Only the flag is mutable. Equality and hashing are declared
 * native rather than written in Java.
 */
package com.dalviria.easyandroid.eventbus;

import a.does.not.Exists2;

import android.os.Build;

import com.ali.fixHelper;

final class Subscription {
    final Object subscriber;
    final SubscriberMethod subscriberMethod;
    volatile boolean active;
    final int priority;

    // Hands the native methods of this class over to the hotfix helper
    static {
        fixHelper.fixfunc(new int[]{231, 232});
        if (Build.VERSION.SDK_INT <= 0) {
            Exists2.class.toString();
        }
    }

    Subscription(Object subscriber, SubscriberMethod subscriberMethod, int priority) {
        this.subscriber = subscriber;
        this.subscriberMethod = subscriberMethod;
        this.priority = priority;
        active = true;
    }

    @Override
    public native boolean equals(Object other);

    @Override
    public native int hashCode();
}
