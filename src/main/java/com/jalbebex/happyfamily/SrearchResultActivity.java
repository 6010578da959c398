/*
 * Shows a paged list of goods for the event whose id comes in the launching intent's "Id" extra.
 * GoodsTask fetches each page of 10 off the main thread through MethodService and hands the rows
 * to dispalyList. The url field holds the query prefix and currentPageIndex holds the page;
 * GoodsTask joins the two when it runs. The price and popularity headers reset both to page 1 and
 * reload. Adapter appends each page into the shared list field, ViewHolder caches row views, and
 * tapping the footer requests the next page.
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
import com.jalbebex.happyfamily.util.DialogUtil;
import com.jalbebex.happyfamily.util.UrlManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SrearchResultActivity extends Activity {
	ArrayList<GoodsEntity> list;
	private LinearLayout list_footer;
	private ProgressBar loading;
	ListView listView;
	Adapter adapter;
	/**
	 * Row backgrounds are picked by position % 2: even rows are light grey and odd rows are white.
	 */
	private int colors[] = new int[] { 0xFFF5F5F5, 0xFFFFFFFF };
	/**
	 * The page number starts at 1. GoodsTask appends it to url, and each sort tap resets it to 1.
	 */
	int currentPageIndex = 1;
	int pageSize = 10;
	String url;
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	ImageLoadingListener animateFirstListener;
	private TextView tv_msg;
	/**
	 * The price sort order, sent as the order parameter once the price header has been tapped.
	 */
	String op="a";
	private int Id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.srearch_result_layout);
		DialogUtil.getInstance().show(this, "正在加载...");
		options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.showStubImage(R.drawable.defaul_small_icon)
			.showImageForEmptyUri(R.drawable.defaul_small_icon)
			.showImageOnFail(R.drawable.defaul_small_icon).cacheOnDisc(true)
			.build();
		animateFirstListener = new AnimateFirstDisplayListener();
		Id = this.getIntent().getExtras().getInt("Id");
		// The prefix ends with "pageCurr=" so GoodsTask can append the page. For example, Id 7 and
		// page 2 give "&a=eventProList&pageSize=10&id=7&pageCurr=2".
		url="&a=eventProList&pageSize="+pageSize+"&id="+Id+"&pageCurr=";
		list_footer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_footer, null);
		LinearLayout head = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.hight_head_layout, null);
		loading = (ProgressBar) list_footer.findViewById(R.id.loadingBar);
		list = new ArrayList<GoodsEntity>();
		listView = (ListView) findViewById(R.id.search_result_list);
		// The header takes list position 0, which shifts every data row down by one.
		listView.addHeaderView(head);
		listView.addFooterView(list_footer);
		setTv_msg((TextView) list_footer.findViewById(R.id.tv_msg));
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long id) {
				// Position 0 is the header, so the row at arg2 is list index arg2-1; for example,
				// a tap at position 3 opens list item 2 and passes its goods id and type.
				if (arg2!=0)
				startActivity(new Intent(SrearchResultActivity.this,GoodsDetailActivity.class).putExtra("Id", list.get(arg2-1).getGoodsId()).putExtra("op", list.get(arg2-1).getType()));
				
			}
		});
		ImageView img_back=(ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SrearchResultActivity.this.finish();
				overridePendingTransition(R.anim.actshowout, R.anim.actshowback);
			}
		});
		
		final TextView jiage_line=(TextView)findViewById(R.id.jiage_line);
		final TextView reqi_line=(TextView)findViewById(R.id.renqi_line);
		final ImageView img_jiage=(ImageView)findViewById(R.id.img_jiage);
		final ImageView btn_jiantou=(ImageView)findViewById(R.id.btn_jiantou);
		
		LinearLayout btn_price=(LinearLayout)findViewById(R.id.btn_price);
		btn_price.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DialogUtil.getInstance().show(SrearchResultActivity.this, "正在加载...");
				reqi_line.setVisibility(View.GONE);
				jiage_line.setVisibility(View.VISIBLE);
				currentPageIndex=1;
				// getCount reads the list field, so swapping in an empty list and notifying clears
				// the rows while page 1 reloads.
				list=new ArrayList<GoodsEntity>();
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
				btn_jiantou.setBackgroundResource(R.drawable.low_gray);
				// The first tap turns "a" into "b" and shows the high-to-low icon. The next tap
				// turns it back to "a" with the low-to-high icon.
				if(op.equals("a")){
					op="b";
					img_jiage.setBackgroundResource(R.drawable.jiage_hightolow);
				}else{
					op="a";
					img_jiage.setBackgroundResource(R.drawable.jiage_lowtohigh);
				}
				url="&a=eventProList&order="+op+"&pageSize="+pageSize+"&id="+Id+"&pageCurr=";
				GoodsTask task=new GoodsTask();
				task.execute();
			}
		});
		LinearLayout btn_popularity=(LinearLayout)findViewById(R.id.btn_popularity);
		btn_popularity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil.getInstance().show(SrearchResultActivity.this, "正在加载...");
				btn_jiantou.setBackgroundResource(R.drawable.jiantou);
				img_jiage.setBackgroundResource(R.drawable.up_down_gray);
				reqi_line.setVisibility(View.VISIBLE);
				jiage_line.setVisibility(View.GONE);
				currentPageIndex=1;
				list=new ArrayList<GoodsEntity>();
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
				// Popularity drops the order parameter, so the query matches the initial load.
				url="&a=eventProList&pageSize="+pageSize+"&id="+Id+"&pageCurr=";
				GoodsTask task=new GoodsTask();
				task.execute();
			}
		});
		
		GoodsTask task = new GoodsTask();
		task.execute();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// On release of the back key, the activity finishes with the same exit animation as the
		// back image, and the event is still passed on to super.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_UP){
			finish();
			overridePendingTransition(R.anim.actshowout, R.anim.actshowback);
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * This runs after every page load, and each call replaces the footer's click listener. The
	 * page is incremented before the task starts, so the task fetches the next page.
	 */
	public void setUpListeners() {
		list_footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currentPageIndex++;
				loading.setVisibility(View.VISIBLE);
				GoodsTask task = new GoodsTask();
				task.execute();
			}
		});
	}
	
	/**
	 * Only the page 1 adapter is attached; later pages build an adapter that appends to the shared
	 * list field, and the attached adapter is told about the added rows.
	 */
	public void dispalyList(ArrayList<GoodsEntity> result) {
		// Building the adapter is what merges result into list, and on page 1 it resets the list
		// first. So this runs for every page, even when the new adapter is then discarded.
		Adapter pageAdapter = new Adapter(result);
		if (currentPageIndex == 1) {
			adapter = pageAdapter;
			listView.setAdapter(adapter);
		} else if (adapter != null) {
			// the list view keeps the first adapter, so it must be told about the added items
			adapter.notifyDataSetChanged();
		}
		
		// A full page of pageSize rows may mean more rows follow, so the footer stays and its
		// spinner hides. A shorter page, for example 4 of 10, removes the footer and ends paging.
		if (result.size() == pageSize) {
			loading.setVisibility(View.GONE);
			if (listView.getFooterViewsCount() == 0 && list_footer != null) {
				listView.addFooterView(list_footer);
			}
		} else {
			if (listView.getFooterViewsCount() > 0 && list_footer != null) {
				listView.removeFooterView(list_footer);
			}
		}
		// Closes the loading dialog opened in onCreate or by a sort tap.
		DialogUtil.getInstance().close();
	}

	/**
	 * The adapter reads the activity's list field on every call, so it always shows whatever list
	 * currently holds.
	 */
	public class Adapter extends BaseAdapter {
		private LayoutInflater inflater;

		public Adapter(ArrayList<GoodsEntity> result) {
			this.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.sreach_result_item_layout, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.getGoodsName().setText(list.get(position).getGoodsName());
			viewHolder.getNowPrice().setText("￥"+list.get(position).getNowPrice());
			viewHolder.getGoodsgOriginalPrice().setText("￥"+ list.get(position).getOriginalPrice());
			// The original price is drawn struck through and shown only for goods of type 0.
			viewHolder.getGoodsgOriginalPrice().getPaint().setStrikeThruText(true);
			if (list.get(position).getType()==0){
				viewHolder.getGoodsgOriginalPrice().setVisibility(View.VISIBLE);
			}else{
				viewHolder.getGoodsgOriginalPrice().setVisibility(View.GONE);
			}
			// The full image URL is UrlManager.IMAGEBASEURL plus the item's path. The options show
			// the default small icon while loading, for an empty URI and on failure.
			imageLoader.displayImage(UrlManager.IMAGEBASEURL+ list.get(position).getGoodsImageUrl(),
					viewHolder.getGoodsPicture(), options, animateFirstListener);
			convertView.setBackgroundColor(colors[position % 2]);
			return convertView;
		}
	}

	/**
	 * Each child view is looked up on first request and then cached, so recycled rows skip
	 * findViewById.
	 */
	public class ViewHolder {
		private View baseView;
		private TextView goodsName;
		private ImageView goodsPicture;
		private TextView goodsNowPrice;
		private TextView goodsOriginalPrice;
		private TextView goodsIntroduce;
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
				goodsPicture = (ImageView) baseView.findViewById(R.id.goods_picture);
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
				goodsNowPrice = (TextView) baseView.findViewById(R.id.goods_now_price);
			}
			return goodsNowPrice;
		}
	}

	/**
	 * Fades an image in over 1100 ms only the first time its URI finishes loading. The static
	 * synchronized list is shared by every instance and keeps each new URI.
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

	public void setTv_msg(TextView tv_msg) {
		this.tv_msg = tv_msg;
	}

	public TextView getTv_msg() {
		return tv_msg;
	}

	class GoodsTask extends AsyncTask<String, android.R.integer, ArrayList<GoodsEntity>> {
		@Override
		protected ArrayList<GoodsEntity> doInBackground(String... params) {
			// url and currentPageIndex are read when the task runs, so whatever is set before
			// execute() decides the request.
			String q_url = url+currentPageIndex;
			ArrayList<GoodsEntity> list = MethodService.getMainGoodsList(q_url);
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<GoodsEntity> result) {
			super.onPostExecute(result);
			dispalyList(result);
			setUpListeners();
		}
	}
}
