package com.dalviria.easyandroid.util;

public class ClickUtils {

    private static final long FAST_CLICK_INTERVAL = 500;
    private static long lastClickTime;

    /**
     * True for a second tap within half a second of the last one.
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        boolean fast = time - lastClickTime < FAST_CLICK_INTERVAL;
        lastClickTime = time;
        return fast;
    }
}
