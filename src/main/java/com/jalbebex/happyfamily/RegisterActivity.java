/*
 * Registers a new account from four form fields. On success it stores the typed account name and
 * the returned uid in a private preferences file, then closes the screen. The button handler
 * validates input on the main thread, runs MethodService.Register on a plain Thread, and sends the
 * result back to a Handler that updates the UI.
 */
package com.jalbebex.happyfamily;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bribetra.happyfamily.R;
import com.jalbebex.happyfamily.dao.MethodService;
import com.jalbebex.happyfamily.util.DialogUtil;
import com.jalbebex.happyfamily.util.ResultEntity;

import java.util.HashMap;

public class  RegisterActivity extends Activity {
	SharedPreferences share;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_layout);
		share=getSharedPreferences("happlyfamily", MODE_PRIVATE);

		final EditText account=(EditText)findViewById(R.id.account);
		final EditText pass=(EditText)findViewById(R.id.user_pass);
		final EditText repass=(EditText)findViewById(R.id.user_re_pass);
		final EditText userNmae=(EditText)findViewById(R.id.user_name);

		Button btn_zhuce=(Button)findViewById(R.id.btn_zhuce);
		btn_zhuce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// All four fields must be non-empty. Text made only of spaces still counts as
				// filled, because nothing is trimmed.
				if(!account.getText().toString().equals("")&&!pass.getText().toString().equals("")&&!repass.getText().toString().equals("")&&!userNmae.getText().toString().equals("")){

					// The confirmation must match the password exactly, and only the password
					// itself goes into the request.
					if(!pass.getText().toString().equals(repass.getText().toString())){
						Toast.makeText(RegisterActivity.this, "密码与确认密码输入不一致!", Toast.LENGTH_LONG).show();
					}else{

						DialogUtil.getInstance().show(RegisterActivity.this, "注册中...");

						// This Handler is created inside the click callback on the main thread, so
						// it is bound to the main looper and handleMessage can show toasts and
						// finish the activity.
						final Handler handler=new Handler(){
							@Override
							public void handleMessage(Message msg) {
								DialogUtil.getInstance().close();
								ResultEntity entity=(ResultEntity)msg.obj;
								// On success, the account as typed (not a value from the server)
								// is saved as username, together with the uid from the response,
								// and the screen finishes.
								if(entity.isCode()){
									DialogUtil.getInstance().close();
									SharedPreferences.Editor edit=share.edit();
									edit.putString("username", account.getText().toString());
									edit.putInt("uid", entity.getUid());
									edit.commit();
									Toast.makeText(RegisterActivity.this, "注册成功!", Toast.LENGTH_LONG).show();
									RegisterActivity.this.finish();
								}else{
									DialogUtil.getInstance().close();
									// On failure the server's message is shown in a toast and the
									// form keeps its contents for another attempt.
									Toast.makeText(RegisterActivity.this, entity.getMsg(), Toast.LENGTH_LONG).show();
								}
							}
						};

						new Thread(){
							@Override
							public void run() {
								super.run();
								// The request map carries username, password and truename, and the
								// result object returns to the Handler in msg.obj.
								Message msg=new Message();
								HashMap<String, String> map=new HashMap<String, String>();
								map.put("username", account.getText().toString());
								map.put("password", pass.getText().toString());
								map.put("truename", userNmae.getText().toString());
								ResultEntity entity=MethodService.Register(map);
								msg.obj=entity;
								handler.sendMessage(msg);
							}
						}.start();
					}


				}else{
					Toast.makeText(RegisterActivity.this, "请将信息填写完整!", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
