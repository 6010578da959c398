/*
 * Shows one brand's goods as a paged list. A header built from the launching intent's extras
 * (cover image, name, offer text and time) sits above rows that are fetched page by page in the
 * background. GoodsTask builds a query from pageSize, the brand Id and currentPageIndex, then
 * hands the result to dispalyList. The Adapter constructor that dispalyList runs adds the header
 * once and appends the page to the shared list field. Tapping the footer advances currentPageIndex
 * and starts another GoodsTask, and the footer is removed once a page comes back shorter than
 * pageSize.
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
import android.view.WindowManager;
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
import com.jalbebex.happyfamily.entity.GoodsEntity;
import com.jalbebex.happyfamily.util.UrlManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GoodsBrandActivity extends Activity {
	ListView listView;
	ArrayList<GoodsEntity> list;
	Adapter adapter;
	// alternating row background colors
	private int[] colors = new int[] { 0xFFF8F7F3, 0xFFFFFFFF };
	/**
	 * Page number sent as pageCurr; on page 1 the list is reset and a new adapter is attached, and
	 * on any higher page the rows are appended.
	 */
	int currentPageIndex = 1;
	/**
	 * Rows requested per page; a page that returns exactly this many rows keeps the load-more
	 * footer, and a shorter page removes it.
	 */
	int pageSize = 10;
	private int Id;
	private TextView tv_msg;
	private LinearLayout list_footer;
	private ProgressBar loading;
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	ImageLoadingListener animateFirstListener;
	WindowManager wm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_layout);
		wm = this.getWindowManager();
		options = new DisplayImageOptions.Builder().cacheInMemory(true).showStubImage(R.drawable.defaul_small_icon).showImageForEmptyUri(R.drawable.defaul_small_icon).showImageOnFail(R.drawable.defaul_small_icon)
				.cacheOnDisc(true).build();

		// getExtras() is dereferenced directly, so the launching intent has to carry extras; if
		// the Id key is absent, getInt returns 0.
		Id = getIntent().getExtras().getInt("Id");
		list_footer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		animateFirstListener = new AnimateFirstDisplayListener();
		loading = (ProgressBar) list_footer.findViewById(R.id.loadingBar);
		list = new ArrayList<GoodsEntity>();
		listView = (ListView) this.findViewById(R.id.search_result_list);
		// The footer is attached before the first page arrives; dispalyList later keeps or removes
		// it depending on the page size.
		listView.addFooterView(list_footer);
		this.setTv_msg((TextView) list_footer.findViewById(R.id.tv_msg));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the brand header added by addHeader, so row N of list sits at
				// position N+1; e.g. tapping position 3 opens list.get(2).
				if (position != 0) {
					startActivity(new Intent(GoodsBrandActivity.this, GoodsDetailActivity.class).putExtra("Id", list.get(position - 1).getGoodsId()).putExtra("op",list.get(position-1).getType()));
				}

			}
		});

		ImageView img_back = (ImageView) this.findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GoodsBrandActivity.this.finish();
				GoodsBrandActivity.this.overridePendingTransition(R.anim.actshowout, R.anim.actshowback);
			}
		});

		GoodsTask task = new GoodsTask();
		task.execute();

	}

	public void addHeader() {
		LinearLayout head = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.brand_title_layout, null);
		ImageView brand_cover_image = (ImageView) head.findViewById(R.id.brand_cover_image);
		// The cover height is half the screen width, e.g. 540 px on a 1080 px wide display, which
		// gives a 2:1 banner.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, wm.getDefaultDisplay().getWidth() / 2);
		brand_cover_image.setLayoutParams(lp);
		imageLoader.displayImage(UrlManager.IMAGEBASEURL + this.getIntent().getExtras().getString("bigImage"), brand_cover_image, options, animateFirstListener);

		TextView txt_brand_name = (TextView) head.findViewById(R.id.txt_brand_name);
		TextView txt_activity_info = (TextView) head.findViewById(R.id.txt_activity_info);
		TextView txt_activity_time = (TextView) head.findViewById(R.id.txt_activity_time);
		txt_brand_name.setText(this.getIntent().getExtras().getString("name"));
		txt_activity_info.setText(this.getIntent().getExtras().getString("content"));
		try {
			// The time range is filled only when content differs from the fixed no-offer text and
			// btime is not "0"; a missing content or btime extra makes getString return null, the
			// exception from equals is caught, and the time text stays as laid out.
			if(!this.getIntent().getExtras().getString("content").equals("暂无优惠信息") && !this.getIntent().getExtras().getString("btime").equals("0")){
				txt_activity_time.setText(this.getIntent().getExtras().getString("btime") + " ~ " + this.getIntent().getExtras().getString("etime"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// addHeader runs from every Adapter constructor, once per loaded page, so this check keeps
		// the header from being added again.
		if (listView.getHeaderViewsCount() <= 0)
			listView.addHeaderView(head);
	}

	/**
	 * On back-key release the activity finishes with the same transition as the back image, and
	 * the event is still passed on to the default handling.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			this.finish();
			this.overridePendingTransition(R.anim.actshowout, R.anim.actshowback);
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Runs after every page load and replaces the footer listener each time; each tap requests the
	 * next page and shows the loading bar until dispalyList hides it or removes the footer.
	 */
	public void setUpListeners() {
		list_footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				currentPageIndex++;
				loading.setVisibility(View.VISIBLE);
				GoodsTask task = new GoodsTask();
				task.execute();
			}
		});
	}

	public void dispalyList(ArrayList<GoodsEntity> entityList) {
		// Creating the adapter is what adds the header and appends entityList to the shared list,
		// even for pages after the first, where this instance is then dropped.
		Adapter pageAdapter = new Adapter(entityList);
		// The adapter is only attached for page 1; later pages reuse the attached adapter
		// instance, which reads the shared list field and is told about the appended rows.
		if (currentPageIndex == 1) {
			adapter = pageAdapter;
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// A full page means more rows may follow, so the footer stays; e.g. with pageSize 10, a
		// page of 10 rows keeps it and a page of 7 rows removes it.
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
	}

	class GoodsTask extends AsyncTask<String, Void, ArrayList<GoodsEntity>> {

		@Override
		protected ArrayList<GoodsEntity> doInBackground(String... params) {
			// Reads the outer fields when it runs, so currentPageIndex must already be advanced
			// before execute; e.g. page 2 of brand 5 gives
			// &a=brandProList&pageSize=10&brandId=5&pageCurr=2.
			String q_url = "&a=brandProList&pageSize=" + pageSize + "&brandId=" + Id + "&pageCurr=" + currentPageIndex;
			ArrayList<GoodsEntity> list = MethodService.getBrandGoodsList(q_url);
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<GoodsEntity> result) {
			super.onPostExecute(result);
			dispalyList(result);
			setUpListeners();
		}
	}

	public class Adapter extends BaseAdapter {
		private LayoutInflater inflater;

		public Adapter(ArrayList<GoodsEntity> result) {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			addHeader();
			// Page 1 starts a fresh list and drops rows from any earlier load; later pages append
			// to it.
			if (currentPageIndex == 1)
				list = new ArrayList<GoodsEntity>();
			list.addAll(result);
			notifyDataSetChanged();
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;
			// Rows are recycled: a new row gets a ViewHolder stored as its tag, and a recycled row
			// reuses that holder.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.sreach_result_item_layout, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.getGoodsName().setText(list.get(position).getGoodsName());
			viewHolder.getNowPrice().setText("￥" + list.get(position).getNowPrice());
			viewHolder.getGoodsgOriginalPrice().setText("￥" + list.get(position).getOriginalPrice());
			viewHolder.getGoodsgOriginalPrice().getPaint().setStrikeThruText(true);

			// The original price shows only for type 0 goods and is hidden otherwise; both
			// branches set visibility, so a recycled row never keeps the previous row's state.
			if (list.get(position).getType() == 0) {
				viewHolder.getGoodsgOriginalPrice().setVisibility(View.VISIBLE);
			} else {
				viewHolder.getGoodsgOriginalPrice().setVisibility(View.GONE);
			}
			imageLoader.displayImage(UrlManager.IMAGEBASEURL + list.get(position).getGoodsImageUrl(), viewHolder.getGoodsPicture(), options, animateFirstListener);
			// Even positions get the first color and odd positions the second, e.g. position 0 is
			// 0xFFF8F7F3 and position 1 is white.
			convertView.setBackgroundColor(colors[(position % 2)]);

			return convertView;
		}

	}

	public class ViewHolder {
		private View baseView;
		private TextView goodsName;
		private ImageView goodsPicture;
		private TextView goodsIntroduce;
		private TextView goodsOriginalPrice;
		private TextView goodsNowPrice;

		public ViewHolder(View baseView) {
			this.baseView = baseView;
		}

		/**
		 * Each getter looks up its view on first use and caches it, so binding a recycled row
		 * makes no further findViewById calls.
		 */
		public TextView getGoodsName() {
			if (goodsName == null) {
				goodsName = (TextView) baseView.findViewById(R.id.goods_name);
			}
			return goodsName;
		}

		public ImageView getGoodsPicture() {
			if (goodsPicture == null)
				goodsPicture = (ImageView) baseView.findViewById(R.id.goods_picture);
			return goodsPicture;
		}

		public TextView getGoodsgOriginalPrice() {
			if (goodsOriginalPrice == null)
				goodsOriginalPrice = (TextView) baseView.findViewById(R.id.goods_original_price);
			return goodsOriginalPrice;
		}

		public TextView getNowPrice() {
			if (goodsNowPrice == null)
				goodsNowPrice = (TextView) baseView.findViewById(R.id.goods_now_price);
			return goodsNowPrice;
		}

	}

	public void setTv_msg(TextView tv_msg) {
		this.tv_msg = tv_msg;
	}

	public TextView getTv_msg() {
		return tv_msg;
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so the record of shown URIs is shared by all listener instances for the life of
		 * the process; the synchronized wrapper guards its contains and add calls.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only the first completed load of a URI fades in over 1100 ms; later loads of the
				// same URI, such as recycled rows scrolling back, appear without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 1100);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
