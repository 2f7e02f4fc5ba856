package com.dalviria.easyandroid;

import android.app.Application;

/**
 * Base application of the library; apps extend it.
 */
public class EasyApplication extends Application {
}
