/*
 * Shows a five-page guide made of animated pages over a horizontally scrolling city background and
 * four clouds. Scroll callbacks move the background and the clouds in step with the pager's
 * fractional position, each at its own rate. Selecting a page stops the previous page's animation
 * and starts the new one's, finding each page by its position tag. The first page is started once,
 * after the first layout pass.
 */
package com.pritevik.student.ui.guide;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.pritevik.student.online.R;
import com.pritevik.student.ui.view.GuideViewPager;
import com.pritevik.student.ui.view.MyHorizontalScrollView;
import com.nineoldandroids.view.ViewHelper;
import com.ralvarex.util.DisplayUtils;
import com.zenvavex.base.activity.BaseActvity;
import com.zenvavex.base.indicator.viewpager.CirclePageIndicator;

/**
 * 引导页
 */
public class GuideActivity extends BaseActvity implements ViewPager.OnPageChangeListener, ViewTreeObserver.OnGlobalLayoutListener{
	
	private GuideViewPager viewPager ;
	private GuidePagerAdapter adapter;
	/**
	 * Position whose page was last selected, or -1 before any selection.
	 */
	private int currentPage  = -1;
	
	private MyHorizontalScrollView backgroundScroll;//背景城市图片
	private ImageView cloudLeft;//左边云朵
	private ImageView cloudRight;//右边云朵
	private ImageView cloudMiddle;//中间云朵
	private ImageView cloudRightMore;//最右边云朵
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		cloudLeft = (ImageView) findViewById(R.id.imageview_cloud_left);
		cloudMiddle = (ImageView) findViewById(R.id.imageview_cloud_middle);
		cloudRight = (ImageView) findViewById(R.id.imageview_cloud_right);
		cloudRightMore = (ImageView) findViewById(R.id.imageview_cloud_right_more);
		backgroundScroll = (MyHorizontalScrollView) findViewById(R.id.frame_city_background);
		viewPager =(GuideViewPager) findViewById(R.id.viewpager);
		CirclePageIndicator	pageIndicator = (CirclePageIndicator) findViewById(R.id.pager_indicator);
		adapter  = new GuidePagerAdapter();
		viewPager.setAdapter(adapter);
		// Starting is deferred until layout, because each page's pivots are read from measured
		// sizes.
		viewPager.getViewTreeObserver().addOnGlobalLayoutListener(this);
		pageIndicator.setViewPager(viewPager);
		// The activity receives the pager's scroll and selection callbacks through the indicator,
		// which is bound to the pager just above.
		pageIndicator.setOnPageChangeListener(this);
	}

	@Override
	protected void setupViews() {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
		// The clouds use steps of 30 to 50 against 120 for the background, so each layer shifts at
		// its own speed.
		if(backgroundScroll!=null){
			updateBackgroundScroll(position, positionOffset);
			parallaxCloud(cloudLeft, position, positionOffset, 30);
			parallaxCloud(cloudMiddle, position, positionOffset, 30);
			parallaxCloud(cloudRight, position, positionOffset, 50);
			parallaxCloud(cloudRightMore, position, positionOffset, 40);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Pages carry their position as an Integer tag, so the lookup matches by value. When no
		// page is found, nothing is stopped or started, but currentPage still moves on.
		BaseGuideView guideView = (BaseGuideView)viewPager.findViewWithTag(position);
		if(guideView!=null){
			if(currentPage != -1){
				stopCurrentPage();
			}
			guideView.startAnimation();
		}
		currentPage  = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	private void stopCurrentPage(){
		BaseGuideView guideView = (BaseGuideView)viewPager.findViewWithTag(currentPage);
		if(guideView!=null){
			guideView.stopAnimation();
		}
	}
	
	private void updateBackgroundScroll(int position,float positionOffset){
		// The target grows linearly with the fractional position. With c at 240, position 1 and
		// offset 0.5, move is 240 * 0.5 + 240 = 360.
		int c = DisplayUtils.dipToPx(getApplicationContext(), 120.0F);
		int move = (int)(c * positionOffset + position * c);
		backgroundScroll.smoothScrollTo(move , 0);
	}
	
	/**
	 * This uses the same linear offset as the background, with c as the per-page step; the minus
	 * sign moves the cloud left on later pages.
	 */
	private void parallaxCloud(ImageView cloud,int position,float positionOffset,int c){
		int distance = DisplayUtils.dipToPx(getApplicationContext(), c);
		float move = distance * positionOffset + position * distance;
		ViewHelper.setTranslationX(cloud, -move);
	}
	
	private class GuidePagerAdapter extends PagerAdapter{

		/**
		 * Each layout's root must be a BaseGuideView subclass, because createPageView casts it;
		 * getCount's 5 matches these five entries.
		 */
		private int [] layoutIds = new int[]{R.layout.adapter_guide_layout_1,R.layout.adapter_guide_layout_2,
				R.layout.adapter_guide_layout_3,					R.layout.adapter_guide_layout_4,
				R.layout.adapter_guide_layout_5};
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			return createPageView(container,position);
		}
		
		public View createPageView(ViewGroup container,int position){
			BaseGuideView pageView = (BaseGuideView)LayoutInflater.from(container.getContext()).inflate(layoutIds[position], null);
			pageView.setViewPager(viewPager);
			container.addView(pageView);
			// onPageSelected and stopCurrentPage look the page up by this tag.
			pageView.setTag(position);
			return pageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if(object instanceof View){
				container.removeView((View)object);
			}
		}

		@Override
		public int getCount() {
			
			return 5;
		}

		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view  == object;
		}
	}

	@Override
	public void onGlobalLayout() {
		// This runs once, to start the first page; removing the listener keeps later layouts from
		// restarting it.
		onPageSelected(0);
		viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	}
}
