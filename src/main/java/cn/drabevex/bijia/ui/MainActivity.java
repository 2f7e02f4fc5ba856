/*
 * Shows one of two tab pages in a single container. onCreate finds or creates the home and mine
 * fragments by tag, stores them in mFragments in tab order, adds one tab for each, and shows the
 * first. After that, each tab selection calls showFragment with the tab's position, which shows
 * that index and hides the other in one transaction. onResume checks the clipboard each time the
 * screen comes back to the front. Activity results are also passed on to the fragments.
 */
package cn.drabevex.bijia.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.drabevex.bijia.R;
import cn.drabevex.bijia.util.BiJiaUtils;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.bind.BindUtils;
import com.dalviria.easyandroid.bind.annotation.Bind;

/**
 * The launcher: the Home and Mine tabs. Both fragments are added once and shown or hidden by the
 * bottom tabs, so each keeps its state.
 */
public class MainActivity extends EasyActivity implements TabLayout.OnTabSelectedListener {
    /**
     * The tags let onCreate find fragments the manager restored, so it does not add a second copy.
     */
    private static final String TAG_HOME = "home";
    private static final String TAG_MINE = "mine";

    @Bind(R.id.main_tab_layout)
    private TabLayout mTabLayout;

    /**
     * Index order must match the order of the tabs added in onCreate, because showFragment uses
     * the tab position as the index: 0 is home and 1 is mine.
     */
    private Fragment[] mFragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        // Binding must follow setContentView, because it looks up mTabLayout in the inflated
        // window.
        BindUtils.bind(this);

        // After a restore the fragment manager already holds both fragments.
        FragmentManager fm = getSupportFragmentManager();
        Fragment home = fm.findFragmentByTag(TAG_HOME);
        Fragment mine = fm.findFragmentByTag(TAG_MINE);
        // Only fragments missing from the manager are added, so a restore that kept both skips
        // this transaction entirely.
        if (home == null || mine == null) {
            FragmentTransaction transaction = fm.beginTransaction();
            if (home == null) {
                home = HomeFragment.newInstance();
                transaction.add(R.id.main_container, home, TAG_HOME);
            }
            if (mine == null) {
                mine = UserMineFragment.newInstance();
                transaction.add(R.id.main_container, mine, TAG_MINE);
            }
            transaction.commit();
        }
        mFragments = new Fragment[]{home, mine};

        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.main_tab_home));
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.main_tab_mine));
        // The listener is attached only after the tabs are added, so adding them fires no
        // callback. This call sets the starting state: home shown, mine hidden, even if a restore
        // left mine visible.
        showFragment(0);
        mTabLayout.addOnTabSelectedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BiJiaUtils.parseClipboard(this);
    }

    /**
     * HomeFragment's head camera starts the picker from this activity and reads the result
     * itself.
     */
    @Override
    public boolean isActivityResultToFragment() {
        return true;
    }

    /**
     * Each switch is one transaction. The position must be a valid index into mFragments; for
     * example, tab 1 shows mine and hides home.
     */
    private void showFragment(int position) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            if (i == position) {
                transaction.show(mFragments[i]);
            } else {
                transaction.hide(mFragments[i]);
            }
        }
        transaction.commit();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        showFragment(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
