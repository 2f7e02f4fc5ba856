package cn.drabevex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Reading and tapping the screens as a user would. */
final class Ui {

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The title that a TitleBar shows. */
    static String title(Activity activity, int titleBarId) {
        return ((TextView) ((ViewGroup) activity.findViewById(titleBarId)).getChildAt(0)).getText().toString();
    }

    /** A tap after the app's fast-click interval has passed. */
    static void click(View root, int id) throws InterruptedException {
        Thread.sleep(510);
        root.findViewById(id).performClick();
    }

    /** Installs an app with a launcher activity that also opens links of the scheme, if any. */
    static void install(String pkg, String scheme) throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
        if (scheme != null) {
            filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme(scheme);
            pm.addIntentFilterForActivity(main, filter);
        }
    }
}
