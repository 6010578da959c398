/*
 * Member centre screen that shows either a membership card or a placeholder, depending on whether
 * a non-empty "username" is stored in the "happlyfamily" preferences. Most menu entries open
 * another activity, and the gated entries send logged-out users to LoginActivity instead. onCreate
 * builds the views and listeners. onResume redraws the card and, when logged in, starts
 * updateMember: a background thread logs in again with the stored card and id numbers, and a
 * main-thread Handler writes the returned user fields into the preferences and refreshes the
 * points label. These preferences are the state shared with the login flow and with logout here,
 * which clears only "username".
 */
package com.jalbebex.happyfamily;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.bribetra.happyfamily.R;
import com.jalbebex.happyfamily.dao.MethodService;
import com.jalbebex.happyfamily.push.HappyFamilyPushService;
import com.jalbebex.happyfamily.util.ResultEntity;
import com.jalbebex.happyfamily.util.UrlManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class MemberActivity extends Activity {
	/**
	 * options and animateFirstListener are built in onCreate and used by onResume to load the
	 * remote card image into card_bg.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	ImageLoadingListener animateFirstListener;
	private DisplayMetrics dm; 
	ImageView no_card_bg,card_bg;
	TextView member_number,credit;
	/**
	 * Opened in onCreate. The keys read here are username, no, credit, card_img, openId, uid and
	 * idno.
	 */
	SharedPreferences share;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_layout);
		/** 查询按钮的点击事件*/
		Button btn = (Button) findViewById(R.id.btn_sreach);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(MemberActivity.this, SreachActivity.class));
				// The transition is applied through getParent(), so this screen is expected to run
				// embedded in a parent activity.
				getParent().overridePendingTransition(R.anim.actshowentity, R.anim.actshowout);
			}
		});
		
		//获取屏幕分辨率
		dm = new DisplayMetrics(); 
		
		// Only widthPixels is used, to size the card views below.
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.showStubImage(R.drawable.defaul_small_icon)
		.showImageForEmptyUri(R.drawable.defaul_small_icon)
		.showImageOnFail(R.drawable.defaul_small_icon)
		.cacheOnDisc(true)
		.build();
		animateFirstListener = new AnimateFirstDisplayListener();
		
		share = getSharedPreferences("happlyfamily", Context.MODE_PRIVATE);
		
		member_number = (TextView)findViewById(R.id.member_number);
		
		credit = (TextView)findViewById(R.id.credit);
		
		no_card_bg = (ImageView)findViewById(R.id.no_card_bg);
		card_bg = (ImageView)findViewById(R.id.card_bg);
		//设置卡背景图片的宽高
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,dm.widthPixels/4*3);
		// The card height is three quarters of the screen width, with integer division first. A
		// 1080 px width gives 1080/4=270, then 270*3=810. A 1082 px width also gives 810, because
		// the remainder is dropped.
		no_card_bg.setLayoutParams(lp);// 设置背景图片宽高
		card_bg.setLayoutParams(lp);// 设置背景图片宽高
		
		no_card_bg.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							startActivity(new Intent(MemberActivity.this, LoginActivity.class));				
						}
					});
		// Login state is judged only by a non-empty username, which logout resets to "".
		if(!share.getString("username", "").equals("")){
			no_card_bg.setVisibility(View.GONE);
			card_bg.setVisibility(View.VISIBLE);
			
			// A local card drawable is shown first; onResume later loads the server's card image
			// into the same view.
			card_bg.setBackgroundDrawable(getResources().getDrawable(R.drawable.card_bg));
			
			member_number.setText(share.getString("no", ""));
			// A credit of "0.0" is shown as "0" and any other value verbatim. A missing key yields
			// "", so the label ends after "积分: ".
			if(share.getString("credit","").equals("0.0")){
				credit.setText("积分: " + "0");
			}else{
				credit.setText("积分: " + share.getString("credit", ""));
			}
		}else{
			no_card_bg.setVisibility(View.VISIBLE);
			card_bg.setVisibility(View.GONE);
			member_number.setText("");
			credit.setText("积分: " + "0");
		}
		
		/** 编辑个人信息*/
		RelativeLayout btn_edit_info = (RelativeLayout)findViewById(R.id.btn_edit_info);
		btn_edit_info.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(share.getString("username", "").equals("")){
					startActivity(new Intent(MemberActivity.this, LoginActivity.class));
				}else{
					startActivity(new Intent(MemberActivity.this, EditUserInfoActivity.class));
				}
			}
		});

		/** 我的关注*/
		RelativeLayout btn_follow = (RelativeLayout)findViewById(R.id.btn_follow);
		btn_follow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(share.getString("username", "").equals("")){
					startActivity(new Intent(MemberActivity.this, LoginActivity.class));
				}else{
					// Follows are keyed by "openId", while the other entries pass "uid"; each
					// defaults to 0 when absent.
					startActivity(new Intent(MemberActivity.this, FollowAndConsumeActivity.class).putExtra("uid", share.getInt("openId", 0)));
				}
			}
		});

		/** 我的积分*/
		RelativeLayout credit_box = (RelativeLayout)findViewById(R.id.credit_box);
		credit_box.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(share.getString("username", "").equals("")){
					// When logged in, tapping the points box does nothing.
					startActivity(new Intent(MemberActivity.this, LoginActivity.class));
				}
			}
		});

		/** 奖品*/
		RelativeLayout btn_prize = (RelativeLayout)findViewById(R.id.btn_prize);
		btn_prize.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(share.getString("username", "").equals("")){
					startActivity(new Intent(MemberActivity.this, LoginActivity.class));
				}else{					
					startActivity(new Intent(MemberActivity.this, PrizeActivity.class).putExtra("uid", share.getInt("uid", 0)));
				}
			}
		});

		/** 设置*/
		ImageView btn_setting = (ImageView)findViewById(R.id.btn_setting);
		btn_setting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MemberActivity.this, SettingActivity.class));
			}
		});

		/** 会员订单*/
		RelativeLayout my_order = (RelativeLayout)findViewById(R.id.my_order);
		my_order.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if(share.getString("username", "").equals("")){
					startActivity(new Intent(MemberActivity.this, LoginActivity.class));			
				}else{
					startActivity(new Intent(MemberActivity.this, ConsumeInfoActivity.class).putExtra("uid", share.getInt("uid", 0)));							
				}
			}
		});

		/** 会员趣阅*/
		RelativeLayout member_qy = (RelativeLayout)findViewById(R.id.member_qy);
		// This entry and the ones below it open without a login check, passing uid 0 when none is
		// stored.
		member_qy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				startActivity(new Intent(MemberActivity.this, MenberQYActivity.class).putExtra("uid", share.getInt("uid", 0)));							
			}
		});

		/** 增值服务*/
		RelativeLayout zz_services = (RelativeLayout)findViewById(R.id.zz_services);
		zz_services.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				startActivity(new Intent(MemberActivity.this, AddValueServicesActivity.class).putExtra("uid", share.getInt("uid", 0)));							
			}
		});

		/** 我要咨询*/
		RelativeLayout call_us = (RelativeLayout)findViewById(R.id.call_us);
		call_us.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				startActivity(new Intent(MemberActivity.this, CallUsActivity.class).putExtra("pagId", "2"));							
			}
		});

		/** 消息中心*/
		RelativeLayout msg = (RelativeLayout)findViewById(R.id.msg);
		msg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				startActivity(new Intent(MemberActivity.this, MessgaeActivity.class).putExtra("uid", share.getInt("uid", 0)));							
			}
		});

		/** 我的二维码*/
		RelativeLayout qrcode = (RelativeLayout)findViewById(R.id.qrcode);
		qrcode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				startActivity(new Intent(MemberActivity.this, QrActivity.class).putExtra("uid", share.getInt("uid", 0)));							
			}
		});
		
		/** 注销*/
		Button btn_zhuxiao = (Button)findViewById(R.id.btn_exit);
		btn_zhuxiao.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						

						// Logout only happens after the user confirms in this dialog.
						new AlertDialog.Builder(MemberActivity.this)
						.setTitle("提示")
						.setMessage("确定要注销账号吗?")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										
										try {
												SharedPreferences.Editor edit = share.edit();
												// Only username is cleared. Cached keys such as no,
												// credit and card_img remain, but every check here
												// keys on username, so they stay hidden.
												edit.putString("username", "");
												edit.commit();
												   //停止推送服务
					                   			HappyFamilyPushService.actionStop(getApplicationContext());
									   } catch (Exception e) {
											e.printStackTrace();
										}
										// This is the same logged-out state that the else branches
										// in onCreate and onResume produce.
										no_card_bg.setVisibility(View.VISIBLE);
										card_bg.setVisibility(View.GONE);
										member_number.setText("");
										credit.setText("积分: " + "0");
										Toast.makeText(MemberActivity.this, "注销成功!", Toast.LENGTH_LONG).show();
									}
									})
								.setNegativeButton("取消", null).show();			
						}
					});
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// onResume runs after onCreate and on every return, for example from LoginActivity, so the
		// card reflects the current login.
		if(!share.getString("username", "").equals("")){
			
			// The refresh is asynchronous. The lines below first render the values cached from the
			// last update. The Handler later rewrites the preferences but redraws only credit, so
			// a new card image or number appears on the next resume.
			updateMember();
			
			no_card_bg.setVisibility(View.GONE);
			card_bg.setVisibility(View.VISIBLE);
			
			// card_img is appended to IMAGEBASEURL; an empty value leaves just the base URL.
			imageLoader.displayImage(UrlManager.IMAGEBASEURL+share.getString("card_img", ""),card_bg,options, animateFirstListener);
			
			member_number.setText(share.getString("no", ""));
			if(share.getString("credit","").equals("0.0")){
				credit.setText("积分: " + "0");
			}else{
				credit.setText("积分: " + share.getString("credit", ""));
			}
		}else{
			no_card_bg.setVisibility(View.VISIBLE);
			card_bg.setVisibility(View.GONE);
			member_number.setText("");
			credit.setText("积分: " + "0");
		}
	}
	private void updateMember(){
		// Created from onResume on the main thread, so handleMessage runs there and may update the
		// credit view.
		final Handler handler = new Handler() { 		
			public void handleMessage(Message msg) { 

				ResultEntity resultEntity = (ResultEntity)msg.obj; 
				
				// On failure the cached preferences are left unchanged.
				if(resultEntity.isCode()){
					
					SharedPreferences.Editor edit = share.edit();
					edit.putInt("openId", resultEntity.getUser().getOpenId());
					edit.putString("workPlace",  resultEntity.getUser().getWorkPlace());
					edit.putString("address", resultEntity.getUser().getAddress());
					edit.putString("level", resultEntity.getUser().getLevel());
					edit.putString("no", resultEntity.getUser().getNo());
					edit.putString("email", resultEntity.getUser().getEmail());
					edit.putString("tel", resultEntity.getUser().getTel());
					edit.putString("credit", resultEntity.getUser().getCredit());
					edit.putString("card_img", resultEntity.getUser().getCardImage());
					// commit writes synchronously, so the read on the next line sees the new
					// credit.
					edit.commit();
					
					if(share.getString("credit","").equals("0.0")){
						credit.setText("积分: " + "0");
					}else{
						credit.setText("积分: " + share.getString("credit", ""));
					}
					
					System.out.println("会员信息更新成功！");
				}else{
					System.out.println("会员信息更新失败！");
				}
				
			}
		}; 
		
		// The login request runs off the main thread, and its result is handed back through the
		// handler.
		new Thread(){
			public void run() {
				super.run();
				Message msg = new Message();
                HashMap<String ,String> map = new HashMap<String ,String>();
                // The stored username is sent as the card number, together with the stored id
                // number.
                map.put("cardno", share.getString("username", ""));
                map.put("idno", share.getString("idno", ""));
                ResultEntity login = MethodService.Login(map);
                msg.obj=login;
                handler.sendMessage(msg);
			}
		}.start();
	}
	/**
	 * Fades an image in only the first time its URI completes loading. The static list is shared
	 * by all instances for the life of the process.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * It grows by one entry per distinct URI and is never cleared; contains is a linear scan.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The fade lasts 1100 ms; later loads of the same URI appear without
					// animation.
					FadeInBitmapDisplayer.animate(imageView, 1100);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
