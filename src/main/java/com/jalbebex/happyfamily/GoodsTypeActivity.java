/*
 * Shows one goods category as a paged, sortable list. onCreate reads the type Id from the intent,
 * builds the base query in url and starts a GoodsTask, which appends currentPageIndex to url off
 * the main thread and hands the rows to dispalyList. dispalyList wraps the rows in an Adapter
 * whose constructor writes into the shared list field, clearing it on page 1 and appending on
 * later pages. It also shows or hides the footer that loads the next page. The price and
 * popularity buttons go back to page 1, rebuild url and start a new task, and item clicks open
 * GoodsDetailActivity with the clicked row's goods id.
 */
package com.jalbebex.happyfamily;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.bribetra.happyfamily.R;
import com.jalbebex.happyfamily.dao.MethodService;
import com.jalbebex.happyfamily.entity.GoodsEntity;
import com.jalbebex.happyfamily.util.DialogUtil;
import com.jalbebex.happyfamily.util.UrlManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Sreach List
 */
public class GoodsTypeActivity extends Activity {
	Adapter adapter;// adapter
	ArrayList<GoodsEntity> list;// Data list
	ListView listView;// ListView
	private LinearLayout list_footer = null;// ListView footer
	private ProgressBar loading;
	/**
	 * Row background colours are picked in getView by position modulo the array length (2), so
	 * even rows get the first colour and odd rows the second.
	 */
	private int[] colors = new int[] { 0xFFF5F5F5, 0xFFFFFFFF };
	private int Id;// Goods type id
	private TextView tv_msg;
	/**
	 * The page number is 1-based and is appended to url by GoodsTask; the sort buttons reset it to
	 * 1 and each footer click adds one.
	 */
	int currentPageIndex = 1;// 页码
	int pageSize = 10;// 每页条数
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	ImageLoadingListener animateFirstListener;
	/**
	 * The query string holds everything except the page value and always ends in "&pageCurr=", so
	 * GoodsTask can append currentPageIndex; page 2, for example, gives "...&pageCurr=2".
	 */
	String url;
	/**
	 * This is the price order sent as the order parameter; it starts as "a" and each price click
	 * flips it, so the first click requests "b".
	 */
	String op="a";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.srearch_result_layout);
		// The loading dialog opened here is closed by dispalyList once the first page has been
		// shown.
		DialogUtil.getInstance().show(this, "正在加载...");
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.defaul_small_icon).showImageForEmptyUri(R.drawable.defaul_small_icon)
				.showImageOnFail(R.drawable.defaul_small_icon).cacheInMemory(true).cacheOnDisc(true).build();

		animateFirstListener = new AnimateFirstDisplayListener();
		// The intent must carry extras; getInt returns 0 when "Id" is absent.
		Id = this.getIntent().getExtras().getInt("Id");
		url = "&a=CaProList&pageSize=" + pageSize + "&typeId=" + Id
				+ "&pageCurr=";
		/**
		 * Footer view
		 */
		list_footer = (LinearLayout) LayoutInflater.from(GoodsTypeActivity.this).inflate(R.layout.list_footer, null);
		LinearLayout head = (LinearLayout) LayoutInflater
				.from(GoodsTypeActivity.this).inflate(R.layout.hight_head_layout, null);
		loading = (ProgressBar) list_footer.findViewById(R.id.loadingBar);
		list = new ArrayList<GoodsEntity>();

		listView = (ListView) findViewById(R.id.search_result_list);
		// The header occupies list position 0, which is why item clicks subtract one before
		// indexing list.
		listView.addHeaderView(head);
		listView.addFooterView(list_footer);
		setTv_msg((TextView) list_footer.findViewById(R.id.tv_msg));
		/**
		 * Item click event
		 */
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				// Position 0 is the header row, and clicking it does nothing.
				if(position == 0){
					
				}else{
					Intent intent = new Intent(GoodsTypeActivity.this,
							GoodsDetailActivity.class);
					intent.putExtra("Id", list.get(position-1).getGoodsId());
					GoodsTypeActivity.this.startActivity(intent);
				}
			}

		});

		final TextView jiage_line = (TextView) findViewById(R.id.jiage_line);
		final TextView reqi_line = (TextView) findViewById(R.id.renqi_line);

		final ImageView img_jiage = (ImageView) findViewById(R.id.img_jiage);
		LinearLayout btn_price = (LinearLayout) findViewById(R.id.btn_price);
		final ImageView btn_jiantou = (ImageView) findViewById(R.id.btn_jiantou);
		btn_price.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogUtil.getInstance().show(GoodsTypeActivity.this, "正在加载...");
				reqi_line.setVisibility(View.GONE);
				jiage_line.setVisibility(View.VISIBLE);
				// Starting over means page 1 and an empty list; because the adapter counts the
				// outer list field, notifying it clears the visible rows before the reload
				// arrives.
				currentPageIndex = 1;
				list = new ArrayList<GoodsEntity>();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				btn_jiantou.setBackgroundResource(R.drawable.low_gray);
				// The order toggles between "a" and "b", and the arrow image is set to match the
				// new value.
				if(op.equals("a")){
					op = "b";
					img_jiage
					.setBackgroundResource(R.drawable.jiage_hightolow);
				}else{
					op = "a";
					img_jiage
					.setBackgroundResource(R.drawable.jiage_lowtohigh);
				}
				
				// Unlike the url built in onCreate, this one carries the order, so footer pages
				// loaded later keep the same sort.
				url = "&a=CaProList&order="+op+"&pageSize=" + pageSize
						+ "&typeId=" + Id + "&pageCurr=";
				GoodsTask task = new GoodsTask();
				task.execute();
			}

		});

		LinearLayout btn_popularity = (LinearLayout) findViewById(R.id.btn_popularity);
		btn_popularity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogUtil.getInstance().show(GoodsTypeActivity.this, "正在加载...");
				reqi_line.setVisibility(View.VISIBLE);
				jiage_line.setVisibility(View.GONE);
				btn_jiantou.setBackgroundResource(R.drawable.jiantou);
				img_jiage
						.setBackgroundResource(R.drawable.up_down_gray);
				currentPageIndex = 1;
				list = new ArrayList<GoodsEntity>();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// Popularity drops the order parameter and restores the same query that onCreate
				// builds.
				url = "&a=CaProList&pageSize=" + pageSize
						+ "&typeId=" + Id + "&pageCurr=";
				GoodsTask task = new GoodsTask();
				task.execute();
			}

		});
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GoodsTypeActivity.this.finish();
				GoodsTypeActivity.this.overridePendingTransition(
						R.anim.actshowout, R.anim.actshowback);

			}

		});
		/**
		 * Request Task
		 */
		GoodsTask task = new GoodsTask();
		task.execute();
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		// Releasing the back key finishes the screen with the same animation as img_back; the
		// event is still passed on to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {

				GoodsTypeActivity.this.finish();
				GoodsTypeActivity.this.overridePendingTransition(
						R.anim.actshowout, R.anim.actshowback);

			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Listener of footer view
	 */
	public void setUpListeners() {
		// This runs after every load, so the listener is replaced each time; a click requests the
		// next page and shows the footer spinner until dispalyList hides it.
		list_footer.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				currentPageIndex++;
				loading.setVisibility(View.VISIBLE);
				GoodsTask task = new GoodsTask();
				/**
				 * Request by New Page
				 */
				task.execute();
			}
		});
	}

	/**
	 * Display list data
	 * 
	 * @param entityList
	 */
	public void dispalyList(ArrayList<GoodsEntity> entityList) {
		// Constructing the Adapter is what merges entityList into list, so it happens for every
		// page even when the new adapter is not installed.
		Adapter pageAdapter = new Adapter(entityList);

		if (currentPageIndex == 1) {
			adapter = pageAdapter;
			listView.setAdapter(adapter);

		} else {
			// the list view keeps the page 1 adapter, so it must be told about the added rows
			adapter.notifyDataSetChanged();
		}
		// A full page (pageSize, 10 rows) keeps the footer so another page can be requested; a
		// short page, e.g. 7 rows, removes the footer and ends paging.
		if (entityList.size() == pageSize) {
			loading.setVisibility(View.GONE);
			if (listView.getFooterViewsCount() == 0 && list_footer != null) {
				listView.addFooterView(list_footer);
			}
		} else {
			if (listView.getFooterViewsCount() > 0 && list_footer != null) {
				listView.removeFooterView(list_footer);
			}
		}
		DialogUtil.getInstance().close();
	}

	public void setTv_msg(TextView tv_msg) {
		this.tv_msg = tv_msg;
	}

	public TextView getTv_msg() {
		return tv_msg;
	}

	/**
	 * ListData Adapter
	 *
	 */
	public class Adapter extends BaseAdapter {
		private LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		/**
		 * The constructor writes into the activity's list rather than keeping its own copy, so
		 * every Adapter instance sees the same rows; page 1 starts a fresh list first.
		 */
		public Adapter(ArrayList<GoodsEntity> result) {
			if (currentPageIndex == 1) {
				list = new ArrayList<GoodsEntity>();

			}

			list.addAll(result);// Add more data to list object
			notifyDataSetChanged();

		}

		@Override
		public int getCount() {

			// The count comes from the shared list field, so a reassignment of list elsewhere
			// changes what every adapter shows.
			return list.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A row is inflated only when no recycled view is offered; recycled rows reuse the
			// ViewHolder stored in their tag.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.sreach_result_item_layout, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.getGoodsName()
					.setText(list.get(position).getGoodsName());
			viewHolder.getNowPrice().setText(
					"￥" + list.get(position).getNowPrice());
			viewHolder.getGoodsgOriginalPrice().setText(
					"￥" + list.get(position).getOriginalPrice());
			viewHolder.getGoodsgOriginalPrice()
					.getPaint().setStrikeThruText(true); 
			// The image URL is UrlManager.IMAGEBASEURL plus the goods image path; options show the
			// stub drawable while loading, on failure and for an empty URI.
			imageLoader.displayImage(UrlManager.IMAGEBASEURL
					+ list.get(position).getGoodsImageUrl(), viewHolder
					.getGoodsPicture(), options, animateFirstListener);
			// For example, position 3 gives colorPos 1, so that row is white.
			int colorPos = position % colors.length;
			convertView.setBackgroundColor(colors[colorPos]);
			return convertView;
		}

	}

	public class ViewHolder {
		private TextView goodsName;
		@SuppressWarnings("unused")
		private TextView goodsIntroduce;
		private View baseView;
		private TextView goodsNowPrice;
		private TextView goodsOriginalPrice;
		private ImageView goodsPicture;

		/**
		 * Each getter looks up its view by id on the first call and caches it, so findViewById
		 * runs at most once per view per row.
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

		public TextView getGoodsgOriginalPrice() {
			if (goodsOriginalPrice == null) {
				goodsOriginalPrice = (TextView) baseView
						.findViewById(R.id.goods_original_price);
			}
			return goodsOriginalPrice;
		}

		public TextView getNowPrice() {
			if (goodsNowPrice == null) {
				goodsNowPrice = (TextView) baseView
						.findViewById(R.id.goods_now_price);
			}
			return goodsNowPrice;
		}
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * The list is static and synchronized, so all listeners share one record of the URIs that
		 * have already been faded in.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only the first successful load of a URI fades in over 1100 ms; later displays of
				// that URI appear without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 1100);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Background Task of Categroy List
	 *
	 */
	class GoodsTask extends AsyncTask<String, Integer, ArrayList<GoodsEntity>> {
		public GoodsTask() {
			super();
		}

		@Override
		protected ArrayList<GoodsEntity> doInBackground(String... params) {
			// The task reads url and currentPageIndex when it runs, so it uses whatever the latest
			// button or footer click set.
			String q_url = url + currentPageIndex;
			ArrayList<GoodsEntity> list = MethodService.getMainGoodsList(q_url);
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<GoodsEntity> result) {
			// This runs on the main thread, so it can update the list view and the footer
			// directly.
			super.onPostExecute(result);
			/**
			 * Display list
			 */
			dispalyList(result);
			/**
			 * Listener of footer
			 */
			setUpListeners();
		}
	}
}
