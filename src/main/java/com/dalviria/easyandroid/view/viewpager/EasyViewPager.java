package com.dalviria.easyandroid.view.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager for an EasyViewPagerAdapter. A looping adapter starts on a page in the middle of its
 * count that shows the first item, so the pages can be swiped both ways.
 */
public class EasyViewPager extends ViewPager {

    public EasyViewPager(Context context) {
        super(context);
    }

    public EasyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof EasyViewPagerAdapter) {
            int size = ((EasyViewPagerAdapter<?>) adapter).getList().size();
            int count = adapter.getCount();
            if (size > 0 && count > size) {
                int middle = count / 2;
                setCurrentItem(middle - middle % size, false);
            }
        }
    }

    /**
     * The adapter, or null when it is not an EasyViewPagerAdapter.
     */
    public EasyViewPagerAdapter<?> getEasyViewPagerAdapter() {
        return getAdapter() instanceof EasyViewPagerAdapter ? (EasyViewPagerAdapter<?>) getAdapter() : null;
    }
}
