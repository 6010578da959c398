/*
 * Shows a search button, a banner image and a right-hand column of goods categories, each row
 * opening FloorActivity. onCreate reads two preference files and sets up the shared ImageLoader
 * with stub images. It sizes the side scroll box from the display and starts RightTask. RightTask
 * fetches the category list off the UI thread, refreshes or reads cache slot 0 through dbHelper,
 * and hands the list to dispalyList, which rebuilds type_box. AnimateFirstDisplayListener fades an
 * image in only the first time its URI is shown, tracking URIs in one static list shared by all
 * instances.
 */
package com.jalbebex.happyfamily;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.bribetra.happyfamily.R;
import com.jalbebex.happyfamily.dao.MethodService;
import com.jalbebex.happyfamily.entity.GoodsTypeEntity;
import com.jalbebex.happyfamily.util.DialogUtil;
import com.jalbebex.happyfamily.util.ResultEntity;
import com.jalbebex.happyfamily.util.UrlManager;
import com.jalbebex.happyfamily.util.dbHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ActivityActivity extends Activity {
	/**
	 * Passed with every displayImage call here so first-time images fade in.
	 */
	ImageLoadingListener animateFirstListener;
	ImageLoader imageLoader = ImageLoader.getInstance();
	LinearLayout type_box;
	ScrollView s_box;
	ImageView cache_image;
	WindowManager wm;
	DisplayImageOptions options;
	private DisplayMetrics dm;
	/**
	 * login is the "happlyfamily" file holding the member's fields and banner path; share is the
	 * "cache" file that CacheTask writes the full banner URI into.
	 */
	SharedPreferences share,login;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		login=this.getSharedPreferences("happlyfamily",
				MODE_PRIVATE);
		dm = new DisplayMetrics();
		share=this.getSharedPreferences("cache", MODE_PRIVATE);
		setContentView(R.layout.activity_activity_layout);
		// The loader singleton must be initialised before any displayImage or loadImage call
		// below.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		// Images are cached in memory and on disc, and guide_800 is shown while loading, for an
		// empty URI and on failure.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.showStubImage(R.drawable.guide_800)//当开始加载时显式的图片
				.showImageForEmptyUri(R.drawable.guide_800)//当uri为空时显式的图片
				.showImageOnFail(R.drawable.guide_800)
				.cacheOnDisc(true)
				.build();
		Button btn = (Button) findViewById(R.id.btn_sreach);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(ActivityActivity.this,
						SreachActivity.class));
				overridePendingTransition(R.anim.actshowentity, R.anim.actshowout);
			}
		});
		animateFirstListener = new AnimateFirstDisplayListener();
		// 取出缓存图片
		cache_image = (ImageView) findViewById(R.id.cache_image);
		String uri=UrlManager.IMAGEBASEURL+login.getString("imageUri", "");
		// Loads only when a relative path is stored; it is appended to IMAGEBASEURL, so "a.jpg"
		// becomes IMAGEBASEURL + "a.jpg".
		if(!login.getString("imageUri", "").equals("")){
			imageLoader.displayImage(UrlManager.IMAGEBASEURL+login.getString("imageUri", ""), cache_image, options, animateFirstListener);
		}
		cache_image.setOnClickListener(new View.OnClickListener() {
			
			// The cast relies on this activity being hosted inside a FrameActivity; tapping the
			// banner switches that host to its radio_main tab.
			@Override
			public void onClick(View v) {
				((FrameActivity)getParent()).select(R.id.radio_main);
				
			}
		});

		// 右侧楼层
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		Button panelHandle = (Button) findViewById(R.id.panelHandle);
		LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Pushes the handle to about mid-screen: on an 800 px tall display the top margin is 800 /
		// 2 - 55 = 345 px.
		bp.setMargins(0, dm.heightPixels / 2 - 55, 0, 0);
		panelHandle.setLayoutParams(bp);
		wm = this.getWindowManager();
		type_box = (LinearLayout) this.findViewById(R.id.type_box);
		s_box = (ScrollView) this.findViewById(R.id.s_box);
		// The category column is a quarter of the screen width, so a 480 px wide display gives 120
		// px, and it fills the parent's height.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wm
				.getDefaultDisplay().getWidth() / 4,
				LinearLayout.LayoutParams.FILL_PARENT);
		s_box.setLayoutParams(lp);
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		animateFirstListener = new AnimateFirstDisplayListener();

		// The network and database work runs in the background; the result reaches dispalyList on
		// the UI thread.
		RightTask rightTask = new RightTask();
		rightTask.execute();

	}
	

	/**
	 * Logs in again with the stored username and idno on a worker thread, then writes the returned
	 * user fields back into login. The Handler binds to the calling thread's Looper, so this must
	 * be called from the main thread.
	 */
	private void updateMember() {
		final Handler handler=new Handler(){
			public void handleMessage(Message msg) {
				DialogUtil.getInstance().close();
				ResultEntity entity=(ResultEntity)msg.obj;
				// Only a successful result overwrites the stored fields; on failure the earlier
				// values stay.
				if(entity.isCode()){
					SharedPreferences.Editor edit=login.edit();
					edit.putInt("openId", entity.getUser().getOpenId());
					edit.putString("workPlace", entity.getUser().getWorkPlace());
					edit.putString("address", entity.getUser().getAddress());
					edit.putString("level", entity.getUser().getLevel());
					edit.putString("no", entity.getUser().getNo());
					edit.putString("email", entity.getUser().getEmail());
					edit.putString("tel", entity.getUser().getTel());
					edit.putString("credit", entity.getUser().getCredit());
					edit.putString("card_img", entity.getUser().getCardImage());
					edit.commit();
					System.out.println("会员信息更新成功！");
				}else{
					System.out.println("会员信息更新失败！");
				}
			}
		};
		new Thread(){
		     public void run() {
		    super.run();
		    Message msg=new Message();
		    HashMap<String, String> map=new HashMap<String, String>();
		    // The stored username is sent as the card number, or an empty string if none is
		    // stored.
		    map.put("cardno", login.getString("username", ""));
		    map.put("idno", login.getString("idno", ""));
		    ResultEntity entity=MethodService.Login(map);
		    msg.obj=entity;
		    handler.sendMessage(msg);
		   }
		   }.start();
		
	}


	/**
	 * 绘制界面
	 * 
	 * @param result
	 */
	public void dispalyList(ArrayList<GoodsTypeEntity> result) {
		// A null or empty list leaves type_box untouched, so the previously drawn rows stay
		// visible.
		if (result == null || result.size() == 0) {

		} else {
			// Clearing first keeps repeated calls from stacking duplicate rows.
			if (type_box.getChildCount() > 0) {
				type_box.removeAllViews();
			}
			LinearLayout top = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.top_head_layout, null);
			type_box.addView(top);
			for (final GoodsTypeEntity entity : result) {
				LinearLayout child = (LinearLayout) LayoutInflater.from(this)
						.inflate(R.layout.right_layout, null);
				ImageView image = (ImageView) child.findViewById(R.id.image);

				// Each row's image URL is built the same way as the banner's: base URL plus the
				// entity's relative path.
				imageLoader.displayImage(UrlManager.IMAGEBASEURL+entity.getRightImage(), image, options,animateFirstListener);
				TextView info = (TextView) child.findViewById(R.id.info);
				info.setText(entity.getGoodsName());
				// Each listener captures its own final entity, so a tap passes that row's id,
				// name, big image URL and content to FloorActivity.
				child.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(ActivityActivity.this,
								FloorActivity.class).putExtra("Id",
								entity.getGoodsId()).putExtra("name",
								entity.getGoodsName()).putExtra("bigImage",
								entity.getGoodsImageUrl()).putExtra("content",
										entity.getContent()));
					overridePendingTransition(R.anim.actshowentity, R.anim.actshowout);
					}
				});
				type_box.addView(child);
			}
			// The same layout is inflated again as a footer, so the rows sit between two identical
			// spacers.
			LinearLayout bottom = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.top_head_layout, null);
			type_box.addView(bottom);
		}
	}

	/**
	 * 分类数据
	 */
	class RightTask extends AsyncTask<String, Integer, ArrayList<GoodsTypeEntity>> {

		@Override
		protected ArrayList<GoodsTypeEntity> doInBackground(String... arg0) {
			String url = "&a=floor";
			// The result's size() is read directly, so getRightFloor is expected to return a list,
			// never null.
			ArrayList<GoodsTypeEntity> list = MethodService
					.getRightFloor(url);
			// A non-empty server list replaces cache slot 0 (delete, then add). An empty list
			// falls back to the rows cached there earlier.
			if (list.size() > 0) {
				dbHelper.getInstance(ActivityActivity.this).deleteCache(0);

				dbHelper.getInstance(ActivityActivity.this)
						.AddCache(list, 0);
			} else {
				list = dbHelper.getInstance(ActivityActivity.this).getCache(0);
			}

			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<GoodsTypeEntity> result) {
			super.onPostExecute(result);
			dispalyList(result);
		}

	}

	// 加载缓存图片
	class CacheTask extends
			AsyncTask<String, Integer, ResultEntity> {

		@Override
		protected ResultEntity doInBackground(String... params) {
			ResultEntity entity = MethodService
					.getCacheImage("&a=loadPic&type=android");
			return entity;
		}

		@Override
		protected void onPostExecute(ResultEntity result) {
			super.onPostExecute(result);
			// Does nothing unless the server reports success; getMsg carries the relative image
			// path.
			if (result.isCode()) {
				imageLoader.loadImage(UrlManager.IMAGEBASEURL+result.getMsg(), new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						
					}
					
					@Override
					public void onLoadingComplete(String imageUri,
							View view, Bitmap loadedImage) {
						// Stores the full URI, with the base already prepended, then shows the
						// image in the banner view.
						share.edit().putString("imageUri", imageUri).commit();
						imageLoader.displayImage(imageUri, cache_image, options,animateFirstListener);
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						
					}
				});
			}
		}

	}

	/**
	 * Static, so it holds no reference to the activity; the synchronized list is safe to touch
	 * from loader callback threads.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		final static List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap gets no animation; a URI already in the list is shown without fading,
			// and a new one fades in over 1100 ms and is recorded.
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

}
