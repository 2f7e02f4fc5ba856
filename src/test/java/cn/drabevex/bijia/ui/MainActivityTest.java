/*
 * Starts MainActivity and waits for the home list to fill past its head rows and footer. It then
 * prints the text of every visible view, checks that the app name comes first, switches the bottom
 * tab and checks which fragment is shown. print walks the view tree depth first in child order,
 * and that order is the printed screen.
 */
package cn.drabevex.bijia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.drabevex.bijia.R;
import cn.drabevex.bijia.TestSupport;
import cn.drabevex.stub.StandInServer;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: what Android would launch. It also prints the Home screen, so running this test
 * alone is the app's start (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
    }

    @Test
    public void startShowsHomeThenMine() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.swipe_target);
        // Two head rows and the load-more footer come before any goods.
        TestSupport.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() > 3;
            }
        });
        StringBuilder screen = new StringBuilder();
        print(activity.getWindow().getDecorView(), screen);
        System.out.println("Home screen:" + screen);
        // The whole printed text is the failure message, so a broken start shows what was on
        // screen.
        assertTrue(screen.toString(), screen.toString().startsWith("\n" + activity.getString(R.string.app_name) + "\n"));

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.main_tab_layout);
        assertEquals("首页", tabs.getTabAt(0).getText());
        assertEquals("我的", tabs.getTabAt(1).getText());
        tabs.getTabAt(1).select();
        // Selecting a tab queues a fragment transaction; running pending ones now lets the hidden
        // and visible states be checked at once.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("home").isHidden());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("mine").isVisible());
    }

    /** The text of every shown TextView, in screen order. */
    private static void print(View view, StringBuilder out) {
        // An invisible view is skipped together with all its children, so hidden sections add no
        // text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are left out, so each printed line has text.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append('\n').append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
