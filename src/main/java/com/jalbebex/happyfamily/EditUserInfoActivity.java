/*
 * Lets a member edit phone, email, work unit and home address, pre-filled from the "happlyfamily"
 * preferences. The edit button first requires all four fields to be non-empty, then shows a
 * progress dialog and calls MethodService.editMemberInfo on a worker thread. The result comes back
 * as a ResultEntity through a Handler created on the UI thread. Local preferences are updated only
 * after the server call succeeds.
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
import android.widget.ImageView;
import android.widget.Toast;

import com.bribetra.happyfamily.R;
import com.jalbebex.happyfamily.dao.MethodService;
import com.jalbebex.happyfamily.util.DialogUtil;
import com.jalbebex.happyfamily.util.ResultEntity;

import java.util.HashMap;

public class EditUserInfoActivity extends Activity {

	EditText user_phone, user_email, user_unit, user_address;
	SharedPreferences share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_user_info_layout);
		share = getSharedPreferences("happlyfamily", MODE_PRIVATE);
		user_phone = (EditText) findViewById(R.id.user_phone);
		user_email = (EditText) findViewById(R.id.user_email);
		user_unit = (EditText) findViewById(R.id.user_unit);
		user_address = (EditText) findViewById(R.id.user_address);
		user_phone.setText(share.getString("tel", ""));
		user_email.setText(share.getString("email", ""));
		user_unit.setText(share.getString("workPlace", ""));
		user_address.setText(share.getString("address", ""));
		Button btn_edit = (Button) findViewById(R.id.btn_edit);
		btn_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If any field is empty, only a toast appears: no dialog is shown and no request
				// is sent.
				if (user_phone.getText().toString().equals("") || user_email.getText().toString().equals("") ||
						user_unit.getText().toString().equals("")||user_address.getText().toString().equals("")) {
					Toast.makeText(EditUserInfoActivity.this, "请将会员修改信息填写完整!", Toast.LENGTH_LONG)
					.show();
				} else {
					DialogUtil.getInstance().show(EditUserInfoActivity.this, "修改中...");
					// Built in the click handler on the UI thread, so handleMessage can close the
					// dialog and touch views; it expects msg.obj to be a ResultEntity.
					final Handler handler = new Handler() {

						@Override
						public void handleMessage(Message msg) {
							DialogUtil.getInstance().close();
							ResultEntity entity = (ResultEntity) msg.obj;
							// When isCode() is true, the edited values are written back under the
							// same keys used to pre-fill the form, and the screen closes.
							// Otherwise the server message is shown and the form stays open for
							// another try.
							if (entity.isCode()) {
								SharedPreferences.Editor edit = share.edit();
								edit.putString("workPlace", user_unit.getText().toString());
								edit.putString("address", user_address.getText().toString());
								edit.putString("email", user_email.getText().toString());
								edit.putString("tel", user_phone.getText().toString());
								edit.commit();
								Toast.makeText(EditUserInfoActivity.this,
										"会员信息修改成功!", Toast.LENGTH_LONG)
										.show();
								EditUserInfoActivity.this.finish();
								overridePendingTransition(R.anim.actshowout, R.anim.actshowback);
							} else {
								Toast.makeText(EditUserInfoActivity.this,
										entity.getMsg(), Toast.LENGTH_LONG)
										.show();
							}
						}
					};
					new Thread() {

						public void run() {
							super.run();
							Message msg = new Message();
							HashMap<String,String> map = new HashMap<String, String>();
							// openid defaults to 0 and cardno to empty when no login data is
							// stored.
							map.put("openid", String.valueOf(share.getInt("openId", 0)));
							map.put("cardno", share.getString("no", ""));
							map.put("phone", user_phone.getText().toString());
							map.put("email", user_email.getText().toString());
							map.put("workunit", user_unit.getText().toString());
							map.put("homeaddress", user_address.getText().toString());
							ResultEntity entity = MethodService.editMemberInfo(map);
							msg.obj = entity;
							handler.sendMessage(msg);
						}
					}.start();
				}
			}
		});
		ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes without saving and without the slide animation used after a successful
				// edit.
				EditUserInfoActivity.this.finish();
			}
		});
	}
}
