/*
 * Collects phone, name, ID number, email, birthday and gender for a new account. It sends them to
 * MethodService.Register on a worker thread and gets the ResultEntity back on the main thread
 * through a Handler created in the click listener. On success it saves the returned user fields to
 * the "happlyfamily" preferences, stores the user number as the push device ID, starts the push
 * service and finishes both the login screen and itself. Birthday entry goes through a date
 * picker: touching the field posts SHOW_DATAPICK to dateandtimeHandler, which opens a managed
 * dialog whose listener writes mYear, mMonth and mDay back into the field through
 * updateDateDisplay.
 */
package com.jalbebex.happyfamily;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.bribetra.happyfamily.R;
import com.jalbebex.happyfamily.dao.MethodService;
import com.jalbebex.happyfamily.push.HappyFamilyPushService;
import com.jalbebex.happyfamily.util.DialogUtil;
import com.jalbebex.happyfamily.util.ResultEntity;

import java.util.Calendar;
import java.util.HashMap;

/**
 * 手机，身份证、EMAIL
 * 
 */
public class RegisterTwoActivity extends Activity {

	/**
	 * Input fields; all five must be non-empty before a registration request is sent.
	 */
	EditText phone_number, user_name, id_number, email,user_birthday;
	SharedPreferences share;

	/**
	 * Gender sent to the server, "1" or "2" depending on which radio button is checked; it stays
	 * "1" if the user never touches the group.
	 */
	String gender = "1";

	int flag = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_two_layout);
		
		/**获取当前系统时间**/
    final Calendar c = Calendar.getInstance();
    // Seeds the picker with today's date, so the first dialog opens on the current day.
    mYear = c.get(Calendar.YEAR);
    mMonth = c.get(Calendar.MONTH);
    mDay = c.get(Calendar.DAY_OF_MONTH);
	
		share = getSharedPreferences("happlyfamily", MODE_PRIVATE);

		phone_number = (EditText) findViewById(R.id.phone_number);
		user_name = (EditText) findViewById(R.id.user_name);
		id_number = (EditText) findViewById(R.id.id_number);
		email = (EditText) findViewById(R.id.email);
		user_birthday = (EditText) findViewById(R.id.user_birthday);
		
		user_birthday.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Message msg = new Message();
		    msg.what = SHOW_DATAPICK;
		    dateandtimeHandler.sendMessage(msg);
				
				// Returning false lets the EditText also handle the touch; the listener fires for
				// every motion event, so one tap can post several messages, each ending in
				// showDialog for the same id.
				return false;
			}
		});
	
		RadioGroup group = (RadioGroup) this.findViewById(R.id.findUserSex_radioGroup);
    group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checkedId other than the two radios leaves gender unchanged.
				switch (checkedId) {

				case R.id.findUser_radio1:
					gender = "1";
					break;
				case R.id.findUser_radio2:
					gender = "2";
					break;
				}	
				
			}
		});
		
		
		Button btn_register = (Button) findViewById(R.id.btn_register);
		btn_register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an exact empty string is rejected; input made only of whitespace passes
				// this check.
				if(!phone_number.getText().toString().equals("") && !user_name.getText().toString().equals("") && !id_number.getText().toString().equals("")
						 && !email.getText().toString().equals("") && !user_birthday.getText().toString().equals(""))
				{
					DialogUtil.getInstance().show(RegisterTwoActivity.this, "注册中...");
					// Created on the main thread inside the click, so handleMessage, which touches
					// views, preferences and toasts, runs on the main thread.
					final Handler handler = new Handler() {
						public void handleMessage(Message msg) {
							DialogUtil.getInstance().close();
							ResultEntity obj = (ResultEntity) msg.obj;
							// isCode() true means the server accepted the registration; otherwise
							// obj.getMsg() is shown as the reason.
							if (obj.isCode()) {// 注册成功
								// 记录在本地
								SharedPreferences.Editor editor = share.edit();
								// "username" and "no" both hold the server-assigned user number,
								// not the name typed by the user.
								editor.putString("username", obj.getUser().getNo());
								editor.putString("idno", id_number.getText().toString());
								editor.putInt("openId", obj.getUser().getOpenId());//0 未启用，1：启用该用户
									editor.putString("workPlace", obj.getUser().getWorkPlace());
									editor.putString("address", obj.getUser().getAddress());	
									
									editor.putString("level", obj.getUser().getLevel());
									editor.putString("no", obj.getUser().getNo());
									editor.putString("email", obj.getUser().getEmail());
									editor.putString("tel", obj.getUser().getTel());
									editor.putString("credit", "0"); //信用度，注册的时候，给与0的信用度
									editor.putString("card_img", obj.getUser().getCardImage());
								// commit() writes synchronously, so the stored profile is in place
								// before the push service starts and later screens read it.
								editor.commit();
								
								// 开启推送服务
								try{
									// The push service reads its device ID from this separate
									// preference file, so it is written before actionStart; any
									// exception here is caught so the registration still
									// completes.
									SharedPreferences sharePre = getSharedPreferences("HappyFamilyPushService", MODE_PRIVATE);
									SharedPreferences.Editor editorPush = sharePre.edit();
									String device = obj.getUser().getNo();
									editorPush.putString("deviceID", device);
									editorPush.commit();	
									
									HappyFamilyPushService.actionStart(getApplicationContext());
								}catch(Exception e){
									e.printStackTrace();
								};
								
								// Closes the login screen through its static reference so that,
								// after this activity finishes below, the user does not return to
								// it.
								LoginActivity.loginActivity.finish();
								Toast.makeText(RegisterTwoActivity.this,"注册成功!", Toast.LENGTH_LONG).show();
								
								RegisterTwoActivity.this.finish();
								
							} else {
								DialogUtil.getInstance().close();
								Toast.makeText(RegisterTwoActivity.this, obj.getMsg(),
										Toast.LENGTH_LONG).show();
							}

						}

					};

					// 访问网络放在子线程
					new Thread() {
						public void run() {
							super.run();
							// what is left at 0; the result handler ignores it and reads only obj.
							Message msg = new Message();
							HashMap<String, String> param = new HashMap<String, String>();
							param.put("name", user_name.getText().toString());
							param.put("gender", gender);
							param.put("birthday", user_birthday.getText().toString());
							param.put("phone", phone_number.getText().toString());
							param.put("email", email.getText().toString());
							param.put("idno", id_number.getText().toString());
							// Blocking network call, which is why it runs off the main thread.
							ResultEntity obj = MethodService.Register(param);
							msg.obj = obj;
							handler.sendMessage(msg);
						}
					}.start();
				}else{
					Toast.makeText(RegisterTwoActivity.this,"请将信息填写完整!", Toast.LENGTH_LONG).show();
				}
				
				
			}

		});
		
		ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View arg0) {
				RegisterTwoActivity.this.finish();
			}
			
		});

	}
	

	/**
	 * DATE_DIALOG_ID is the managed-dialog id, while SHOW_DATAPICK is only a message code for
	 * dateandtimeHandler.
	 */
	private static final int DATE_DIALOG_ID = 1;
	private static final int SHOW_DATAPICK = 0;
	private static final int SHOW_TIMEPICK = 2;
	/**
	 * Selected date; mMonth is zero-based, as in Calendar and DatePicker.
	 */
	private int mYear;
    private int mMonth;
    private int mDay;
    
    private void setDateTime(int op) {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        updateDateDisplay();
    }
    /**
     * Called when the user confirms a date; it stores the date and rewrites the birthday field.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, 
                                      int monthOfYear, int dayOfMonth) {
    	            mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    updateDateDisplay();
            }
        };
   
    /**
     * Formats as yyyy-MM-dd with zero padding and adds 1 to the zero-based month; e.g. year 1990,
     * month index 2, day 5 gives "1990-03-05".
     */
    private void updateDateDisplay() {
        user_birthday.setText(
            new StringBuilder()
                    .append(mYear).append("-")
                    .append((mMonth + 1) < 10 ? "0" +(mMonth + 1) : (mMonth + 1)).append("-")
                    .append((mDay < 10) ? "0" + mDay : mDay));
    }
        /**
         * Builds the dialog once per id, starting on the current mYear, mMonth and mDay; unknown
         * ids return null.
         */
        @Override
        protected Dialog onCreateDialog(int id) {
            switch (id) {
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this, mDateSetListener,
                                            mYear, mMonth, mDay);
            case SHOW_TIMEPICK:
	            return new DatePickerDialog(this, mDateSetListener, 
	                    mYear, mMonth, mDay); 
            }
            return null;
        }

        /**
         * Runs before each showing of a managed dialog, so a reopened picker moves to the last
         * chosen date.
         */
        @Override
        protected void onPrepareDialog(int id, Dialog dialog) {
            switch (id) {
            case DATE_DIALOG_ID:
        		((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
                break;
            case SHOW_TIMEPICK:
        		((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
                break;
            }
        }
        
        
        /**
         * Bound to the main thread when the activity is created; turns the SHOW_DATAPICK message
         * from the touch listener into showDialog(DATE_DIALOG_ID).
         */
        Handler dateandtimeHandler = new Handler( ){

    		@Override
    		public void handleMessage(Message msg) {
    			switch (msg.what) {
    			case SHOW_DATAPICK: {
    				showDialog(DATE_DIALOG_ID);
    				break;
    			}
    			}
    		}
    		
    	};
   
}
