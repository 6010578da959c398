/*
 * Shows a paged list of prizes and opens a detail screen for the tapped one. onCreate adds a
 * header and a footer to the list and starts a GoodsTask for page 1. Each task fetches one page
 * off the main thread and passes it to dispalyList, which appends it to the shared list field
 * through a new Adapter and then installs the footer's click listener again. Tapping the footer
 * raises currentPageIndex and starts the next task. A page shorter than pageSize removes the
 * footer, which ends paging.
 */
package com.jalbebex.happyfamily;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.bribetra.happyfamily.R;
import com.jalbebex.happyfamily.dao.MethodService;
import com.jalbebex.happyfamily.entity.GoodsTypeEntity;
import com.jalbebex.happyfamily.util.UrlManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PrizeActivity extends Activity {

	/**
	 * Row backgrounds alternate by adapter position through position%2 in getView: even rows are
	 * white and odd rows are light grey.
	 */
	private int[] colors = { Color.WHITE, 0xFFF5F5F5 };  

	ListView listView;

	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	ImageLoadingListener animateFirstListener;
	/**
	 * Holds every page loaded so far, in order. It backs both the item-click lookup and the
	 * adapter; Adapter's constructor replaces it on page 1 and appends to it after that.
	 */
	ArrayList<GoodsTypeEntity> list;
	Adapter adapter;

	private LinearLayout list_footer;
	private ProgressBar loading;

	/**
	 * The 1-based page number sent to the server. It is raised before each footer-driven fetch and
	 * is read both by the background task and by dispalyList to tell page 1 from later pages.
	 */
	int currentPageIndex = 1;
	int pageSize = 10;

	private TextView tv_msg;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prize_layout);
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.defaul_small_icon)
				.showImageForEmptyUri(R.drawable.defaul_small_icon)
				.showImageOnFail(R.drawable.defaul_small_icon).cacheInMemory(true)
				.cacheOnDisc(true).build();
		animateFirstListener = new AnimateFirstDisplayListener();
		list = new ArrayList<GoodsTypeEntity>();
		listView = (ListView) findViewById(R.id.search_result_list);
		RelativeLayout title = (RelativeLayout) findViewById(R.id.title);
		title.getBackground().setAlpha(230);
		LinearLayout list_head=(LinearLayout) LayoutInflater.from(this).inflate(R.layout.head_layout, null);
		list_footer=(LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		loading=(ProgressBar)list_footer.findViewById(R.id.loadingBar);
		listView.addFooterView(list_footer);
		setTv_msg((TextView)list_footer.findViewById(R.id.tv_msg));
		listView.addHeaderView(list_head);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				// 头部和底部不对应奖品
				if (position < 1 || position > list.size()) {
					return;
				}
				// ListView counts the header as position 0, so the list index is position-1:
				// tapping the third prize gives position 3 and list.get(2). The goods id is joined
				// with "" so it travels as a String.
				startActivity(new Intent(PrizeActivity.this,PrizeDetailActivity.class)
				.putExtra("imageUrl", list.get(position-1).getGoodsImageUrl())
				.putExtra("score", list.get(position-1).getScore())
				.putExtra("title", list.get(position-1).getContent())
				.putExtra("content", list.get(position-1).getContent())
				.putExtra("two", list.get(position-1).getPicTwo())
				.putExtra("three", list.get(position-1).getPicThree())
				.putExtra("name", list.get(position-1).getGoodsName())
				.putExtra("id", list.get(position-1).getGoodsId() + "")
				);
			}
		});

		ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Loads page 1, since currentPageIndex starts at 1. The footer listener is installed only
		// when this task finishes.
		GoodsTask task = new GoodsTask();
		task.execute();
	}

	public void setTv_msg(TextView tv_msg) {
		this.tv_msg = tv_msg;
	}

	public TextView getTv_msg() {
		return tv_msg;
	}
	/**
	 * This runs after every finished page, so each call replaces the footer's listener instead of
	 * adding another one.
	 */
	public void setUpListeners(){  
		//列表底部的点击监听：加载下一页
		list_footer.setOnClickListener(new View.OnClickListener()  
		{  
			@Override
			public void onClick(View arg0)  
			{  
				// a page still on its way: this tap asks for nothing more
				if (loading.getVisibility() == View.VISIBLE) {
					return;
				}
				// The index is raised before the task starts because doInBackground builds its
				// query from this field.
				currentPageIndex++;  
				// The spinner is hidden again in dispalyList when a full page arrives.
				loading.setVisibility(View.VISIBLE);
				GoodsTask task = new GoodsTask();
				task.execute();
			}  
		});  
	}

	/**
	 * Example with pageSize 10: page 1 returns 10 items, so the spinner hides and the footer
	 * stays. Page 2 returns 4, so the list grows to 14 and the footer is removed, which leaves no
	 * way to request page 3.
	 */
	public void dispalyList(ArrayList<GoodsTypeEntity> entityList) {
		Adapter pageAdapter = new Adapter(entityList);
		// For later pages, the new Adapter appends to the same list that the first adapter's
		// getCount and getView read, so the ListView keeps its first adapter, which is told.
		if (currentPageIndex == 1) {
			adapter = pageAdapter;
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		if (entityList.size() == pageSize) {
			loading.setVisibility(View.GONE); 
			// The footer is added back only when none is attached, so it is never added twice.
			if (listView.getFooterViewsCount() == 0 && list_footer != null) {  
				listView.addFooterView(list_footer);  
			}
		} else {
			if (listView.getFooterViewsCount() > 0 && list_footer != null) {
				listView.removeFooterView(list_footer);  
			}
		}

	}

	/**
	 * Fades a bitmap in over 1100 ms only the first time its URI finishes loading. displayedImages
	 * is static, so every instance shares it for the life of the process, and a later load of the
	 * same URI just appears without the fade.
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
	 * Each constructor call merges its page into the outer list. Only the page-1 instance is ever
	 * attached to the ListView, and it reads list directly in getCount and getView, so later
	 * instances serve only to append their page.
	 */
	public class Adapter extends BaseAdapter {
		private LayoutInflater inflater;

		public Adapter(ArrayList<GoodsTypeEntity> result) {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Page 1 starts a new list object, which drops anything held before.
			if (currentPageIndex == 1) {
				list = new ArrayList<GoodsTypeEntity>();
			}
			list.addAll(result);
			notifyDataSetChanged();

		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row reuses the ViewHolder stored in its tag, so child views are looked up
			// only once for each inflated row.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.prize_item_layout, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.getPrizeName().setText(list.get(position).getGoodsName());
			viewHolder.getPrizeScore().setText("积分:"+list.get(position).getScore());
			// Server image paths are joined to UrlManager.IMAGEBASEURL. The options show the small
			// default icon while loading, for an empty URI and when loading fails.
			imageLoader.displayImage(
					UrlManager.IMAGEBASEURL+list.get(
							position).getGoodsImageUrl(),
							viewHolder.getPrizePicture(), options, animateFirstListener);
			// The position here does not count the header, so the first prize row is white.
			convertView.setBackgroundColor(colors[position%2]);
			return convertView;
		}

	}

	/**
	 * Looks up each child view on its first request and caches it, so later binds of a recycled
	 * row skip findViewById.
	 */
	public class ViewHolder {

		private TextView prize_name;
		private ImageView prize_picture;
		private TextView prize_score;
		private View baseView;

		public ViewHolder(View baseView) {
			this.baseView=baseView;
		}

		public TextView getPrizeName(){
			if(prize_name==null){
				prize_name=(TextView)baseView.findViewById(R.id.prize_name);
			}
			return prize_name;
		}
		public ImageView getPrizePicture(){
			if(prize_picture==null){
				prize_picture=(ImageView)baseView.findViewById(R.id.prize_picture);
			}
			return prize_picture;
		}
		public TextView getPrizeScore(){
			if(prize_score==null){
				prize_score=(TextView)baseView.findViewById(R.id.prize_score);
			}
			return prize_score;
		}
	}

	class GoodsTask extends
	AsyncTask<String, android.R.integer, ArrayList<GoodsTypeEntity>> {

		@Override
		protected ArrayList<GoodsTypeEntity> doInBackground(String... arg0) {
			ArrayList<GoodsTypeEntity> list = MethodService
					.getPrizeFloor("&a=scorePrizeList&pageCurr="+currentPageIndex+"&pageSize="+pageSize, "6");
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<GoodsTypeEntity> result) {
			// Runs on the main thread, so it can update the list and the footer. The footer
			// listener is first installed here, after page 1 is shown.
			super.onPostExecute(result);
			dispalyList(result);
			setUpListeners();
		}

	}
}
