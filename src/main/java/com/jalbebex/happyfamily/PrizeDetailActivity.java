/*
 * Shows one prize from the String extras of the launching Intent: the score, name and description
 * as text, and one to three pictures in a swipeable pager. onCreate builds one ImageView and one
 * indicator dot per picture URL in the same loop, so imageList, imageViews and dots stay
 * index-aligned. MyAdapter returns those prebuilt views by position, and MyPageChangeListener
 * recolours the dots as the selected page changes.
 */
package com.jalbebex.happyfamily;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.bribetra.happyfamily.R;
import com.jalbebex.happyfamily.util.UrlManager;
import com.jalbebex.happyfamily.util.UserUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PrizeDetailActivity extends Activity {

	DisplayImageOptions options;
	ImageLoader imageLoader = ImageLoader.getInstance();
	ImageLoadingListener animateFirstListener;
	private String mid;

	WindowManager wm ;

	ArrayList<String> imageList;

	private ViewPager viewPager;
	private List<ImageView> imageViews;
	private List<View> dots;
	private int currentItem = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prize_detail_layout);
		wm = this.getWindowManager();

		imageList=new ArrayList<String>();
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.defaul_small_icon)
				.showImageForEmptyUri(R.drawable.defaul_small_icon)
				.showImageOnFail(R.drawable.defaul_small_icon).cacheInMemory(true)
				.cacheOnDisc(true).build();
		ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		animateFirstListener = new AnimateFirstDisplayListener();
		viewPager = (ViewPager) findViewById(R.id.vp);
		imageViews = new ArrayList<ImageView>();
		dots = new ArrayList<View>();
		// Pager height is two thirds of the screen width less 20 px, with integer division. A 720
		// px wide screen gives (700/3)*2 = 233*2 = 466 px.
		int h = ((wm.getDefaultDisplay().getWidth()-20)/3)*2;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,h);
		viewPager.setLayoutParams(lp);

		mid=getIntent().getExtras().getString("id");

		TextView prize_score = (TextView) findViewById(R.id.prize_score);
		prize_score.setText("积分:"+getIntent().getExtras().getString("score"));

		TextView prize_title = (TextView) findViewById(R.id.prize_title);
		prize_title.setText(getIntent().getExtras().getString("name"));

		TextView prize_info = (TextView) findViewById(R.id.prize_info);
		prize_info.setText(getIntent().getExtras().getString("content"));

		// The main picture is always page 0. The second and third pictures are added only when
		// their extra is a non-empty string, which gives one to three pages.
		imageList.add(getIntent().getExtras().getString("imageUrl"));
		LinearLayout dot_box = (LinearLayout) findViewById(R.id.dot_box);
		if(!getIntent().getExtras().getString("two").equals("")){
			imageList.add(getIntent().getExtras().getString("two"));
		}
		if(!getIntent().getExtras().getString("three").equals("")){
			imageList.add(getIntent().getExtras().getString("three"));
		}
		// Passes this same list object to UserUtil's shared instance.
		UserUtil.getInstance().setImageUrlList(imageList);
		for (int i =0 ; i < imageList.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			imageLoader.displayImage(UrlManager.IMAGEBASEURL+imageList.get(i), imageView, options, animateFirstListener);
			imageViews.add(imageView);
			LinearLayout lin = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dot_view_layout, null);
			ImageView view=(ImageView) lin.findViewById(R.id.dot_view);
			// Only the first dot is set green here, matching page 0 shown on open and
			// oldPosition's starting value.
			if (i == 0) {
				view.setBackgroundResource(R.drawable.doc_green);
			} 
			dot_box.addView(lin);
			imageView.setTag(i);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			// dots[i] pairs with imageViews[i] and imageList[i], and the page listener depends on
			// this pairing.
			dots.add(view);
		}

		// The adapter counts pages from imageList. That count must equal the size of imageViews,
		// because instantiateItem indexes imageViews by position.
		viewPager.setAdapter(new MyAdapter(imageList));
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
	}

	/**
	 * Fades each image in only once, like the list screen's listener, but keeps its own static
	 * record. An image that already faded in on the list screen still fades the first time it
	 * loads here.
	 */
	private static class AnimateFirstDisplayListener extends
	SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 1100);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	/**
	 * 填充ViewPager的页面适配器
	 * 
	 */
	private class MyAdapter extends PagerAdapter {
		private ArrayList<String> _entity;

		public MyAdapter(ArrayList<String> entity) {

			_entity = entity;


		}

		@Override
		public int getCount() {
			return _entity.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is its ImageView itself, so comparing identity is enough.
			return arg0 == arg1;
		}

		/**
		 * Removes the view from the pager but keeps it in imageViews, so instantiateItem can add
		 * the same ImageView back when the page returns.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		/**
		 * Returns the prebuilt view instead of creating one, so each picture is requested only
		 * once per screen.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			imageViews.get(position).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			((ViewPager) container).addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		/**
		 * No pager state is saved, and restoreState ignores what it receives.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}


	/**
	 * 当ViewPager中页面的状态发生改变时调用
	 * 
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Starts at 0 to match the dot set green in onCreate.
		 */
		private int oldPosition = 0;

		/**
		 * Greys the previously selected dot and makes the new one green. Swiping from page 0 to
		 * page 1, for example, turns dot 0 grey and dot 1 green, then stores 1.
		 */
		public void onPageSelected(int position) {

			currentItem = position;
			dots.get(oldPosition).setBackgroundResource(R.drawable.dot_gray);
			dots.get(position).setBackgroundResource(R.drawable.doc_green);
			oldPosition = position;

		}

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

	}


}
