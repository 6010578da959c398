/*
 * Shows one product's detail screen. onCreate reads the product Id from the intent, sizes the
 * image frame and starts a background thread to fetch the detail; a main-thread Handler then
 * passes the result to setVelues. setVelues fills the text views and builds one ImageView and one
 * dot per image URL, then attaches MyAdapter and MyPageChangeListener to the ViewPager, which both
 * read the imageViews and dots lists it filled. The follow and call buttons act on the shared
 * entity field: follow sends an attention or cancel request depending on the entity's "n"/"y" flag
 * and flips the flag on success, and call confirms before dialing.
 */
package com.jalbebex.happyfamily;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.bribetra.happyfamily.R;
import com.jalbebex.happyfamily.dao.MethodService;
import com.jalbebex.happyfamily.entity.GoodsEntity;
import com.jalbebex.happyfamily.util.ResultEntity;
import com.jalbebex.happyfamily.util.SingleUtil;
import com.jalbebex.happyfamily.util.UrlManager;
import com.jalbebex.happyfamily.util.UserUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GoodsDetailActivity extends Activity {
	private ViewPager viewPager;	//对应的viewPager
	private List<ImageView> imageViews;// 滑动的图片集合
	private List<View> dots; // 图片标题正文的那些点 
	// 当前页的page
	private int currentItem = 0;
	int[] demo_image;
	// 初始化ImageLoader
	ImageLoader imageLoader = ImageLoader.getInstance();
	ImageLoadingListener animateFirstListener;
	DisplayImageOptions options;
	GoodsEntity entity;
	int Id;
	SharedPreferences share;
	int temp = 0;
	ImageView btn_share;
	ImageView btn_tel;

	WindowManager wm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_detail_layout);
		btn_share = (ImageView)findViewById(R.id.btn_share);
		wm = this.getWindowManager();
		FrameLayout frame = (FrameLayout)findViewById(R.id.frame);
		entity = new GoodsEntity();
		// Frame height is two thirds of the screen width less 20 px, with integer division: a 720
		// px screen gives (700/3)*2 = 233*2 = 466.
		int h = ((wm.getDefaultDisplay().getWidth() - 20)/3)*2;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,h);
		frame.setLayoutParams(lp);
		share = this.getSharedPreferences("happlyfamily", MODE_PRIVATE);
		// The intent must carry extras, or getExtras() returns null; a missing "Id" key reads as
		// 0.
		Id = this.getIntent().getExtras().getInt("Id");
		RelativeLayout title = (RelativeLayout)findViewById(R.id.title);
		// 230 of 255 leaves the title bar slightly see-through.
		title.getBackground().setAlpha(230);
		// One placeholder drawable stands in while loading, for an empty URI and on failure;
		// images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.defaul_small_icon)
		.showImageForEmptyUri(R.drawable.defaul_small_icon)
		.showImageOnFail(R.drawable.defaul_small_icon)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
		animateFirstListener = new AnimateFirstDisplayListener();
		viewPager = (ViewPager) findViewById(R.id.vp);
		ImageView btn_follow = (ImageView)findViewById(R.id.btn_follow);
		btn_follow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// A missing username reads as "", so no stored login counts as logged out.
				if(share.getString("username", "").equals(""))	//if user is off line tip user login
				Toast.makeText(GoodsDetailActivity.this, "亲,您还没有登录哦!", Toast.LENGTH_LONG).show();
				else{
					// The request depends on the current flag; any flag other than "n" or "y"
					// makes the tap do nothing.
					if(entity!=null && entity.getIsAttention().equals("n")){	//user has not follow the brand then do the thing follow
						// Created on the main thread inside the click, so handleMessage runs on
						// the UI thread while the request runs on the worker thread below.
						Handler handler = new Handler(){
							public void handleMessage(Message msg) {
								ResultEntity result = (ResultEntity)msg.obj;
								if(result.isCode()){
									Toast.makeText(GoodsDetailActivity.this, "关注成功!", Toast.LENGTH_LONG).show();
									// Flipping the flag only on success makes the next tap take
									// the cancel branch.
									entity.setIsAttention("y");
								}else{
									Toast.makeText(GoodsDetailActivity.this, result.getMsg(), Toast.LENGTH_LONG).show();
								}
							}
						};new Thread(){
							public void run() {
								super.run();
								Message msg = new Message();
								// u_id comes from the stored "openId", 0 when absent;
								// type=attention follows the brand, type=cancel below undoes it.
								String url = "&a=attention&p_id="+Id+"&type=attention&u_id="+share.getInt("openId", 0);
								// This local ResultEntity shadows the entity field; the goods
								// entity is not touched here.
								ResultEntity entity = MethodService.Attention(url);
								msg.obj = entity;
								handler.sendMessage(msg);
							};
						}.start();
					}else if(entity!=null && entity.getIsAttention().equals("y")){	//user has follow the brand so down this thing to cancel
						Handler handler = new Handler(){
							public void handleMessage(Message msg) {
								ResultEntity result = (ResultEntity)msg.obj;
								if(result.isCode()){
									Toast.makeText(GoodsDetailActivity.this, "取消关注成功!", Toast.LENGTH_LONG).show();
									entity.setIsAttention("n");
								}else{
									Toast.makeText(GoodsDetailActivity.this, result.getMsg(), Toast.LENGTH_LONG).show();
								}
							}
						};new Thread(){
							public void run() {
								super.run();
								Message msg = new Message();
								String url = "&a=attention&p_id="+Id+"&type=cancel&u_id="+share.getInt("openId", 0);
								ResultEntity entity = MethodService.Attention(url);
								msg.obj = entity;
								handler.sendMessage(msg);
							};
						}.start();
					}
				}
			}
		});
		// what 0 means obj holds the fetched GoodsEntity; any other value means the fetch returned
		// nothing.
		Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				int result = msg.what;
				if(result==0){
					GoodsEntity entity = (GoodsEntity)msg.obj;
					setVelues(entity);
				}else{
					Toast.makeText(GoodsDetailActivity.this, "抱歉,暂无数据!", Toast.LENGTH_LONG).show();
				}
			}
		};
		new Thread(){

			@Override
			public void run() {
				super.run();
				Message msg = new Message();
				String url = "&a=ProductNotice&id="+Id+"&uid="+share.getInt("openId", 0);	//get goods detail in this id
				// Overwrites the placeholder made in onCreate; after a failed fetch the field is
				// null, so the follow and call taps do nothing.
				entity = MethodService.getGoodsDetailed(url);
				if(entity!=null){
					msg.obj = entity;
					msg.what = 0;
				}else{
					msg.what = 1;
				}
				handler.sendMessage(msg);
			}
			
		}.start();
		btn_tel = (ImageView)findViewById(R.id.btn_tel);
		btn_tel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The dialog is shown only once an entity exists.
				if(entity!=null)
				new AlertDialog.Builder(GoodsDetailActivity.this)
				.setTitle("提示")	//ask user call this tel or not
				.setMessage("确定要拨打电话"+entity.getTel())
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_CALL dials at once, without the dialer, and needs the CALL_PHONE
						// permission.
						Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:"+entity.getTel()));
						startActivity(intent);
					}
				}).setNegativeButton("取消", null)
				.show();
			}
		});
	}
	/**
	 * Page count comes from the entity's image list, while the pages come from the outer
	 * imageViews; setVelues builds both from the same list, so the sizes match.
	 */
	private class MyAdapter extends PagerAdapter {
		private GoodsEntity _entity;
		public MyAdapter(GoodsEntity entity) {
			this._entity = entity;
		}
		@Override
		public int getCount() {
			return this._entity.getImageList().size();
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own ImageView, as returned by instantiateItem.
			return view == object;
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
		@Override
		public Object instantiateItem(View container, int position) {
			// Adds the ImageView built in setVelues for this position and returns it as the key
			// that destroyItem later removes.
			imageViews.get(position).setScaleType(ImageView.ScaleType.FIT_XY);
			((ViewPager) container).addView(imageViews.get(position));
			return imageViews.get(position);
		}
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}
		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState ignores what it gets.
			return null;
		}
		@Override
		public void startUpdate(View container) {

		}
		@Override
		public void finishUpdate(View container) {

		}

	}

	/**
	 * 当ViewPager中页面的状态发生改变时调用
	 *
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Starts at 0 to match the first dot, which setVelues colors green.
		 */
		private int oldPosition = 0;
		/**
		 * Going from page 0 to page 2 turns dot 0 gray, dot 2 green and sets oldPosition to 2.
		 */
		public void onPageSelected(int position) {
			currentItem = position;
			dots.get(oldPosition).setBackgroundResource(
					R.drawable.dot_gray);
			dots.get(position).setBackgroundResource(
					R.drawable.doc_green);
			oldPosition = position;
		}

		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}
	}

	/**
	 * Runs on the main thread from the fetch Handler, and returns early, with a toast, when given
	 * null.
	 */
	public void setVelues(GoodsEntity entity){
		if(entity == null){
			Toast.makeText(this, "信息读取失败!", Toast.LENGTH_LONG).show();
			return ;
		}
		// Stores the full URL list in the UserUtil singleton, since the image click below passes
		// only an index.
		UserUtil.getInstance().setImageUrlList(entity.getImageList());
		ImageView brandLogo = (ImageView) findViewById(R.id.brand_logo);
		TextView browseCount = (TextView) findViewById(R.id.txt_browse);
		TextView follow = (TextView) findViewById(R.id.txt_attention);
		TextView brandTitle = (TextView) findViewById(R.id.brand_title);
		TextView content = (TextView) findViewById(R.id.content);
		imageLoader.displayImage(UrlManager.IMAGEBASEURL+entity.getBrandLogo(), brandLogo, options,animateFirstListener);
		String browse = "浏览: "+entity.getBrowse();
		String fo = "关注: "+entity.getFollow();
		browseCount.setText(browse);
		follow.setText(fo);
		brandTitle.setText(entity.getTitle());
		content.setText(entity.getGoodsIntroduce());
		TextView y_price = (TextView)findViewById(R.id.y_price);
		// The strike-through marks this as the original, pre-discount price.
		y_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);	//set the delete line
		// "op" equal to 0, or missing, shows the original price; any other value hides it.
		if(getIntent().getExtras().getInt("op")==0)
			y_price.setVisibility(View.VISIBLE);
		else
			y_price.setVisibility(View.GONE);
		String price = "￥"+entity.getOriginalPrice();
		y_price.setText(price);
		TextView yuan_price = (TextView)findViewById(R.id.yuan_price);
		price = "￥"+entity.getNowPrice();
		yuan_price.setText(price);
		TextView goods_name = (TextView)findViewById(R.id.brand_name);
		goods_name.setText(entity.getBrandName());
		imageViews = new ArrayList<ImageView>();
		dots = new ArrayList<View>();
		LinearLayout dot_box = (LinearLayout)findViewById(R.id.dot_box);
		// Any exception while building the images shows a toast and returns before the back,
		// share, call and pager setup below runs.
		try {
			for (int i = 0; i < entity.getImageList().size(); i++) {	//for to init image list and dot list
				ImageView imageView = new ImageView(this);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageLoader.displayImage(UrlManager.IMAGEBASEURL+entity.getImageList().get(i), imageView, options,animateFirstListener);
				imageViews.add(imageView);
				LinearLayout lin = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.dot_view_layout, null);
				ImageView view = (ImageView)lin.findViewById(R.id.dot_view);
				// Only the first dot starts green, matching the first page shown.
				if(i==0) view.setBackgroundResource(R.drawable.doc_green);
				dot_box.addView(lin);
				// The tag carries the image's index to the click; tapping the third image opens
				// the viewer with index 2.
				imageView.setTag(i);
				imageView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(GoodsDetailActivity.this	,ImageDisplayActivity.class);
						intent.putExtra("index", Integer.parseInt(v.getTag().toString()));
						startActivity(intent);
					}
				});
				dots.add(view);
			}
		}  catch (Exception e) {
			Toast.makeText(this, "信息读取失败!", Toast.LENGTH_LONG).show();
			return ;
		}
		ImageView btn_back = (ImageView)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_share.setOnClickListener(new View.OnClickListener() {	//init share button
			public void onClick(View view) {
				OnekeyShare oks=new OnekeyShare();
				// 分享时Notification的图标和文字
				oks.setNotification(R.drawable.ic_launcher, GoodsDetailActivity.this.getApplicationContext().getString(R.string.app_name));
				 oks.setTitleUrl(UrlManager.GOODSDETILDURL+Id);
				 oks.setTitle(entity.getTitle());
				 // Sharing uses the first image, so the image list must hold at least one URL.
				 SingleUtil.getInstance().setView(UrlManager.IMAGEBASEURL+entity.getImageList().get(0));
				// text是分享文本，所有平台都需要这个字段
				 oks.setText(entity.getTitle()+" "+UrlManager.GOODSDETILDURL+Id+" @示例商城");
				 // imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-in支持此字段
				 oks.setImageUrl(UrlManager.IMAGEBASEURL+entity.getImageList().get(0));
				 // url仅在微信（包括好友和朋友圈）中使用
				 oks.setUrl(UrlManager.GOODSDETILDURL+Id);
				// 启动分享GUI
				 oks.show(GoodsDetailActivity.this.getApplicationContext());
			}
		});
		// getTel() must be non-null here; an empty number hides the call button.
		if(entity!=null&&entity.getTel().equals("")){	//hide the call button when there is no telephone
			btn_tel.setVisibility(View.GONE);
		}
		// Set last so the pager asks for pages only after imageViews is fully built.
		viewPager.setAdapter(new MyAdapter(entity));// 设置填充ViewPager页面的适配器
		// 设置一个监听器，当ViewPager中的页面改变时调用
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
	}
	/**
	 * The static list is shared by every instance of this activity in the process, so each image
	 * URI fades in over 1100 ms only the first time it loads, and later loads show without
	 * animation.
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
}
