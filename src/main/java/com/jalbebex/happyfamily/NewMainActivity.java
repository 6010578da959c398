/*
 * Builds the home screen, which runs inside a parent activity. It shows a banner pager that
 * scrolls on its own, a column of sale items and a fixed column of five gift categories. At create
 * time it first draws what the local dbHelper cache holds. MainTask and RightTask then fetch fresh
 * data through MethodService off the main thread, replacing the cache when the server returns
 * something and falling back to it otherwise. MainTask's result is drawn on the main thread by
 * assigning list2 and list and then calling dispalyList(UnionEntity), which rebuilds the banner in
 * topPart and the items in bottomPart. Between onStart and onStop a single-thread scheduler
 * advances the banner, passing each page change to the main thread through handler.
 */
package com.jalbebex.happyfamily;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.bribetra.happyfamily.R;
import com.jalbebex.happyfamily.dao.MethodService;
import com.jalbebex.happyfamily.entity.GoodsTypeEntity;
import com.jalbebex.happyfamily.entity.SpecialEntity;
import com.jalbebex.happyfamily.entity.UnionEntity;
import com.jalbebex.happyfamily.upgrade.VersionEntity;
import com.jalbebex.happyfamily.push.HappyFamilyPushService;
import com.jalbebex.happyfamily.util.UrlManager;
import com.jalbebex.happyfamily.util.dbHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NewMainActivity extends Activity {
	UnionEntity entity;
	private ViewPager viewPager;//便于滚动
	/**
	 * Banner pages, one per element of list2, rebuilt by topPart; it stays null until a non-empty
	 * banner list arrives, and ScrollTask checks that before touching viewPager.
	 */
	private List<ImageView> imageViews;// 滑动的图片集合
	/**
	 * Indicator views parallel to imageViews: dot i is highlighted while page i is selected.
	 */
	private List<View>dots;//点集合
	LinearLayout type_box,sp_box;//类型盒子
	/**
	 * list holds the sale items and list2 the banner items; topPart, MyAdapter and
	 * MyPageChangeListener read list2 rather than any parameter, so it must be assigned before a
	 * banner is built.
	 */
	ArrayList<SpecialEntity>list,list2;
	TextView title,info,tag;
	SharedPreferences share;
	private int mPagId;
	ScrollView s_box;
	private DisplayMetrics dm;// 分辨率	
	WindowManager wm;//宽高
	/**
	 * Category floors loaded from cache slot 0; RightTask returns this list when the server gives
	 * an empty one.
	 */
	ArrayList<GoodsTypeEntity>bigList;//大盒子
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Created with the activity on the main thread, so handleMessage runs there; ScrollTask posts
	 * an empty message and the target page travels through currentItem.
	 */
	private Handler handler = new Handler() {//更新跳转UI
		public void handleMessage(android.os.Message msg) {
			viewPager.setCurrentItem(currentItem);
		};
	};
	/**
	 * Written by ScrollTask on the scheduler thread and by onPageSelected on the main thread, so
	 * manual swipes and automatic steps share one position.
	 */
	private int currentItem = 0; // 当前图片的索引号		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_new_layout);
		// The loader must be initialised before topPart and bottomPart call displayImage.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		share = getSharedPreferences("happlyfamily", Context.MODE_PRIVATE);    
        // Only a logged-in user, meaning one with a non-empty stored username, gets the push
        // service; the stored "no" value is copied into the service's own preferences as deviceID
        // before it starts, and any failure is printed so the screen still opens.
        if(!share.getString("username", "").equals("")){
		try{
		SharedPreferences pushPreferences = this
        .getSharedPreferences("HappyFamilyPushService",
        		Context.MODE_PRIVATE);
Editor edit = pushPreferences.edit();
edit.putString("deviceID", share.getString("no", ""));
edit.commit();
HappyFamilyPushService.actionStart(getApplicationContext());
		}catch(Exception e){
			e.printStackTrace();
		}
        }
        // Counts launches in a cycle: a missing key is written as 1 (default 0 plus one);
        // otherwise the value is incremented and reset to 0 once it exceeds 5, so a stored 5
        // becomes 6 and then 0.
        if (share.getInt("updateCount", -1) == -1) {
			Editor edit = share.edit();
			edit.putInt("updateCount", share.getInt("updateCount", 0)
					+ 1);
			edit.commit();
		} else {

			Editor edit = share.edit();
			edit.putInt("updateCount", share.getInt("updateCount", 0)
					+ 1);
			edit.commit();
			if (share.getInt("updateCount", 0) > 5) {
				edit = share.edit();
				edit.putInt("updateCount", 0);
				edit.commit();

			}
		}
        TextView btn_activity=(TextView) findViewById(R.id.btn_activity);
        if(share.getBoolean("isShow", true)){
        	
        	btn_activity.setVisibility(View.VISIBLE);
        }else{
        	btn_activity.setVisibility(View.GONE);
        }
        btn_activity.setVisibility(View.VISIBLE);
        // The click selects the account entry in the parent, which must be a FrameActivity or the
        // cast throws, starts HomeActivity and then ends the whole process.
        btn_activity.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				((FrameActivity)getParent()).select(R.id.account);
			Intent intent=new Intent();
			intent.setClass(NewMainActivity.this, HomeActivity.class);
				startActivity(intent);
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
				finish();
			}
        	
        });
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		wm=getWindowManager();
		bigList=new ArrayList<GoodsTypeEntity>();
		s_box=(ScrollView) findViewById(R.id.s_box);
		// The category column takes a quarter of the display width, e.g. 270 px on a 1080 px wide
		// screen.
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(wm.getDefaultDisplay().getWidth()/4,LayoutParams.FILL_PARENT);
		s_box.setLayoutParams(lp);
		Button panelHandle=(Button) findViewById(R.id.panelHandle);
		LinearLayout.LayoutParams lp22=new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// Puts the panel handle about mid-screen: the top margin is half the display height minus
		// 55 px, e.g. 1920 / 2 - 55 = 905.
		lp22.setMargins(0,dm.heightPixels/2-55,0, 0);
		panelHandle.setLayoutParams(lp22);
		// options serves the small banner images and longOptions the wide sale items; both cache
		// in memory and on disc and show one placeholder while loading, for an empty URI and on
		// failure.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.showStubImage(R.drawable.defaul_small_icon)// 在ImageView加载过程中显示图片
				.showImageForEmptyUri(R.drawable.defaul_small_icon)// image连接地址为空时
				.showImageOnFail(R.drawable.defaul_small_icon)// image加载失败
				.cacheOnDisc(true)
				.build();
		longOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.showStubImage(R.drawable.default_long_icon)// 在ImageView加载过程中显示图片
		.showImageForEmptyUri(R.drawable.default_long_icon)// image连接地址为空时
		.showImageOnFail(R.drawable.default_long_icon)// image加载失败
		.cacheOnDisc(true)
		.build();
		animateFirstListener = new AnimateFirstDisplayListener();
		Button btn=(Button) findViewById(R.id.btn_sreach);
		btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				startActivity(new Intent(NewMainActivity.this, SreachActivity.class));
				// As on every screen opened here, the slide transition is requested on the hosting
				// parent activity.
				getParent().overridePendingTransition(R.anim.actshowentity, R.anim.actshowout);
			}
		});
		
	list=new ArrayList<SpecialEntity>();
	list2=new ArrayList<SpecialEntity>();
    sp_box=(LinearLayout) findViewById(R.id.sp_box);
    type_box=(LinearLayout) findViewById(R.id.type_box);
    // Cached content is drawn before any network result so the screen fills at once; getMainCache
    // must return an entity here because its lists are read without a check.
    if(dbHelper.getInstance(this).getCache(0).size()>0){
    bigList=dbHelper.getInstance(this).getCache(0);
    }
    UnionEntity un=dbHelper.getInstance(NewMainActivity.this).getMainCache();
    // list2 is assigned before dispalyList(un) because topPart builds the banner from this field,
    // not from its argument.
    list2=un.getSpecialList();
    list=un.getSaleList();
    dispalyList(un);
	// MainTask redraws the banner and the items when it finishes, while RightTask only refreshes
	// cache slot 0.
	MainTask task=new MainTask();
	task.execute();
	RightTask task2=new RightTask();
	task2.execute();
	// The gift column depends on no fetched data and is built here from fixed entries.
	dispalyList();
	}
	/**
	 * 更新版本
	 */
	public void update() {
		// A background thread fetches the VersionEntity and posts it to this Handler, which is
		// bound to the calling thread, so update needs a thread with a Looper such as the main
		// one. The dialog appears whenever the server's version string differs from the installed
		// versionName, in either direction; confirming opens appurl with an ACTION_VIEW intent.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				final VersionEntity entity = (VersionEntity) msg.obj;
				if (entity != null && !entity.getVersionNumber().equals("")) {
					try {
						if (entity.getVersionNumber() != null) {
							if (!entity.getVersionNumber().equals(
									getPackageManager().getPackageInfo(
											"com.jalbebex.happyfamily", 0).versionName)) {
								new AlertDialog.Builder(NewMainActivity.this)
										.setTitle("提示")
										.setMessage("发现新版是否更新?")
										.setPositiveButton(
												"确定",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														// 点击"确定"后打开下载地址
														Uri uri = Uri.parse(entity.getAppurl());
														Intent intent = new Intent(  
														       "android.intent.action.VIEW", uri);  
														       startActivity(intent);
													}
												})
										.setNegativeButton(
												"取消",
												null).show();
							}
						}
					} catch (NameNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		};
		new Thread() {
			public void run() {
				super.run();
				// The fetched entity rides in msg.obj; a null result is dropped by the handler's
				// null check.
				Message msg = new Message();
				msg.obj = MethodService.getVersion();
				handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * Rebuilds the gift column from a header, five right_layout entries and a footer that reuses
	 * the header layout; clearing first stops repeated calls from stacking duplicates. Each entry
	 * opens GiftActivity with a pagId string, and the fifth sends "6".
	 */
	public void dispalyList(){
		if(type_box.getChildCount()>0){
			type_box.removeAllViews();
		}
		LinearLayout top=(LinearLayout) LayoutInflater.from(NewMainActivity.this).inflate(R.layout.top_head_layout, null);
		type_box.addView(top);
		LinearLayout child1=(LinearLayout) LayoutInflater.from(NewMainActivity.this).inflate(R.layout.right_layout, null);
		ImageView image1=(ImageView) child1.findViewById(R.id.image);
		TextView info1=(TextView) child1.findViewById(R.id.info);
		info1.setText("普卡礼");
		image1.setBackgroundDrawable(getResources().getDrawable(R.drawable.pk));
		child1.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				startActivity(new Intent(NewMainActivity.this, GiftActivity.class).putExtra("pagId", "1"));
				getParent().overridePendingTransition(R.anim.actshowentity, R.anim.actshowout);
			}
			
		});
		type_box.addView(child1);
		
		LinearLayout child2=(LinearLayout) LayoutInflater.from(NewMainActivity.this).inflate(R.layout.right_layout, null);
		ImageView image2=(ImageView) child2.findViewById(R.id.image);
		TextView info2=(TextView) child2.findViewById(R.id.info);
		info2.setText("金卡礼");
		image2.setBackgroundDrawable(getResources().getDrawable(R.drawable.jk));
		child2.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				startActivity(new Intent(NewMainActivity.this, GiftActivity.class).putExtra("pagId", "2"));
				getParent().overridePendingTransition(R.anim.actshowentity, R.anim.actshowout);
				
			}
			
		});
		type_box.addView(child2);
		LinearLayout child3=(LinearLayout) LayoutInflater.from(NewMainActivity.this).inflate(R.layout.right_layout, null);
		ImageView image3=(ImageView) child3.findViewById(R.id.image);
		TextView info3=(TextView) child3.findViewById(R.id.info);
		info3.setText("钻卡礼");
		image3.setBackgroundDrawable(getResources().getDrawable(R.drawable.zk));
		child3.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				startActivity(new Intent(NewMainActivity.this, GiftActivity.class).putExtra("pagId", "3"));
				getParent().overridePendingTransition(R.anim.actshowentity, R.anim.actshowout);
				
			}
			
		});
		type_box.addView(child3);
		LinearLayout child4=(LinearLayout) LayoutInflater.from(NewMainActivity.this).inflate(R.layout.right_layout, null);
		ImageView image4=(ImageView) child4.findViewById(R.id.image);
		TextView info4=(TextView) child4.findViewById(R.id.info);
		info4.setText("半价换");
		image4.setBackgroundDrawable(getResources().getDrawable(R.drawable.bjk));
		child4.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				startActivity(new Intent(NewMainActivity.this, GiftActivity.class).putExtra("pagId", "4"));
				getParent().overridePendingTransition(R.anim.actshowentity, R.anim.actshowout);
				
			}
			
		});
		type_box.addView(child4);
		LinearLayout child5=(LinearLayout) LayoutInflater.from(NewMainActivity.this).inflate(R.layout.right_layout, null);
		ImageView image5=(ImageView) child5.findViewById(R.id.image);
		TextView info5=(TextView) child5.findViewById(R.id.info);
		info5.setText("新上架");
		image5.setBackgroundDrawable(getResources().getDrawable(R.drawable.xsj));
		child5.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				startActivity(new Intent(NewMainActivity.this, GiftActivity.class).putExtra("pagId", "6"));
				getParent().overridePendingTransition(R.anim.actshowentity, R.anim.actshowout);
				
			}
			
		});
		type_box.addView(child5);
		LinearLayout bottom=(LinearLayout) LayoutInflater.from(NewMainActivity.this).inflate(R.layout.top_head_layout, null);
		type_box.addView(bottom);
	}
private class ScrollTask implements Runnable{

		/**
		 * imageViews and viewPager are both set in topPart, so the empty check also guarantees
		 * that viewPager exists before it is locked.
		 */
		@Override
		public void run() {
			// 轮播图还没建好 (首次启动数据未到) 时跳过这一次: 抛出的异常会让定时器从此停下
			if (imageViews == null || imageViews.size() == 0) {
				return;
			}
			synchronized (viewPager) {
				System.out.println("currentItem: " + currentItem);
				// The modulo wraps the carousel back to page 0 after the last one, e.g. with 4
				// images the sequence is 1, 2, 3, 0.
				currentItem = (currentItem + 1) % imageViews.size();
				handler.obtainMessage().sendToTarget(); // 通过Handler切换图片
			}
		}
		
	}
	@Override
	protected void onStart() {
		//当Activity显示出来后，每n秒切换一次图片显示		
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// The first switch comes 1 s after start, then one every 8 s; a new executor is made on
		// each start because onStop shuts the previous one down and a shut-down executor accepts
		// no tasks.
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 8, TimeUnit.SECONDS);
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		// 当Activity不可见的时候停止切换
		scheduledExecutorService.shutdown();
		super.onStop();
	}
	ImageLoadingListener animateFirstListener;
	DisplayImageOptions options;
	DisplayImageOptions longOptions;
	/**
	 * A process-wide singleton, initialised in onCreate before first use.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Callers assign list2 first, because topPart reads that field; bottomPart uses its own
	 * argument.
	 */
	public void dispalyList(UnionEntity entity){
		topPart(entity.getSpecialList());
		bottomPart(entity.getSaleList());
		}
	/**
	 * A null or empty list leaves the current items on screen, so an empty fetch keeps the cached
	 * ones. Otherwise the column is cleared and one main_item_layout per entity is added in list
	 * order; an entity with an empty type opens SrearchResultActivity for its Id, and any other
	 * type opens ContactOurActivity with op 5, the title and the full image URL.
	 */
	public void bottomPart(ArrayList<SpecialEntity>list){
		if(list!=null&&list.size()!=0){
		if(sp_box.getChildCount()>0){
			sp_box.removeAllViews();
		}
		for (final SpecialEntity  entity : list) {
			LinearLayout item=(LinearLayout) LayoutInflater.from(NewMainActivity.this).inflate(R.layout.main_item_layout, null);
			ImageView image=(ImageView) item.findViewById(R.id.image);
			imageLoader.displayImage(UrlManager.IMAGEBASEURL+entity.getCoverPath(), image, longOptions, animateFirstListener);
			item.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					//跳转
					if(entity.getType().equals("")){
						//正常的商品
						startActivity(new Intent(NewMainActivity.this, SrearchResultActivity.class).putExtra("Id", entity.getId()));
						getParent().overridePendingTransition(R.anim.actshowentity, R.anim.actshowout);
					}else{
						//专题
						startActivity(new Intent(NewMainActivity.this, ContactOurActivity.class).putExtra("op", 5).putExtra("Id", entity.getId()).putExtra("title", entity.getMainTitle()).putExtra("imageUrl", UrlManager.IMAGEBASEURL+entity.getCoverPath()));
						getParent().overridePendingTransition(R.anim.actshowentity, R.anim.actshowout);
					}
				}
				
			});
			sp_box.addView(item);
		}
		}
	}
	/**
	 * Runs from onCreate and every onResume to refresh the banner and the item column.
	 */
	class MainTask extends AsyncTask<String, Integer, UnionEntity>{

		@Override
		protected UnionEntity doInBackground(String... arg0) {
			// Runs off the main thread: the shared fields list and list2, which the pager reads,
			// are set in onPostExecute.
			UnionEntity entity=MethodService.getMainDate("&a=index");
			// The cache is replaced only when at least one server list is non-empty; otherwise the
			// cached entity is returned, so an empty fetch redraws the previous data. getMainDate
			// must not return null, as its lists are read directly.
			if(entity.getSaleList().size()>0||entity.getSpecialList().size()>0){
				dbHelper.getInstance(NewMainActivity.this).clearMainCache();
				dbHelper.getInstance(NewMainActivity.this).addMainCache(entity);
			}else{
				entity=dbHelper.getInstance(NewMainActivity.this).getMainCache();
			}
			return entity;
		}

		@Override
		protected void onPostExecute(UnionEntity result) {
			
			super.onPostExecute(result);
			// Runs on the main thread, so the shared lists and views can be changed safely from
			// here.
			list2=result.getSpecialList();
			list=result.getSaleList();
			dispalyList(result);
		}
		
	}
	/**
	 * A null or empty argument leaves the existing banner untouched. Otherwise it recreates the
	 * dots and ImageViews, one per list2 element, fills the captions from the first item and
	 * installs a fresh adapter and listener, which also resets the dot tracking to page 0.
	 */
	private void topPart(ArrayList<SpecialEntity>list){
		if(list!=null&&list.size()!=0){
		viewPager = (ViewPager) findViewById(R.id.vp);
		FrameLayout frame=(FrameLayout) findViewById(R.id.frame);
		// Frame height is two thirds of the width less 20 px, in integer steps: a width of 1080
		// gives (1060 / 3) * 2 = 353 * 2 = 706.
		int h=(dm.widthPixels-20)/3*2;
		LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, h);
		frame.setLayoutParams(lp);
		tag=(TextView) findViewById(R.id.tag);
		title=(TextView) findViewById(R.id.main_title);
		info=(TextView) findViewById(R.id.info);
		imageViews = new ArrayList<ImageView>();
		dots=new ArrayList<View>();
		LinearLayout dot_box=(LinearLayout) findViewById(R.id.dot_box);
		if(dot_box.getChildCount()>0){
			dot_box.removeAllViews();
		}
		// Only the first dot gets the green drawable here; the others keep the layout's look until
		// onPageSelected greys them.
		for (int i = 0; i < list2.size(); i++) {
			// 圆点
			LinearLayout lin=(LinearLayout) LayoutInflater.from(NewMainActivity.this).inflate(R.layout.dot_view_layout, null);
			ImageView view=(ImageView) lin.findViewById(R.id.dot_view);
			if(i==0){
				view.setBackgroundResource(R.drawable.doc_green);
			}
			dot_box.addView(lin);
			dots.add(view);
		}
		// 图片对象
		for (int i = 0; i < list2.size(); i++) {
			
			ImageView imageView = new ImageView(this);
			// Loading is asynchronous: the view shows the stub at once and the image replaces it
			// when it arrives, fading in on its first appearance.
			imageLoader.displayImage(UrlManager.IMAGEBASEURL+list2.get(i).getCoverPath(), imageView, options, animateFirstListener);
			imageView.setScaleType(ScaleType.FIT_XY);
			imageViews.add(imageView);
		}
		if(list2.size()>0){
			tag.setText(list2.get(0).getTags());
			title.setText(list2.get(0).getMainTitle());
			info.setText(list2.get(0).getViceTitle());
		}
		viewPager.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器
		// 设置一个监听器，当ViewPager中的页面改变时调用
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		}
	}
	@Override
	protected void onResume() {
		
		super.onResume();
		System.out.println("更新数据了");
		// Each return to the screen refetches; on first display this task runs alongside the one
		// started in onCreate.
		MainTask task=new MainTask();
		task.execute();
	}
	/**
	 * Fetches the category floors and replaces cache slot 0 when the list is non-empty; otherwise
	 * it returns bigList, which onCreate filled from that slot.
	 */
	class RightTask extends AsyncTask<String, Integer, ArrayList<GoodsTypeEntity>>{

		@Override
		protected ArrayList<GoodsTypeEntity> doInBackground(String... arg0) {
			String url="&a=floor";
			ArrayList<GoodsTypeEntity> list=MethodService.getRightFloor(url);
			if(list.size()>0){
				dbHelper.getInstance(NewMainActivity.this).deleteCache(0);
				dbHelper.getInstance(NewMainActivity.this).AddCache(list, 0);
			}else{
				list=bigList;
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<GoodsTypeEntity> result) {
			
			super.onPostExecute(result);
		}
		
	}
	/**
	 * Fades an image in over 1100 ms only the first time its URI finishes loading, so a rebuilt
	 * banner that hits the cache appears at once. The static list lives as long as the process and
	 * is shared by every instance, so it is wrapped as a synchronized list.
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
	 * Keeps the captions, the dots and currentItem in step with the visible page, whether a user
	 * swiped it or ScrollTask moved it.
	 */
	private class MyPageChangeListener implements OnPageChangeListener {

		/**
		 * Page whose dot is green; it starts at 0 to match the dot topPart highlights.
		 */
		private int oldPosition = 0;

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageSelected(int position) {
			tag.setText(list2.get(position).getTags());
			title.setText(list2.get(position).getMainTitle());
			info.setText(list2.get(position).getViceTitle());
			// With this, the next automatic step continues from a manual swipe: after swiping to
			// page 2 the next tick shows page 3.
			currentItem = position;
			dots.get(oldPosition).setBackgroundResource(
					R.drawable.dot_gray);
			dots.get(position).setBackgroundResource(
					R.drawable.doc_green);
			oldPosition = position;
		}
	}

	/**
	 * 顶部轮播图的适配器
	 * 
	 */
	private class MyAdapter extends PagerAdapter {

		/**
		 * The page count follows list2, which must be the list topPart built imageViews from, or
		 * instantiateItem indexes past them.
		 */
		@Override
		public int getCount() {// 返回图片的总数
			return list2.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page is its own ImageView, so identity matches a page to its key.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		/**
		 * Reuses the prebuilt ImageView at this position instead of inflating one. Its click opens
		 * ContactOurActivity with op 2, the item's Id, time, title and full image URL; if anything
		 * throws, it is printed and null is returned as the key.
		 */
		@Override
		public Object instantiateItem(View container, final int position) {

			ImageView v = null;
			try {
				// 将存入集合中的imageView标记为View对象，并将它作为一个对象返回为适配器
				v = imageViews.get(position);
				((ViewPager) container).addView(imageViews.get(position));
				imageViews.get(position)
						.setOnClickListener(new OnClickListener() {
	@Override
	public void onClick(View v) {
		startActivity(new Intent(NewMainActivity.this, ContactOurActivity.class).putExtra("Id", list2.get(position).getId()).putExtra("op", 2).putExtra("time", list2.get(position).getAgoTime()).putExtra("title", list2.get(position).getMainTitle()).putExtra("imageUrl",UrlManager.IMAGEBASEURL+  list2.get(position).getCoverPath()));
		getParent().overridePendingTransition(R.anim.actshowentity, R.anim.actshowout);
							
							
								}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return v;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No adapter state is saved, so restoreState has nothing to read back.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

		@Override
		public void finishUpdate(View arg0) {

		}
	}
}
