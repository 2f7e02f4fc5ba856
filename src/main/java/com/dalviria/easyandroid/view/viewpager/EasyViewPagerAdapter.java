package com.dalviria.easyandroid.view.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager adapter of items whose pages loop: with more than one item the count is large and page
 * n shows item n % size. Subclasses make each page's view.
 */
public abstract class EasyViewPagerAdapter<T> extends PagerAdapter {

    private static final int LOOP_COUNT = 100000;

    private final List<T> mList = new ArrayList<T>();

    public EasyViewPagerAdapter(List<T> list) {
        if (list != null) {
            mList.addAll(list);
        }
    }

    /**
     * Makes a new view of the item at its real position; it is added to the container here.
     */
    public abstract View getView(ViewGroup container, T item, int position);

    public List<T> getList() {
        return mList;
    }

    public int getRealItemPosition(int position) {
        return mList.isEmpty() ? 0 : position % mList.size();
    }

    @Override
    public int getCount() {
        return mList.size() > 1 ? LOOP_COUNT : mList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int realPosition = getRealItemPosition(position);
        View view = getView(container, mList.get(realPosition), realPosition);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
