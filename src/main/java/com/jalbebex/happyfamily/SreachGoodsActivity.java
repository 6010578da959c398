/*
 * Shows keyword search results fetched page by page from the server, with price and popularity
 * sorting. onCreate reads the "key" extra, builds the query prefix in url and starts GoodsTask.
 * GoodsTask appends currentPageIndex, fetches in the background and hands the page to dispalyList
 * on the UI thread. dispalyList merges the page into the shared list field, attaches an adapter on
 * page 1, keeps the footer only after a full page and closes the loading dialog. Sort buttons
 * reset to page 1 and rebuild url, while footer taps advance the page, gated by the footer's
 * spinner.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.jalbebex.happyfamily.net.utils.HttpUtils;
import com.jalbebex.happyfamily.util.DialogUtil;
import com.jalbebex.happyfamily.util.UrlManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SreachGoodsActivity extends Activity {
	private ListView listView;
	private LinearLayout list_footer;
	ArrayList<GoodsEntity> list;
	String url;
	private TextView tv_msg;
	private int Id;
	Adapter adapter;
	private ProgressBar loading;
	/**
	 * Row backgrounds alternate between these two by position parity, e.g. position 3 takes the
	 * second.
	 */
	private int[] colors = new int[] { 0xffF5F5F5, 0xffffffff };
	DisplayImageOptions options;
	/**
	 * 1-based page appended to url on each fetch; each sort resets it to 1 and the footer advances
	 * it.
	 */
	int currentPageIndex = 1;
	int pageSize = 10;
	ImageLoader imageLoader = ImageLoader.getInstance();
	ImageLoadingListener animateFirstListener;
	/**
	 * Only the price button sends it, toggling between "a" and "b"; popularity and first-load
	 * requests omit the order parameter.
	 */
	String op = "a";//排序标识
	String key = "";//搜索关键词
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.srearch_result_layout);
		// Closed in dispalyList once the first page arrives.
		DialogUtil.getInstance().show(SreachGoodsActivity.this, "正在加载...");
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		// One placeholder drawable covers loading, empty URI and failure; images are cached in
		// memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.defaul_small_icon)
				.showImageForEmptyUri(R.drawable.defaul_small_icon)
				.showImageOnFail(R.drawable.defaul_small_icon).cacheInMemory(true)
				.cacheOnDisc(true).build();
		animateFirstListener = new AnimateFirstDisplayListener();
		// getExtras() must be non-null and carry "key", as SreachActivity.redirectActivity
		// provides.
		key = HttpUtils.encode(getIntent().getExtras().getString("key"));
		Id = getIntent().getExtras().getInt("Id");
		// The page number is appended at fetch time; the key is URL-encoded. For pageSize 10, key
		// "abc" and page 2 this gives "&a=seach&pageSize=10&keyword=abc&pageCurr=2".
		url = "&a=seach&pageSize="+pageSize+"&keyword="+key+"&pageCurr=";
		
		list_footer = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.list_footer, null);
		LinearLayout head = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.hight_head_layout, null);
		loading = (ProgressBar) list_footer.findViewById(R.id.loadingBar);
		list = new ArrayList<GoodsEntity>();
		listView = (ListView) findViewById(R.id.search_result_list);
		// The header takes position 0, so item positions run one ahead of list indexes.
		listView.addHeaderView(head);
		listView.addFooterView(list_footer);
		setTv_msg((TextView) list_footer.findViewById(R.id.tv_msg));
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header and opens nothing; position 3 shows list index 2.
				if (position != 0) {
					startActivity(new Intent(SreachGoodsActivity.this,GoodsDetailActivity.class)
					.putExtra("Id", list.get(position-1).getGoodsId())
					.putExtra("op", list.get(position-1).getType()));
				}
			}
		});
		final TextView jiage_line = (TextView) this.findViewById(R.id.jiage_line);
		final TextView reqi_line = (TextView) this.findViewById(R.id.renqi_line);
		final ImageView img_jiage = (ImageView) this.findViewById(R.id.img_jiage);
		final ImageView btn_jiantou = (ImageView) this.findViewById(R.id.btn_jiantou);
		LinearLayout btn_price = (LinearLayout) findViewById(R.id.btn_price);
		//按照价格排序
		btn_price.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogUtil.getInstance().show(SreachGoodsActivity.this, "正在加载...");
				reqi_line.setVisibility(View.GONE);
				jiage_line.setVisibility(View.VISIBLE);
				currentPageIndex = 1;
				// A new empty list plus notify clears the old rows at once, before the new order
				// arrives; the Adapter built for page 1 replaces the list again.
				list = new ArrayList<GoodsEntity>();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				btn_jiantou.setBackgroundResource(R.drawable.low_gray);
				// Starting from "a", the first tap sends order=b with the high-to-low icon, and
				// the next sends order=a with low-to-high.
				if(op.equals("a"))
				{
					op = "b";
					img_jiage.setBackgroundResource(R.drawable.jiage_hightolow);
				}else
				{
					op = "a";
					img_jiage.setBackgroundResource(R.drawable.jiage_lowtohigh);
				}
				url = "&a=seach&order="+op+"&pageSize="+pageSize+"&keyword="+key+"&pageCurr=";
				GoodsTask task = new GoodsTask();
				task.execute();
			}
		});
		LinearLayout btn_popularity = (LinearLayout) findViewById(R.id.btn_popularity);
		//热销排序
		btn_popularity.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogUtil.getInstance().show(SreachGoodsActivity.this, "正在加载...");
				reqi_line.setVisibility(View.VISIBLE);
				jiage_line.setVisibility(View.GONE);
				btn_jiantou.setBackgroundResource(R.drawable.jiantou);
				// op is left as it was, so the next price tap toggles from the last price order.
				img_jiage.setBackgroundResource(R.drawable.up_down_gray);
				currentPageIndex = 1;
				list = new ArrayList<GoodsEntity>();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				url = "&a=seach&pageSize="+pageSize+"&keyword="+key+"&pageCurr=";
				GoodsTask task = new GoodsTask();
				task.execute();
			}
		});
		GoodsTask task = new GoodsTask();
		task.execute();
	}

	/**
	 * Called after every fetch, setting the same kind of listener on the footer again; the
	 * spinner's visibility gates repeated taps.
	 */
	public void setUpListeners() {
		// 下一页
		list_footer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// a page still on its way: this tap asks for nothing more
				if (loading.getVisibility() == View.VISIBLE) {
					return;
				}
				// Bumped before the task runs, since GoodsTask reads currentPageIndex when it
				// builds the URL.
				currentPageIndex++;
				loading.setVisibility(View.VISIBLE);
				GoodsTask task = new GoodsTask();
				task.execute();
			}
		});
	}

	/**
	 * Only page 1 attaches the new Adapter. Later pages go into the shared list field that the
	 * attached adapter reads, and that adapter is told.
	 */
	public void dispalyList(ArrayList<GoodsEntity> goodsList) {
		// Built for every page because its constructor does the merge: it resets list on page 1,
		// then appends.
		Adapter pageAdapter = new Adapter(goodsList);
		if (currentPageIndex == 1) {
			adapter = pageAdapter;
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// A full page, e.g. 10 of 10, means more may follow, so the spinner is hidden and the
		// footer kept; a shorter page removes the footer and ends paging.
		if (goodsList.size() == pageSize) {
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

	public class Adapter extends BaseAdapter {

		private LayoutInflater inflater;

		/**
		 * Works on the outer list field; currentPageIndex must already hold the page being shown
		 * when this runs.
		 */
		public Adapter(ArrayList<GoodsEntity> result) {

			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (currentPageIndex == 1) {
				list = new ArrayList<GoodsEntity>();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.sreach_result_item_layout,
						null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Every field is set on each bind, since a recycled row still shows the previous
			// item's values.
			viewHolder.getGoodsName().setText(list.get(position).getGoodsName());
			viewHolder.getNowPrice().setText(list.get(position).getNowPrice());
			viewHolder.getGoodsgOriginalPrice().setText(list.get(position).getOriginalPrice());
			viewHolder.getGoodsgOriginalPrice().getPaint().setStrikeThruText(true); 
			// The original price shows only for items of type 0; other types hide it.
			if(list.get(position).getType() == 0)
			{
				viewHolder.getGoodsgOriginalPrice().setVisibility(View.VISIBLE);
			}else
			{
				viewHolder.getGoodsgOriginalPrice().setVisibility(View.GONE);
			}
			// The item's image path is joined to IMAGEBASEURL, and the listener fades the image in
			// on its first display.
			imageLoader.displayImage(
					UrlManager.IMAGEBASEURL
							+ list.get(position).getGoodsImageUrl(),
							viewHolder.getGoodsPicture(), options, animateFirstListener);
			convertView.setBackgroundColor(colors[position % 2]);
			return convertView;
		}

	}

	/**
	 * Looks up each row view on first access and keeps it for the life of the row view.
	 */
	public class ViewHolder {
		private View baseView;
		private ImageView goodsPicture;
		private TextView goodsName;
		private TextView goodsOriginalPrice;
		private TextView goodsNowPrice;
		@SuppressWarnings("unused")
		private TextView goodsIntroduce;

		public ViewHolder(View baseView) {
			this.baseView = baseView;
		}

		public TextView getGoodsName() {
			if (goodsName == null) {
				goodsName = (TextView) baseView
						.findViewById(R.id.goods_name);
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

	class GoodsTask extends AsyncTask<String, Integer, ArrayList<GoodsEntity>> {

		@Override
		protected ArrayList<GoodsEntity> doInBackground(String... params) {
			// Built on the background thread from the fields current when it runs, e.g. the prefix
			// plus "2" for page 2.
			String q_url = url+currentPageIndex;
			ArrayList<GoodsEntity> list = MethodService.getGoodsListNoLogo(q_url);
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<GoodsEntity> result) {
			super.onPostExecute(result);
			dispalyList(result);
			setUpListeners();
		}
	}

	/**
	 * Fades an image in over 1100 ms only the first time its URI finishes loading in this process;
	 * the static list is shared by every listener and only grows.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap gets no fade and is not recorded, so a later successful load of that
			// URI still fades in.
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
	 * Stores the footer's message view, set once in onCreate.
	 */
	public void setTv_msg(TextView tv_msg) {
		this.tv_msg = tv_msg;
	}

	public TextView getTv_msg() {
		return tv_msg;
	}
}
