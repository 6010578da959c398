/*
 * Shows a paged list of brands for one floor, under a header describing that floor. onCreate reads
 * the floor Id and header data from the launching intent, sets up image loading and the list
 * footer, and starts a FloorTask for page 1. Each task fetches one page through
 * MethodService.getGoodsList in the background, and dispalyList then merges it into the shared
 * list and decides whether the footer stays. setUpListeners lets a footer tap advance
 * currentPageIndex and start the next task, and tapping a brand row opens GoodsBrandActivity with
 * that brand's fields.
 */
package com.jalbebex.happyfamily;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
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
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.bribetra.happyfamily.R;
import com.jalbebex.happyfamily.dao.MethodService;
import com.jalbebex.happyfamily.entity.GoodsEntity;
import com.jalbebex.happyfamily.util.UrlManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FloorActivity extends Activity{
	WindowManager wm;
	ArrayList<GoodsEntity> list;
	private Handler handler;
	ListView listView;
	Adapter adapter;
	DisplayImageOptions options;
	/**
	 * Row backgrounds alternate by position parity: even rows use the first color and odd rows
	 * white.
	 */
	private int[] colors = new int[]{0xfff8f7f3,0xffffffff};
	ImageLoader imageLoader = ImageLoader.getInstance();
	ImageLoadingListener animateFirstListener;
	File imageUrlFile;
	/**
	 * 1-based page number sent as pageCurr; only a footer tap increases it, and the adapter starts
	 * a fresh list while it is 1.
	 */
	int currentPageIndex = 1;
	int pageSize = 10;
	int fileSize;
	private LinearLayout list_footer;
	private ProgressBar loading;
	private TextView tv_msg;
	private int Id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras() is null when the intent has no extras, so this screen must be started with
		// an int "Id" extra; the header also reads "bigImage", "name" and "content" from the same
		// extras.
		Id = getIntent().getExtras().getInt("Id");
		wm = this.getWindowManager();
		imageUrlFile = new File(Environment.getExternalStorageDirectory().getPath()+File.separator+"happyfamily");
		setContentView(R.layout.floor_layout);
		animateFirstListener = new AnimateFirstDisplayListener();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// Rows and the header show the small default icon while loading, for an empty URI and on
		// failure, and images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.showStubImage(R.drawable.defaul_small_icon)
		.showImageForEmptyUri(R.drawable.defaul_small_icon)
		.showImageOnFail(R.drawable.defaul_small_icon)
		.cacheOnDisc(true)
		.build();
		TextView title = (TextView)findViewById(R.id.title);
		title.setText("楼层品牌");
		list_footer = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.list_footer, null);
		loading = (ProgressBar) list_footer
				.findViewById(R.id.loadingBar);
		list = new ArrayList<GoodsEntity>();
		listView = (ListView)findViewById(R.id.floor_list);
		// The footer is attached before any adapter is set; dispalyList removes it when a page
		// comes back short and re-adds it after a full page.
		listView.addFooterView(list_footer);
		setTv_msg((TextView) list_footer.findViewById(R.id.tv_msg));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// position 0 is the header
				if(arg2 !=0){
				// The header takes position 0, so list position n maps to index n-1 in list.
				startActivity(new Intent(FloorActivity.this, GoodsBrandActivity.class)
				.putExtra("Id", list.get(arg2-1).getGoodsId())
				.putExtra("name", list.get(arg2-1).getGoodsName())
				.putExtra("bigImage", list.get(arg2-1).getPhoto())
				.putExtra("content", list.get(arg2-1).getGoodsIntroduce())
				.putExtra("btime", list.get(arg2-1).getBeginTime())
				.putExtra("etime", list.get(arg2-1).getEndTime()));
			
				}
				
			}
		});
		ImageView img_back = (ImageView)findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.actshowout, R.anim.actshowback);       	
				
			}
		});
		FloorTask task = new FloorTask();
		task.execute();

	}
	public void setTv_msg(TextView tv_msg) {
		this.tv_msg = tv_msg;
	}

	public TextView getTv_msg() {
		return tv_msg;
	}

	/**
	 * Called after every finished fetch, replacing the footer's click listener each time. A tap
	 * raises currentPageIndex before the new task reads it in doInBackground, so the task asks for
	 * the next page, and the spinner stays visible until dispalyList hides it.
	 */
	public void setUpListeners() {
		list_footer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentPageIndex++;
				loading.setVisibility(View.VISIBLE);
				FloorTask task = new FloorTask();
				task.execute();
			}
		});
	}
	
	/**
	 * A new adapter is built for every page and merges it into the shared list; only the page 1
	 * adapter is attached, so later pages tell that one about the added rows.
	 */
	public void dispalyList( ArrayList<GoodsEntity> entityList){
		Adapter pageAdapter = new Adapter(entityList);
		// On page 1 the new adapter becomes the attached one; otherwise its constructor has
		// already appended this page to list, which the attached adapter also reads.
		if(currentPageIndex == 1){
		adapter = pageAdapter;
		listView.setAdapter(adapter);
		} else if (adapter != null) {
			// the list view keeps the first adapter, so it must be told about the added items
			adapter.notifyDataSetChanged();
		}
		// A full page suggests more may follow. With pageSize 10, a page of 10 keeps the footer
		// and hides the spinner, while a page of 7 removes the footer so no further page can be
		// requested.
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
	
	/**
	 * Runs from every Adapter constructor, so once per page. It rebuilds the header views but adds
	 * them only while the list has no header, so later pages leave the first header in place.
	 */
	public void addHeader(){
		LinearLayout head = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.floor_title_layout, null);
		ImageView brand_cover_image = (ImageView)head.findViewById(R.id.brand_cover_image);
		// The cover image spans the full width and a third of the display height, e.g. 600 px on a
		// 1800 px tall screen.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, wm.getDefaultDisplay().getHeight()/3);
		brand_cover_image.setLayoutParams(lp);
		String bigImage = UrlManager.IMAGEBASEURL+getIntent().getExtras().getString("bigImage");
		imageLoader.displayImage(bigImage, brand_cover_image, options, animateFirstListener);
		TextView txt_brand_name = (TextView)head.findViewById(R.id.txt_brand_name);
		TextView txt_activity_info = (TextView)head.findViewById(R.id.txt_activity_info);
		TextView txt_activity_time = (TextView)head.findViewById(R.id.txt_activity_time);
		txt_brand_name.setText(getIntent().getExtras().getString("name"));
		txt_activity_info.setText(getIntent().getExtras().getString("content"));
		if (listView.getHeaderViewsCount()<=0) {
			listView.addHeaderView(head);
		}
	
	}
	
	/**
	 * Reads and writes the activity's list field rather than a copy of its own, so whichever
	 * adapter is attached sees rows merged by later ones.
	 */
	public class Adapter extends BaseAdapter{
		private LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
		/**
		 * Constructing the adapter has side effects: it makes sure the header exists, starts a
		 * fresh list on page 1, and appends the page's rows.
		 */
		public Adapter(ArrayList<GoodsEntity> result){
			addHeader();
			if(currentPageIndex==1){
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
		 * Reuses a recycled row and the ViewHolder stored in its tag, inflating only when no row
		 * is given, and rebinds every field because the row may have shown another brand.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.floor_item_layout, null);
			    viewHolder = new ViewHolder(convertView);
			    convertView.setTag(viewHolder);
			}else{
			viewHolder = (ViewHolder)convertView.getTag();
			}
			viewHolder.getGoodsName().setText(list.get(position).getGoodsName());
			viewHolder.getGoodsIntroduce().setText(list.get(position).getGoodsIntroduce());
			
			String image = UrlManager.IMAGEBASEURL+list.get(position).getGoodsImageUrl();
			imageLoader.displayImage(image, viewHolder.getGoodsPicture(), options, animateFirstListener);
			// The date range is blanked when the introduction is that placeholder text or the
			// begin time is "0"; otherwise it reads as begin ~ end.
			if(list.get(position).getGoodsIntroduce().equals("暂无优惠信息") || list.get(position).getBeginTime().equals("0")){
				viewHolder.getGoodsTime().setText("");
			}else{
			viewHolder.getGoodsTime().setText(list.get(position).getBeginTime()+" ~ "+list.get(position).getEndTime());
			}
			convertView.setBackgroundColor(colors[position%2]);
			
			return convertView;
		}
		
	}
	
	/**
	 * Looks up each child view on first request and caches it, so a recycled row runs findViewById
	 * at most once per child.
	 */
	public class ViewHolder{
		private TextView goodsName;
		private TextView goodsIntroduce;
		private ImageView goodsPicture;
		private TextView goods_time;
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
		
		public TextView getGoodsIntroduce(){
			if(goodsIntroduce == null){
			goodsIntroduce = (TextView)baseView.findViewById(R.id.goods_info);
			}
			return goodsIntroduce;
		}
		public TextView getGoodsTime(){
			if(goods_time == null){
				goods_time = (TextView)baseView.findViewById(R.id.goods_time);
			}
			return goods_time;
		}
		

		
	}
	
	/**
	 * The URI list is static and synchronized, so an image fades in over 1100 ms only the first
	 * time its URI finishes loading. It keeps growing for the life of the process.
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
	 * doInBackground builds the query off the main thread; for example pageSize 10, Id 3 and page
	 * 2 give "&a=category&type=brand&pageSize=10&floorid=3&pageCurr=2". onPostExecute then updates
	 * the list on the main thread.
	 */
	class FloorTask extends AsyncTask<String, android.R.integer, ArrayList<GoodsEntity>>{

		@Override
		protected ArrayList<GoodsEntity> doInBackground(String... params) {
			String q_url = "&a=category&type=brand&pageSize="+pageSize+"&floorid="+Id+"&pageCurr="+currentPageIndex;
			ArrayList<GoodsEntity> list = MethodService.getGoodsList(q_url);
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
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// On back-key release the screen finishes with the same transition as the back image; the
		// event still goes on to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			finish();
			overridePendingTransition(R.anim.actshowout, R.anim.actshowback);       	
		}
		return super.dispatchKeyEvent(event);
	}

}
