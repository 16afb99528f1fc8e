/*
 * Shows ad images as ViewPager pages, with optional wrapping and auto-advance. In cycle mode, the
 * list given to setData already holds an extra page at each end. Once scrolling stops, the scroll
 * listener swaps such an extra for the real page it copies. start() begins a Handler chain that
 * advances one page per interval until autoScroll turns off or the view is destroyed. Both handler
 * and viewPager are created in onCreateView, so start, and setData in cycle mode, must come after
 * it.
 */
package com.allevex.adboard;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.allevex.busimobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播：ViewPager显示广告图片，循环时图片列表首尾各多一张（末张在前、首张在后），
 * 滑到两端时跳到对应的真实页；自动轮播按间隔翻到下一页。
 */
public class CycleViewPager extends Fragment {
	/** 点击广告的回调 */
	public interface BannerClickListener {
		void onBannerClick(AdBoardInfo info, int position, View imageView);
	}

	private ViewPager viewPager;
	private final List<ImageView> views = new ArrayList<ImageView>();
	private List<AdBoardInfo> infos = new ArrayList<AdBoardInfo>();
	private BannerClickListener listener;
	private boolean cycle = false;
	private boolean autoScroll = false;
	private int scrollInterval = 5000;
	private CycleViewPagerHandler handler;

	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			if (autoScroll && viewPager != null && views.size() > 1) {
				// The modulo wraps the last index to 0. Example with 5 views in cycle mode: from 3
				// the pager animates to 4, the extra copy of the first image, and the idle
				// listener then jumps to 1.
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % views.size(), true);
				handler.postDelayed(this, scrollInterval);
			}
		}
	};

	private final PagerAdapter adapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged rebuild every page, so a new list from
			// setData replaces pages that are already on screen.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView view = views.get(position);
			// A view can have only one parent, so a page still attached from an earlier pass is
			// detached first; otherwise addView would throw.
			if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In cycle mode the two extras map to -1 and infos.size(), which the range
					// check drops, so taps on them reach no listener.
					int real = cycle ? position - 1 : position;
					if (listener != null && real >= 0 && real < infos.size()) {
						listener.onBannerClick(infos.get(real), real, v);
					}
				}
			});
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.adboard_cycle_viewpager, container, false);
		handler = new CycleViewPagerHandler(getActivity());
		viewPager = (ViewPager) root.findViewById(R.id.viewPager);
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				// 循环时滑到首尾多出的一页后，无动画跳到它所代表的真实页
				if (state != ViewPager.SCROLL_STATE_IDLE || !cycle || views.size() < 3) return;
				int current = viewPager.getCurrentItem();
				// With 5 views, landing on 0 jumps to 3 and landing on 4 jumps to 1, the real
				// pages those extras copy.
				if (current == 0) viewPager.setCurrentItem(views.size() - 2, false);
				else if (current == views.size() - 1) viewPager.setCurrentItem(1, false);
			}
		});
		return root;
	}

	public void setData(List<ImageView> views, List<AdBoardInfo> infos, BannerClickListener listener) {
		this.views.clear();
		this.views.addAll(views);
		this.infos = infos;
		this.listener = listener;
		adapter.notifyDataSetChanged();
		// Starts at 1, the first real page, so the extra at index 0 is not what appears first.
		if (cycle && views.size() > 2) viewPager.setCurrentItem(1, false);
	}

	public void setCycle(boolean cycle) {
		this.cycle = cycle;
	}

	public boolean isCycle() {
		return cycle;
	}

	public void setAutoScroll(boolean autoScroll) {
		this.autoScroll = autoScroll;
	}

	public void setScrollInterval(int scrollInterval) {
		this.scrollInterval = scrollInterval;
	}

	/** 开始自动轮播 */
	public void start() {
		// Removing first keeps repeated calls from running two chains at once.
		handler.removeCallbacks(scrollTask);
		if (autoScroll) handler.postDelayed(scrollTask, scrollInterval);
	}

	@Override
	public void onDestroyView() {
		handler.removeCallbacks(scrollTask);
		super.onDestroyView();
	}
}
