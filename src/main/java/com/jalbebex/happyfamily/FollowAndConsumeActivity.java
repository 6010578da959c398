/*
 * Shows a paged list of the goods a user follows, with a fixed header row and a tap-to-load
 * footer. onCreate reads the user id from the intent, sets up image options, header and footer,
 * and starts a GoodsTask for page 1. Each task fetches one page through
 * MethodService.getMyFollowList. dispalyList then attaches a new adapter for page 1, or appends to
 * the shared list and notifies the adapter, and keeps or drops the footer. Tapping a row opens
 * GoodsDetailActivity with the item's id and type.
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

public class FollowAndConsumeActivity extends Activity{
	ArrayList<GoodsEntity> list;
	ListView listView;
	Adapter adapter;
	private int uid;
	DisplayImageOptions options;
	ImageLoadingListener animateFirstListener;
	/**
	 * Even rows are white and odd rows light gray, chosen by position % 2 in getView.
	 */
	private int[] colors = new int[]{0xffffffff,0xfff5f5f5};
	ImageLoader imageLoader = ImageLoader.getInstance();
	private LinearLayout list_footer;
	private ProgressBar loading;
	private TextView tv_msg;
	/**
	 * 1-based page sent as pageCurr; each footer tap adds one before the next task runs.
	 */
	int currentPageIndex = 1;
	int pageSize = 10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.follow_and_consume_layout);
		// The intent must carry extras with an int "uid"; getExtras() returns null otherwise.
		uid = getIntent().getExtras().getInt("uid");
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.defaul_small_icon) 	 
		.showImageForEmptyUri(R.drawable.defaul_small_icon)	
		.showImageOnFail(R.drawable.defaul_small_icon)    	
		.cacheInMemory(true)	 
		.cacheOnDisc(true)
		.build();
		animateFirstListener = new AnimateFirstDisplayListener();
		list = new ArrayList<GoodsEntity>();
		listView = (ListView)findViewById(R.id.search_result_list);
		RelativeLayout title = (RelativeLayout)findViewById(R.id.title);
		// Alpha 230 of 255 makes the title and search bar backgrounds slightly translucent.
		title.getBackground().setAlpha(230);
		LinearLayout list_head = (LinearLayout) LayoutInflater.from(
				this).inflate(R.layout.head_layout, null);
		LinearLayout sreach_bar = (LinearLayout)findViewById(R.id.sreach_bar);
		sreach_bar.getBackground().setAlpha(230);
		list_footer = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.list_footer, null);
		loading = (ProgressBar) list_footer
				.findViewById(R.id.loadingBar);
		// Footer and header both go on before any adapter is set, and the header occupies list
		// position 0.
		listView.addFooterView(list_footer);
		setTv_msg((TextView) list_footer.findViewById(R.id.tv_msg));
		listView.addHeaderView(list_head);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2-1 turns the list position into an index in list; position 0 is the header.
				// "op" carries the item's type to the detail screen.
				if(arg2 != 0){
				startActivity(new Intent(FollowAndConsumeActivity.this, GoodsDetailActivity.class)
				.putExtra("Id", list.get(arg2-1).getGoodsId())
				.putExtra("op", list.get(arg2-1).getType()));
				}
			
				
			}
		});
		ImageView btn_back = (ImageView)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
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
	 * Registered only from onPostExecute, so a later page can be requested only after page 1 has
	 * been shown and adapter exists. The else branch of dispalyList depends on this.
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
	
	/**
	 * Page 1 attaches a new adapter. Later pages append to the shared list and notify the attached
	 * adapter, so the ListView learns of the new rows.
	 */
	public void dispalyList( ArrayList<GoodsEntity> entityList){
		if(currentPageIndex == 1){
		adapter = new Adapter(entityList);
		listView.setAdapter(adapter);
		}else{
		list.addAll(entityList);
		adapter.notifyDataSetChanged();
		}
		// With pageSize 10, a full page of 10 hides the spinner and keeps the footer for another
		// tap. A shorter page, including an empty one, removes the footer.
		if (entityList.size() == pageSize) {
			loading.setVisibility(View.GONE);
			if (listView.getFooterViewsCount() == 0
					&& list_footer != null) {
				listView.addFooterView(list_footer);
			}
		} else {
			
			if (listView.getFooterViewsCount() > 0
					&& list_footer != null) {
				listView.removeFooterView(list_footer);
			}
		}
	}
	
	
	public class Adapter extends BaseAdapter{
		private LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
		/**
		 * Only called for page 1, so it always starts a fresh list before copying the rows in.
		 */
		public Adapter(ArrayList<GoodsEntity> result){
			if(currentPageIndex == 1){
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

		/**
		 * Rebinds every field of a reused row, including the original price's visibility, because
		 * the recycled row may have shown an item of another type.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.sreach_result_item_layout, null);
			    viewHolder = new ViewHolder(convertView);
			    convertView.setTag(viewHolder);
			}else{
			viewHolder = (ViewHolder)convertView.getTag();
			}
			viewHolder.getGoodsName().setText(list.get(position).getGoodsName());
			viewHolder.getNowPrice().setText("￥"+list.get(position).getNowPrice());
			viewHolder.getGoodsgOriginalPrice().setText("￥"+list.get(position).getOriginalPrice());
			// Strike-through is set on the paint at each bind, so new and recycled rows alike show
			// the original price crossed out.
			viewHolder.getGoodsgOriginalPrice().getPaint().setStrikeThruText(true);
			// Only type 0 items show the original price; all other types hide it.
			if(list.get(position).getType() == 0){
				viewHolder.getGoodsgOriginalPrice().setVisibility(View.VISIBLE);
			}else{
				viewHolder.getGoodsgOriginalPrice().setVisibility(View.GONE);
				
			}
			String image = UrlManager.IMAGEBASEURL+list.get(position).getGoodsImageUrl();
			imageLoader.displayImage(image, viewHolder.getGoodsPicture(), options, animateFirstListener);

			convertView.setBackgroundColor(colors[position%2]);
		
			return convertView;
		}
		
	}
	
	/**
	 * Finds each child view lazily on first use and caches it for the life of the row.
	 */
	public class ViewHolder{
		private TextView goodsName;
		private TextView goodsIntroduce;
		private ImageView goodsPicture;
		private TextView goodsOriginalPrice;
		private TextView goodsNowPrice;
		private View baseView;
		
		public ViewHolder(View baseView ){
			this.baseView = baseView;
		}
		
		public TextView getGoodsName (){
			if(goodsName == null){
			goodsName = (TextView)baseView.findViewById(R.id.goods_name);
			}
			return goodsName;
		}
		
		public ImageView getGoodsPicture(){
			if(goodsPicture == null){
				goodsPicture =(ImageView)baseView.findViewById(R.id.goods_picture);
			}
			return goodsPicture;
		}
		
		public TextView getGoodsgOriginalPrice(){
			if(goodsOriginalPrice == null){
				goodsOriginalPrice = (TextView)baseView.findViewById(R.id.goods_original_price);
			}
			return goodsOriginalPrice;
		}
		
		public TextView getNowPrice(){
			if(goodsNowPrice == null){
				goodsNowPrice = (TextView)baseView.findViewById(R.id.goods_now_price);
			}
			return goodsNowPrice;
		}
	


		
	}
	
	/**
	 * The static synchronized list is shared by every instance, so an image fades in over 1100 ms
	 * only on the first completed load of its URI in this process.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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
	 * For example, uid 7 on page 1 builds "&a=attentionList&u_id=7&pageCurr=1&pageSize=10" off the
	 * main thread. onPostExecute then shows the page and re-registers the footer listener.
	 */
	class GoodsTask extends AsyncTask<String, android.R.integer, ArrayList<GoodsEntity>>{

		@Override
		protected ArrayList<GoodsEntity> doInBackground(String... params) {
			String url = "&a=attentionList&u_id="+uid+"&pageCurr="+currentPageIndex+"&pageSize="+pageSize;
			ArrayList<GoodsEntity> list = MethodService.getMyFollowList(url);
			return list;
		}
		@Override
		protected void onPostExecute(
				ArrayList<GoodsEntity> result) {
			super.onPostExecute(result);
			dispalyList(result);
			setUpListeners();
		}
		
		
		
	}
	
	

}
