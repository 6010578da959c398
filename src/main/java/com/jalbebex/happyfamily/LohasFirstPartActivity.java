/*
 * Shows a grid of brand categories, first from the local cache and then from a background fetch,
 * and opens a brand detail screen when a cell is tapped. onCreate sets up image options and the
 * tap handler, fills the grid from cache slot 1 when it has rows, then starts BrandTask, whose
 * result goes through dispalyList into a new MyAdapter. The MyAdapter constructor replaces the
 * shared BrandList field with a copy of its input, so the tap handler and getView both read the
 * list that was bound last. All image loads share one static fade-in listener, and its record of
 * shown images is cleared on back press.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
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

public class LohasFirstPartActivity extends Activity {
	/**
	 * Shared by the tap handler, BrandTask and the adapter, and replaced by a fresh copy each time
	 * a MyAdapter is built.
	 */
	ArrayList<GoodsTypeEntity> BrandList;
	private GridView goods;
	MyAdapter adapter;
	DisplayImageOptions options;
	ImageLoadingListener animateFirstListener;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Reassigned on every getView call and only used within that call.
	 */
	ViewCache viewCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lohas_first_part_layout);
		BrandList = new ArrayList<GoodsTypeEntity>();
		goods = (GridView) findViewById(R.id.goods_type_gridview);
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.defaul_small_icon)
				.showImageForEmptyUri(R.drawable.defaul_small_icon)
				.showImageOnFail(R.drawable.defaul_small_icon)
				.cacheOnDisc(true).cacheInMemory(true).cacheOnDisc(true)
				.build();
		// Fades an image in only the first time its URI is displayed.
		animateFirstListener = new AnimateFirstDisplayListener();
		goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Grid position equals the BrandList index, because the adapter's count and rows
				// come from BrandList itself.
				startActivity(new Intent(LohasFirstPartActivity.this,
						GoodsBrandActivity.class)
						.putExtra("Id", BrandList.get(position).getGoodsId())
						.putExtra("bigImage",
								BrandList.get(position).getBigImage())
						.putExtra("content",
								BrandList.get(position).getGoodsIntroduce())
						.putExtra("btime",
								BrandList.get(position).getBeginTime())
						.putExtra("etime", BrandList.get(position).getEndTime())
						.putExtra("name", BrandList.get(position).getGoodsName()));
				// Started on its own (no parent activity hosts it), so the transition is its own.
				LohasFirstPartActivity.this
						.overridePendingTransition(R.anim.actshowentity,
								R.anim.actshowout);
			}
		});
		// A transparent selector removes the default press highlight on grid cells.
		goods.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Cache slot 1 holds the brand list, shown until the fetch answers; when it is empty,
		// BrandList stays the empty list made above.
		if (dbHelper.getInstance(LohasFirstPartActivity.this).getCache(1).size() > 0) {
			BrandList = dbHelper.getInstance(LohasFirstPartActivity.this)
					.getCache(1);
			dispalyList(BrandList);
		}
		BrandTask task = new BrandTask();
		task.execute();
	}

	class BrandTask extends
			AsyncTask<String, Integer, ArrayList<GoodsTypeEntity>> {
		@Override
		protected ArrayList<GoodsTypeEntity> doInBackground(String... params) {
			String url = "&a=category&type=brand";
			// The call's result is used with size() right away, so an empty list, not null, stands
			// for "no data".
			ArrayList<GoodsTypeEntity> list = MethodService.getGoodsBrand(url);
			// Only a non-empty answer replaces the cache: delete then add, so slot 1 holds just
			// the new rows. An empty answer falls back to the rows already shown, so the grid is
			// rebuilt with the same rows.
			if (list.size() > 0) {
				dbHelper.getInstance(LohasFirstPartActivity.this).deleteCache(1);
				dbHelper.getInstance(LohasFirstPartActivity.this).AddCache(list,
						1);
			} else {
				list = BrandList;
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<GoodsTypeEntity> result) {
			super.onPostExecute(result);
			// Runs on the UI thread, so the adapter can be swapped here.
			dispalyList(result);
		}
	}

	public void dispalyList(ArrayList<GoodsTypeEntity> result) {
		adapter = new MyAdapter(result);
		goods.setAdapter(adapter);
	}

	public class MyAdapter extends BaseAdapter {
		private LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public MyAdapter(ArrayList<GoodsTypeEntity> result) {
			// The copy goes into the outer BrandList field rather than an adapter field, so
			// getCount and getView see exactly the rows passed in.
			BrandList = new ArrayList<GoodsTypeEntity>();
			BrandList.addAll(result);
		}

		public int getCount() {
			return BrandList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell keeps its ViewCache in its tag, which avoids inflating and looking
			// up children again.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.lohas_item_layout, null);
				viewCache = new ViewCache(convertView);
				convertView.setTag(viewCache);
			} else {
				viewCache = (ViewCache) convertView.getTag();
			}
			// Image paths are relative and get the base URL prefix, e.g. a path "a.jpg" becomes
			// IMAGEBASEURL + "a.jpg".
			imageLoader.displayImage(UrlManager.IMAGEBASEURL
					+ BrandList.get(position).getGoodsImageUrl(),
					viewCache.getProductImage(), options, animateFirstListener);
			// Names longer than five characters keep their first five plus "...", so "Organic"
			// shows "Organ..."; a name of five or fewer shows whole.
			viewCache.getBrand().setText(
					BrandList.get(position).getGoodsName().length() > 5 ? BrandList
							.get(position).getGoodsName().substring(0, 5)
							+ "..." : BrandList.get(position).getGoodsName());
			return convertView;
		}
	}

	/**
	 * Looks up each child view lazily on first use and keeps it, so each row view does at most one
	 * lookup per child.
	 */
	public class ViewCache {
		private View baseView;
		private TextView brand;
		private ImageView productImage;

		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		public TextView getBrand() {
			if (brand == null) {
				brand = (TextView) baseView.findViewById(R.id.brand);
			}
			return brand;
		}

		public ImageView getProductImage() {
			if (productImage == null) {
				productImage = (ImageView) baseView
						.findViewById(R.id.product_image);
			}
			return productImage;
		}
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so the record is shared by every instance of the screen and lasts until
		 * onBackPressed clears it.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A URI fades in once; later loads of the same URI appear without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The fade lasts 1100 milliseconds.
					FadeInBitmapDisplayer.animate(imageView, 1100);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Clearing the record makes images fade in again the next time this screen is opened.
		AnimateFirstDisplayListener.displayedImages.clear();
		super.onBackPressed();
	}
}
