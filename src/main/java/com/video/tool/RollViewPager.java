/*
 * Auto-scrolling picture pager. setUriList supplies the image addresses, and startRoll installs a
 * RollAdapter over them and schedules rollTask, which advances one page every four seconds and
 * wraps back to the first. Each page is a FrameLayout holding an ImageView loaded through
 * Universal Image Loader and, when enabled, a top-right close button. Taps go to the two callbacks
 * given to the constructor.
 */
package com.video.tool;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动轮播的图片ViewPager，可带关闭按钮
 */
public class RollViewPager extends ViewPager {
	/**
	 * Milliseconds between automatic page turns, and also the wait before the first turn.
	 */
	private static final int ROLL_DELAY = 4000;

	private OnPagerClickCallback onPagerClickCallback;
	private OnCloseBtnClickCallback onCloseBtnClickCallback;
	private boolean showCloseBtn;
	private ArrayList<String> uriList = new ArrayList<String>();

	/**
	 * Reposts itself after each step, so it keeps running until removed; with three pages the
	 * index goes 0, 1, 2, 0.
	 */
	private Runnable rollTask = new Runnable() {
		@Override
		public void run() {
			setCurrentItem((getCurrentItem() + 1) % uriList.size());
			postDelayed(this, ROLL_DELAY);
		}
	};

	public RollViewPager(Context context, List<View> dotList, int focusDotResId, int normalDotResId,
			OnPagerClickCallback onPagerClickCallback, OnCloseBtnClickCallback onCloseBtnClickCallback,
			boolean showCloseBtn) {
		super(context);
		this.onPagerClickCallback = onPagerClickCallback;
		this.onCloseBtnClickCallback = onCloseBtnClickCallback;
		this.showCloseBtn = showCloseBtn;
	}

	/**
	 * Replaces the list by reference; call this before startRoll, because the adapter reads this
	 * field for both its count and its pages.
	 */
	public void setUriList(ArrayList<String> uriList) {
		this.uriList = uriList;
	}

	public void startRoll() {
		setAdapter(new RollAdapter());
		// Removing any pending rollTask first keeps repeated startRoll calls from stacking several
		// timers that would each advance the page.
		removeCallbacks(rollTask);
		postDelayed(rollTask, ROLL_DELAY);
	}

	private class RollAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return uriList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			FrameLayout page = new FrameLayout(getContext());
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setBackgroundColor(Color.DKGRAY);
			// The position is captured per page, so a tap reports the index of the picture that
			// was tapped.
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onPagerClickCallback.onPagerClick(position);
				}
			});
			page.addView(image);
			ImageLoader.getInstance().displayImage(uriList.get(position), image);
			if (showCloseBtn) {
				Button close = new Button(getContext());
				close.setText("关闭");
				close.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onCloseBtnClickCallback.onBtnClick();
					}
				});
				page.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
			}
			// The page itself is the key object, which is why isViewFromObject compares by
			// identity and destroyItem removes it directly.
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	public interface OnPagerClickCallback {
		void onPagerClick(int position);
	}

	public interface OnCloseBtnClickCallback {
		void onBtnClick();
	}
}
