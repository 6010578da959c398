/*
 * Shows a grid of goods categories and opens GoodsTypeActivity for the tapped one. onCreate first
 * shows any categories cached under key 0, then MainTask fetches the list in the background; a
 * non-empty result replaces the cache, and an empty one falls back to what is already shown. Each
 * display builds a new MyAdapter, whose constructor replaces bigList with a copy of the given
 * list, so the adapter and the click listener always index the same list.
 */
package com.jalbebex.happyfamily;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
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
import com.jalbebex.happyfamily.dao.MethodService;
import com.jalbebex.happyfamily.entity.GoodsTypeEntity;
import com.jalbebex.happyfamily.util.UrlManager;
import com.jalbebex.happyfamily.util.dbHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GoodsListActivity extends Activity {
	private GridView goods_gridview;
	MyAdapter adapter;
	/**
	 * Shared by the cache load, MainTask's fallback on its background thread, the adapter and the
	 * click listener.
	 */
	ArrayList<GoodsTypeEntity> bigList;
	DisplayImageOptions options;
	ImageLoader imageLoader = ImageLoader.getInstance();
	ImageLoadingListener animateFirstListener;
	LinearLayout list_footer;
	WindowManager wm;
	/**
	 * Cell colors cycle by position % 6, so position 7 uses the second color.
	 */
	private int colors[] = {
			0xffda251d,
			0xffd97c3d,
			0xff4ba696,
			0xff3d7bc9,
			0xffa543b1,
			0xffe64366};
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_list_layout);
		wm = this.getWindowManager();
		bigList = new ArrayList<GoodsTypeEntity>();
		options = new DisplayImageOptions.Builder().cacheInMemory(true).showStubImage(R.drawable.defaul_small_icon)
				.showImageForEmptyUri(R.drawable.defaul_small_icon).showImageOnFail(R.drawable.defaul_small_icon).cacheOnDisc(true).build();
		animateFirstListener = new AnimateFirstDisplayListener();
		goods_gridview = (GridView)findViewById(R.id.goods_gridview);
		goods_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes bigList, which MyAdapter reset to the list being shown, so it
				// picks the tapped category.
				startActivity(new Intent(GoodsListActivity.this, GoodsTypeActivity.class).putExtra("Id", bigList.get(position).getGoodsId()));
				// Started on its own (no parent activity hosts it), so the transition is its own.
				GoodsListActivity.this.overridePendingTransition(R.anim.actshowentity, R.anim.actshowout);
			}
		});
		// Shows the locally cached categories (cache key 0) before the network result arrives.
		if(dbHelper.getInstance(this).getCache(0).size()>0){
			bigList = dbHelper.getInstance(this).getCache(0);
			dispalyList(bigList);
		}
		list_footer = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.hold_layout, null);
		MainTask task = new MainTask();
	        task.execute();
	    // A transparent selector hides the grid's press highlight.
	    goods_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}
	public void dispalyList(ArrayList<GoodsTypeEntity> result){
		adapter = new MyAdapter(result);
		goods_gridview.setAdapter(adapter);
	}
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
	class MainTask extends AsyncTask<String, Integer, ArrayList<GoodsTypeEntity> >{
		@Override
		protected ArrayList<GoodsTypeEntity> doInBackground(String... params) {
			String url = "&a=category";
			ArrayList<GoodsTypeEntity> list = MethodService.getGoodsType(url);
			// An empty fetch keeps the current list, so a failed request leaves the cached
			// categories on screen.
			if(list.size()>0){
				// Deleting before adding leaves cache key 0 holding only the latest list.
				dbHelper.getInstance(GoodsListActivity.this).deleteCache(0);
				dbHelper.getInstance(GoodsListActivity.this).AddCache(list, 0);
			}else{
				list = bigList;
			}
			return list;
		}
		protected void onPostExecute(ArrayList<GoodsTypeEntity> result) {
			super.onPostExecute(result);
			dispalyList(result);
		}
	}
	public class MyAdapter extends BaseAdapter{
		private LayoutInflater inflater = (LayoutInflater)GoodsListActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		public MyAdapter(ArrayList<GoodsTypeEntity> result){
			// bigList is replaced before copying, so a result that is the old bigList is still
			// read intact by addAll.
			bigList = new ArrayList<GoodsTypeEntity>();
			bigList.addAll(result);
		}
		public int getCount() {
			return bigList.size();
		}

		/**
		 * getItem and getItemId carry no data; the click listener reads bigList directly.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView==null){
				convertView = inflater.inflate(R.layout.goods_list_item, null);
				ImageView image = (ImageView)convertView.findViewById(R.id.image_cover);
				// Image height from screen width with integer division: 720 px gives (644/8)*4-8 =
				// 80*4-8 = 312. It is set only on newly inflated cells, and recycled cells keep
				// it.
				int h = ((wm.getDefaultDisplay().getWidth() - 76)/8)*4-8;
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,h);
				image.setLayoutParams(lp);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			// The image is requested on every bind, so a recycled cell shows the image for its new
			// position.
			imageLoader.displayImage(UrlManager.IMAGEBASEURL+bigList.get(position).getGoodsImageUrl(), viewHolder.getGoodsPicture(), options, animateFirstListener);
			viewHolder.getTitle().setText(bigList.get(position).getGoodsName());
			viewHolder.getTitle().setBackgroundColor(colors[position%6]);
			// 230 of 255 lets the image show faintly through the title strip.
			viewHolder.getTitle().getBackground().setAlpha(230);
			viewHolder.getOutBox().setBackgroundColor(colors[position%6]);
			return convertView;
		}
		
	}
	/**
	 * Finds each child view on first use and keeps it, so recycled cells skip repeated lookups.
	 */
	public class ViewHolder{
		private ImageView goodsPicture;
		private TextView title;
		private LinearLayout outBox;
		private View baseView;
		public ViewHolder(View baseView){
			this.baseView = baseView;
		}
		public TextView getTitle(){
			if(title==null){
				title = (TextView)baseView.findViewById(R.id.title);
			}
			return title;
		}
		public ImageView getGoodsPicture(){
			if(goodsPicture==null){
				goodsPicture = (ImageView)baseView.findViewById(R.id.image_cover);
			}
			return goodsPicture;
		}
		public LinearLayout getOutBox(){
			if(outBox==null){
				outBox = (LinearLayout)baseView.findViewById(R.id.out_box);
			}
			return outBox;
		}
		
	}
}
