/*
 * Login screen. Both fields must be filled in; then a worker thread sends them to
 * MethodService.Login and a main-thread Handler receives the result. On success the user record
 * goes into the "happlyfamily" preferences and the user's no is stored as the push deviceID. Then
 * the push service is started and the screen closes; on failure the server message is shown in a
 * toast.
 */
package com.jalbebex.happyfamily;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetra.happyfamily.R;
import com.jalbebex.happyfamily.dao.MethodService;
import com.jalbebex.happyfamily.push.HappyFamilyPushService;
import com.jalbebex.happyfamily.util.DialogUtil;
import com.jalbebex.happyfamily.util.ResultEntity;

import java.util.HashMap;

public class LoginActivity extends  Activity {
	SharedPreferences share;
	/**
	 * Holds a static reference to the most recently created instance, set in onCreate.
	 */
	public static Activity loginActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		loginActivity = this;
		Button btn_login = (Button) this.findViewById(R.id.btn_login);
		ImageView img_back = (ImageView) this.findViewById(R.id.img_back);

		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginActivity.this.finish();
				LoginActivity.this.overridePendingTransition(R.anim.actshowout,
						R.anim.actshowback);

			}

		});
		final EditText edit_username = (EditText) findViewById(R.id.edit_username);
		final EditText edit_userpass = (EditText) findViewById(R.id.edit_userpass);

		share = this.getSharedPreferences("happlyfamily", Context.MODE_PRIVATE);
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Empty fields are caught here with a toast, and no request is sent.
				if (edit_username.getText().toString().equals("")) {
					Toast.makeText(LoginActivity.this, "请输入账号", Toast.LENGTH_LONG).show();
				} else if (edit_userpass.getText().toString().equals("")) {
					Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_LONG).show();
				} else {
					DialogUtil.getInstance().show(LoginActivity.this, "登录中...");
					// The Handler is created on the main thread inside the click, so handleMessage
					// runs there and may touch views; the worker thread below posts the login
					// result to it.
					final Handler handler = new Handler() {

						@Override
						public void handleMessage(Message msg) {

							DialogUtil.getInstance().close();
							ResultEntity entity = (ResultEntity) msg.obj;
							// On success the entered text is stored along with the user record;
							// the password field goes under "idno", the same key used in the
							// request.
							if (entity.isCode()) {
								SharedPreferences.Editor edit = share.edit();
								edit.putString("username", edit_username.getText().toString());
								edit.putString("idno", edit_userpass.getText().toString());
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
								LoginActivity.this.finish();
								/**
								 * 将deviceId存储到share中
								 */
								SharedPreferences.Editor pushEditor = getSharedPreferences("HappyFamilyPushService",Context.MODE_PRIVATE).edit();
								pushEditor.putString("deviceID", entity.getUser().getNo());
								pushEditor.commit();
								// A failure to start the push service is only printed, so the
								// login still completes.
								try {
									HappyFamilyPushService.actionStart(getApplicationContext());
								} catch (Exception e) {
									e.printStackTrace();
								}
								LoginActivity.this.overridePendingTransition(
										R.anim.actshowout, R.anim.actshowback);
							} else {
								Toast.makeText(LoginActivity.this, entity.getMsg(),
										Toast.LENGTH_LONG).show();
							}
						}

					};
					new Thread() {
						public void run() {
							super.run();
							Message msg = new Message();
							HashMap<String, String> map = new HashMap<String, String>();
							// The request sends the username field as cardno and the password
							// field as idno.
							map.put("cardno", edit_username.getText().toString());
							map.put("idno", edit_userpass.getText().toString());
							ResultEntity entity = MethodService.Login(map);
							msg.obj = entity;
							handler.sendMessage(msg);
						};

					}.start();

				}

			}

		});
		RelativeLayout title = (RelativeLayout) findViewById(R.id.title);
		// An alpha of 230 out of 255 leaves the title bar background slightly translucent.
		title.getBackground().setAlpha(230);

		TextView txt_find_pass = (TextView) findViewById(R.id.txt_find_pass);
		txt_find_pass.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this,
						RegisterTwoActivity.class));
			}

		});
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		// Releasing the back key behaves like img_back, and the event is still passed on to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {

				LoginActivity.this.finish();
				LoginActivity.this.overridePendingTransition(R.anim.actshowout,
						R.anim.actshowback);

			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
