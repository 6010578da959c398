/*
 * Shows a paged list of goods matching a search keyword from the launching intent, and opens a
 * detail screen when a row is tapped. onCreate builds the list with a header and a loading footer,
 * then starts a BrandTask for page 1. Each finished task hands its page to dispalyList and rewires
 * the footer so that a tap fetches the next page. Every Adapter instance appends into the
 * activity's shared list field, so only the first adapter is attached and later pages just notify
 * it. Row images load through the shared ImageLoader and fade in only the first time a URL is
 * shown.
 */
package com.jalbebex.happyfamily;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.bribetra.happyfamily.R;
import com.jalbebex.happyfamily.dao.MethodService;
import com.jalbebex.happyfamily.entity.GoodsEntity;
import com.jalbebex.happyfamily.net.utils.HttpUtils;
import com.jalbebex.happyfamily.util.UrlManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class BrandListActivity extends Activity {
	ListView listView;
	/**
	 * Shared backing data for every Adapter and for item clicks; it is replaced by a fresh list
	 * when page 1 is built and appended to for later pages.
	 */
	ArrayList<GoodsEntity> list;
	WindowManager wm;
	Adapter adapter;
	String key;
	private LinearLayout list_footer;
	private ProgressBar loading;
	private TextView tv_msg;
	/**
	 * Row backgrounds alternate by position: even rows get the first colour, odd rows white.
	 */
	private int[] colors = { 0xFFF8F7F3, 0xFFFFFFFF };

	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	ImageLoadingListener animateFirstListener;
	/**
	 * 1-based page number sent as pageCurr and advanced only by a footer tap; dispalyList and the
	 * Adapter constructor test for 1 to choose between replacing and appending.
	 */
	int currentPageIndex = 1;
	/**
	 * A page of exactly this many items is taken to mean more may follow; a shorter page removes
	 * the footer.
	 */
	int pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_list_layout);
		// The keyword is encoded once here, before it is concatenated into every page's query
		// string.
		key = HttpUtils.encode(this.getIntent().getExtras().getString("key"));

		wm = this.getWindowManager();
		animateFirstListener = new AnimateFirstDisplayListener();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.showStubImage(R.drawable.defaul_small_icon)
				.showImageForEmptyUri(R.drawable.defaul_small_icon)
				.showImageOnFail(R.drawable.defaul_small_icon).cacheOnDisc(true)
				.build();

		list_footer = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.list_footer, null);
		loading = (ProgressBar) list_footer.findViewById(R.id.loadingBar);

		list = new ArrayList<GoodsEntity>();
		listView = (ListView) this.findViewById(R.id.brand_list);
		LinearLayout head = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.head_layout, null);
		// The header takes position 0, so the click handler skips it and maps position n to list
		// index n - 1.
		listView.addHeaderView(head);

		listView.addFooterView(list_footer);
		this.setTv_msg((TextView) list_footer.findViewById(R.id.tv_msg));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Example: the first goods row has position 1, which reads list.get(0).
				if (position != 0) {
					BrandListActivity.this.startActivity(new Intent(
							BrandListActivity.this, GoodsBrandActivity.class)
							.putExtra("Id",
									list.get(position - 1).getGoodsId())
							.putExtra("name",
									list.get(position - 1).getGoodsName())
							.putExtra("bigImage",
									list.get(position - 1).getPhoto())
							.putExtra(
									"content",
									list.get(position - 1).getGoodsIntroduce())

							.putExtra("btime",
									list.get(position - 1).getBeginTime())
							.putExtra("etime",
									list.get(position - 1).getEndTime()));
				}
			}
		});
		ImageView img_back = (ImageView) this.findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				BrandListActivity.this.finish();
			}
		});
		// Loads page 1; the footer has no click listener until this task finishes and
		// setUpListeners runs.
		BrandTask task = new BrandTask();
		task.execute();

	}

	public void setUpListeners() {
		// Called after every page arrives, each time replacing the previous listener; the page
		// index is advanced before the task starts, so doInBackground reads the new value.
		list_footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				currentPageIndex++;
				loading.setVisibility(View.VISIBLE);
				BrandTask task = new BrandTask();
				task.execute();
			}
		});
	}

	class BrandTask extends AsyncTask<String, Integer, ArrayList<GoodsEntity>> {
		@Override
		protected ArrayList<GoodsEntity> doInBackground(String... arg0) {
			// For page 2 with the default size this builds
			// &a=seach&type=2&pageSize=10&pageCurr=2&keyword= followed by the encoded key.
			String q_url = "&a=seach&type=2&pageSize=" + pageSize
					+ "&pageCurr=" + currentPageIndex + "&keyword=" + key;
			ArrayList<GoodsEntity> list = MethodService.getALLBandList(q_url);
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<GoodsEntity> result) {
			super.onPostExecute(result);
			// Runs on the UI thread, so the list and footer can be touched here; the footer
			// listener is set only after the page is shown.
			dispalyList(result);
			setUpListeners();
		}
	}

	public void dispalyList(ArrayList<GoodsEntity> entityList) {
		// Constructing the adapter is what stores the page: its constructor appends entityList
		// into the shared list, even when this adapter is then discarded for pages after the
		// first.
		Adapter pageAdapter = new Adapter(entityList);
		if (currentPageIndex == 1) {
			adapter = pageAdapter;
			listView.setAdapter(adapter);
		} else if (adapter != null) {
			// the list view keeps the first adapter, so it must be told about the added items
			adapter.notifyDataSetChanged();
		}

		// Example: page 1 returns 10 items, so the footer stays and its spinner hides; page 3
		// returns 4 items, so the footer is removed and no further page can be requested.
		if (entityList.size() == pageSize) {
			loading.setVisibility(View.GONE);
			if (listView.getFooterViewsCount() == 0 && list_footer != null)
				listView.addFooterView(list_footer);
		} else {
			if (listView.getFooterViewsCount() > 0 && list_footer != null) {
				listView.removeFooterView(list_footer);
			}
		}
	}

	public class Adapter extends BaseAdapter {
		private LayoutInflater inflater;

		public Adapter(ArrayList<GoodsEntity> result) {
			inflater = (LayoutInflater) BrandListActivity.this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// On page 1 the old rows are dropped; later pages keep them, so the attached first
			// adapter sees the growth through the same list.
			if (currentPageIndex == 1)
				list = new ArrayList<GoodsEntity>();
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
		public View getView(int i, View view, ViewGroup arg2) {
			ViewHolder viewHolder;
			// Recycled rows reuse the holder stored in the tag, skipping the view lookups.
			if (view == null) {
				view = inflater.inflate(R.layout.floor_item_layout, null);
				viewHolder = new ViewHolder(view);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			viewHolder.getGoodsName().setText(list.get(i).getGoodsName());
			viewHolder.getGoodsIntroduce().setText(
					list.get(i).getGoodsIntroduce());

			// 网络图片地址
			imageLoader.displayImage(UrlManager.IMAGEBASEURL
					+ list.get(i).getGoodsImageUrl(),
					viewHolder.getGoodsPicture(), options,
					animateFirstListener);

			// The date range is blanked when the introduction equals a fixed placeholder text or
			// the begin time is "0"; otherwise it shows begin ~ end.
			if (list.get(i).getGoodsIntroduce().equals("暂无优惠信息")
					|| list.get(i).getBeginTime().equals("0")) {
				viewHolder.getGoodsTime().setText("");
			} else {
				viewHolder.getGoodsTime().setText(
						list.get(i).getBeginTime() + " ~ "
								+ list.get(i).getEndTime());
			}
			// Set on every bind because recycled rows keep the colour of whatever position they
			// showed before.
			view.setBackgroundColor(colors[i % 2]);

			return view;
		}

	}

	public class ViewHolder {
		private View baseView;
		private TextView goodsName;
		private ImageView goodsPicture;
		private TextView goodsIntroduce;
		private TextView goods_time;

		/**
		 * Each getter looks up its child view on first use and caches it, so a row calls
		 * findViewById once per child.
		 */
		public ViewHolder(View baseView) {
			this.baseView = baseView;
		}

		public TextView getGoodsName() {
			if (goodsName == null) {
				goodsName = (TextView) baseView.findViewById(R.id.goods_name);
			}
			return goodsName;
		}

		public ImageView getGoodsPicture() {
			if (goodsPicture == null) {
				goodsPicture = (ImageView) baseView
						.findViewById(R.id.goods_picture);
			}
			return goodsPicture;
		}

		public TextView getGoodsIntroduce() {
			if (goodsIntroduce == null) {
				goodsIntroduce = (TextView) baseView
						.findViewById(R.id.goods_info);
			}
			return goodsIntroduce;
		}

		public TextView getGoodsTime() {
			if (goods_time == null) {
				goods_time = (TextView) baseView.findViewById(R.id.goods_time);
			}
			return goods_time;
		}
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so the record of shown URLs is shared by every listener
		 * instance and outlives a single activity within the process; it only grows.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The fade lasts 1100 ms and happens only the first time a URI finishes
					// loading; later displays of the same image appear without animation.
					FadeInBitmapDisplayer.animate(imageView, 1100);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Holds the footer's message view; within this class it is set only in onCreate.
	 */
	public void setTv_msg(TextView tv_msg) {
		this.tv_msg = tv_msg;
	}

	public TextView getTv_msg() {
		return tv_msg;
	}
}
