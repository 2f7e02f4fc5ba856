/*
 * Shows one non-clickable radio dot per banner item in a horizontal row, keeps the checked dot in
 * step with the selected page of an EasyViewPager, and advances that pager on a timer.
 * setViewPager stores the pager, rebuilds the dots when their count differs from the adapter's
 * list size, and adds a page-change listener that checks the dot for the real position and pauses
 * the timer while the user drags. loopRunnable and the startLoop and stopLoop methods share
 * loopTimeInterval: startLoop(long) sets it, and the other two reuse it.
 */
package com.dalviria.easyandroid.view.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalviria.easyandroid.R;
import com.dalviria.easyandroid.util.res.DimenUtils;
import com.dalviria.easyandroid.view.viewpager.EasyViewPager;

/**
 * Banner的指示器
 * 
 */
public class EasyBannerIndicator extends RadioGroup {

	private EasyViewPager viewPager;
	
	/**
	 * 轮询事件
	 */
	private long loopTimeInterval;
	/**
	 * Each tick moves to the next item and then reposts itself only while loopTimeInterval is
	 * positive, so after startLoop(0) a tick already posted still runs once and does not post
	 * again.
	 */
	private Runnable loopRunnable = new Runnable() {

		@Override
		public void run() {
			if (viewPager != null) {
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
			}
			if (loopTimeInterval > 0) {
				EasyBannerIndicator.this.postDelayed(this, loopTimeInterval);
			}
		}
	};
	
	public EasyBannerIndicator(Context context) {
		super(context);
		setOrientation(RadioGroup.HORIZONTAL);
	}

	public EasyBannerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(RadioGroup.HORIZONTAL);
	}

	/**
	 * 开始轮询
	 * 
	 * @param time 轮询时间间隔，时间值小于等于0时，则不轮询
	 */
	public void startLoop(long time) {
		this.loopTimeInterval = time;
		if (loopTimeInterval > 0) {
			// Removing before posting keeps at most one pending copy of loopRunnable, so repeated
			// calls do not speed up the rotation.
			removeCallbacks(loopRunnable);
			postDelayed(loopRunnable, loopTimeInterval);
		}
	}
	
	/**
	 * 开始轮询
	 */
	public void startLoop() {
		// Reuses the interval from the last startLoop(long); until that call it is 0 and nothing
		// is posted.
		if (loopTimeInterval > 0) {
			removeCallbacks(loopRunnable);
			postDelayed(loopRunnable, loopTimeInterval);
		}
	}

	/**
	 * 停止轮询
	 */
	public void stopLoop() {
		if (loopTimeInterval > 0) {
			removeCallbacks(loopRunnable);
		}
	}
	
	/**
	 * 关联banner控件
	 * 
	 * @param viewPager ViewPager
	 */
	public void setViewPager(final EasyViewPager viewPager) {
		this.viewPager = viewPager;
		stopLoop();
		if (viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > 0) {
			// 根据banner数初始化指示符列表
			if (viewPager.getEasyViewPagerAdapter().getList().size() != getChildCount()) {
				// Each dot gets id i, so list index i maps to child i.
				this.removeAllViews();
				for (int i = 0; i < viewPager.getEasyViewPagerAdapter().getList().size(); i++) {
					RadioButton radioButton = new RadioButton(getContext());
					radioButton.setBackgroundResource(R.drawable.easy_banner_indicator_selector);
					radioButton.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
					// Not clickable, so the checked dot changes only through the pager.
					radioButton.setClickable(false);
					radioButton.setId(i);
					// Each dot is 8dp square with a 3dp margin on every side.
					RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(DimenUtils.dp2px(getContext(), 8), DimenUtils.dp2px(getContext(), 8));
					params.setMargins(DimenUtils.dp2px(getContext(), 3), DimenUtils.dp2px(getContext(), 3), DimenUtils.dp2px(getContext(), 3), DimenUtils.dp2px(getContext(), 3));
					radioButton.setLayoutParams(params);
					if (i == 0) {
						radioButton.setChecked(true);
					}
					addView(radioButton, params);
				}
				viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					
					/**
					 * ViewPage滑动状态改变（停止滑动、拖拽滑动中、拖拽后自动滑动中）
					 */
					@Override
					public void onPageScrollStateChanged(int state) {
						// IDLE resumes the timer and DRAGGING pauses it, while SETTLING leaves it
						// unchanged.
						if (state == ViewPager.SCROLL_STATE_IDLE) {
							startLoop();
						} else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
							stopLoop();
						}
					}

					/**
					 * ViewPage滑动过程
					 * position:当前页，及你点击滑动的页面
					 * positionOffset:当前页面偏移的百分比
					 * positionOffsetPixels:当前页面偏移的像素位置
					 */
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					/**
					 * ViewPage滑动完成
					 */
					@Override
					public void onPageSelected(int position) {
						// The pager position can exceed the dot count, so it is mapped back to a
						// list index first, and the bound check skips any index with no dot.
						int realPosition = viewPager.getEasyViewPagerAdapter().getRealItemPosition(position);
						if (realPosition < EasyBannerIndicator.this.getChildCount()) {
							((RadioButton)EasyBannerIndicator.this.getChildAt(realPosition)).setChecked(true);
						}
					}
					
				});
			}
			// 选中当前页对应的指示符
			((RadioButton)getChildAt(viewPager.getCurrentItem() % viewPager.getEasyViewPagerAdapter().getList().size())).setChecked(true);
		}
		startLoop();	// 滚动banner
	}
	
}
