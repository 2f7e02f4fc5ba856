/*
 * Installs MultiDex once the base context is attached, so classes in secondary dex files can load.
 */
package cn.drabevex.bijia;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.dalviria.easyandroid.EasyApplication;

public class BiJiaApplication extends EasyApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
