/*
 * Shows a member's consumption records between a start date and an end date, and opens a detail
 * screen for a tapped record. Both date fields start at the first of the current month and today.
 * Touching either field sets flag and posts a message; the handler then shows a date picker, and
 * the chosen date is written into the field that flag names. The search button checks that both
 * fields are non-empty, shows a progress dialog and runs ConsumeInfoTask, which queries
 * MethodService off the main thread. dispalyList then installs a new adapter and closes the
 * dialog; the outer list field backs both the adapter rows and the click handler.
 */
package com.jalbebex.happyfamily;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetra.happyfamily.R;
import com.jalbebex.happyfamily.dao.MethodService;
import com.jalbebex.happyfamily.entity.ConsumeInfoEntity;
import com.jalbebex.happyfamily.util.DialogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class ConsumeInfoActivity extends Activity {

	EditText begin_time;
	EditText end_time;
	SharedPreferences share;
	/**
	 * Rows currently shown, filled by the Adapter constructor and read by getView and the item
	 * click handler; row i here sits at list position i+1 because of the header.
	 */
	ArrayList<ConsumeInfoEntity> list;
	ListView listView;

	/** 定义数据显示的日期 */
	private int mYear;
	/**
	 * Together with mYear and mDay this is one zero-based date shared by both fields, so the
	 * picker opens on the date last picked for either field.
	 */
	private int mMonth;
	private int mDay;

	/** 弹出 显示对话框筛选条件 */
	private static final int DATE_DIALOG_ID = 1;// 日期对话框

	/** dialog的消息 */
	private static final int SHOW_DATAPICK = 0;
	/**
	 * Also used as a dialog id; both ids build the same kind of date picker, so the end field gets
	 * a date too.
	 */
	private static final int SHOW_TIMEPICK = 2;
	
	/**
	 * Selects the field the picker writes: 1 for begin_time, any other value for end_time; the
	 * touch listeners set it before the dialog opens.
	 */
	int flag = 1;

	/**
	 * Stores the picked date in the shared fields, then formats it into the field that flag
	 * selects.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};

	/**
	 * Dialogs are opened through posted messages; showDialog builds each id's dialog once through
	 * onCreateDialog and reuses it, calling onPrepareDialog before every showing.
	 */
	Handler dateandtimeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;
			case SHOW_TIMEPICK:
				showDialog(SHOW_TIMEPICK);
				break;
			}
		}
	};

	/** Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consume_info_layout);

		// 修改显示时间
		Calendar c = Calendar.getInstance();
		// Seeds the picker with today so that its first opening starts on the current date.
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		begin_time = (EditText) findViewById(R.id.edit_begin_time);
		end_time = (EditText) findViewById(R.id.edit_end_time);
		// Default range runs from the first of the current month to today, both as "yyyy.MM.dd",
		// the same format updateDateDisplay writes.
		begin_time.setText(getFirstDayOfMonth());
		end_time.setText(getNowTime());

		// These preferences supply the openId and card number that ConsumeInfoTask sends.
		share = getSharedPreferences("happlyfamily",
				Context.MODE_PRIVATE);
		list = new ArrayList<ConsumeInfoEntity>();
		listView = (ListView) findViewById(R.id.search_result_list);

		RelativeLayout title = (RelativeLayout) findViewById(R.id.title);
		// Alpha runs from 0 to 255, so 230 leaves the title background slightly see-through.
		title.getBackground().setAlpha(230);

		LinearLayout list_head = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.follow_and_consume_head, null);
		LinearLayout sreach_bar = (LinearLayout) findViewById(R.id.sreach_bar);
		sreach_bar.getBackground().setAlpha(230);
		// The header takes list position 0, so every click position is one more than its index in
		// list.
		listView.addHeaderView(list_head);

		ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				finish();
			}
		});

		RelativeLayout btn_search = (RelativeLayout) findViewById(R.id.btn_l_sreach);
		btn_search.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// Only emptiness is checked; the text is not parsed or compared, so it reaches the
				// query exactly as typed.
				if (begin_time.getText().toString().equals("")) {
					Toast.makeText(ConsumeInfoActivity.this, "请填写起始时间!",
							Toast.LENGTH_LONG).show();
				} else if (end_time.getText().toString().equals("")) {
					Toast.makeText(ConsumeInfoActivity.this, "请填写结束时间!",
							Toast.LENGTH_LONG).show();
				} else {
					// The progress dialog stays up until dispalyList closes it after the task
					// returns.
					DialogUtil.getInstance().show(ConsumeInfoActivity.this,"正在查询请稍等...");
					// Each click needs a new task, because an AsyncTask instance can be executed
					// only once.
					ConsumeInfoTask task = new ConsumeInfoTask();
					task.execute();

				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// position 0 is the list header
				if (arg2 < 1) {
					return;
				}
				// "time" and "date" both carry the shopping time; the detail screen shows "place",
				// "time" and "price" and uses "date" and "code" as query keys.
				startActivity(new Intent(ConsumeInfoActivity.this,
						ConsumeInfoDetailActivity.class)
						.putExtra("place", list.get(arg2 - 1).getShopName())
						.putExtra("time",
								list.get(arg2 - 1).getShoppingTime())
						.putExtra("price",
								list.get(arg2 - 1).getConsumeMoney())
						.putExtra("date",
								list.get(arg2 - 1).getShoppingTime())
						.putExtra("code",
								list.get(arg2 - 1).getShopCode()));
			}
		});
		
		begin_time.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the EditText handle the touch as well; each touch event
				// posts a message, but showDialog reuses the same managed dialog.
				flag = 1;
				Message msg = new Message();
				msg.what = SHOW_DATAPICK;
				dateandtimeHandler.sendMessage(msg);
				return false;
			}
		});
		end_time.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				flag = 2;
				Message msg = new Message();
				msg.what = SHOW_TIMEPICK;
				dateandtimeHandler.sendMessage(msg);
				return false;
			}
		});
	}

	/**
	 * Called on the main thread from onPostExecute.
	 */
	public void dispalyList(ArrayList<ConsumeInfoEntity> entityList) {
		// A new empty list is required because the Adapter constructor appends results to this
		// field; it is made here, with the new adapter, so the shown rows stay until then.
		list = new ArrayList<ConsumeInfoEntity>();
		Adapter adapter = new Adapter(entityList);
		// Setting a new adapter redraws the list from the new rows.
		listView.setAdapter(adapter);
		
		DialogUtil.getInstance().close();
	}

	/**
	 * 设为当前日期并更新日期显示
	 */
	private void setDateTime(int op) {
		// 创建日期对象
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		updateDateDisplay();
	}

	/**
	 * Pads month and day to two digits: mMonth 2 and mDay 5 give ".03.05", while mMonth 10 gives
	 * "11" with no padding.
	 */
	private void updateDateDisplay() {
		if (flag == 1) {
			begin_time
					.setText(new StringBuilder()
							.append(mYear).append(".")
									// Month is 0 based so add 1
									.append((mMonth + 1) < 10 ? "0"
											+ (mMonth + 1) : (mMonth + 1))
									.append(".")
									.append((mDay) < 10 ? "0" + mDay : mDay));
		}else {
			end_time.setText(new StringBuilder().append(mYear).append(".")
					// Month is 0 based so add 1
					.append((mMonth + 1) < 10 ? "0" + (mMonth + 1)
							: (mMonth + 1)).append(".")
					.append((mDay) < 10 ? "0" + mDay : mDay));
		}
	}

	/** 起始日期和结束日期两个日期对话框 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Both ids build the same picker from the current shared date; any other id yields null.
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear,
					mMonth, mDay);
			break;
		case SHOW_TIMEPICK:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear,
					mMonth, mDay);
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs before every showing, so a reused dialog reopens at the latest mYear, mMonth and
		// mDay rather than the date it was created with.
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
	 * Only the day is set to 1; the time of day is kept, but the pattern drops it, giving the
	 * current year and month with ".01".
	 */
	public String getFirstDayOfMonth() {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");

		Calendar lastDate = Calendar.getInstance();
		lastDate.set(Calendar.DATE, 1);// 设为当前月的1号

		return sdf.format(lastDate.getTime());
	}
	
	/**
	 * Today's date as "yyyy.MM.dd", in the device's default time zone.
	 */
	public String getNowTime() {
		Date now = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");//可以方便地修改日期格式
        String hehe = dateFormat.format(now);
		return hehe;
	}

	/**
	 * Reads rows from the activity's list field rather than keeping its own copy; getItem returns
	 * null and getItemId returns 0, so callers read rows from list directly.
	 */
	public class Adapter extends BaseAdapter {

		private LayoutInflater inflater;

		public Adapter(ArrayList<ConsumeInfoEntity> result) {
			this.inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			// Appends rather than replaces; dispalyList empties list first, so each search shows
			// only its own results.
			list.addAll(result);
			notifyDataSetChanged();
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses recycled row views and keeps the holder in the view's tag, so each row view looks
		 * up its TextViews only once.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.consume_info_item_layout, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.getOrderTime().setText(
					list.get(position).getShoppingTime());
			viewHolder.getShopName().setText(list.get(position).getShopName());
			viewHolder.getTotalMoney().setText(
					"￥" + list.get(position).getConsumeMoney());

			return convertView;
		}

	}

	/**
	 * Caches a row's three TextViews, looking up each one on first access.
	 */
	public class ViewHolder {
		private View baseView;
		private TextView order_time;
		private TextView shop_name;
		private TextView total_money;

		public ViewHolder(View baseView) {
			this.baseView = baseView;
		}

		public TextView getShopName() {
			if (shop_name == null) {
				shop_name = (TextView) baseView.findViewById(R.id.shop_name);
			}
			return shop_name;
		}

		public TextView getOrderTime() {
			if (order_time == null) {
				order_time = (TextView) baseView.findViewById(R.id.order_time);
			}
			return order_time;
		}

		public TextView getTotalMoney() {
			if (total_money == null) {
				total_money = (TextView) baseView
						.findViewById(R.id.total_money);
			}
			return total_money;
		}

	}

	/**
	 * No parameters are passed and no progress is published; the result goes to dispalyList.
	 */
	class ConsumeInfoTask extends
			AsyncTask<String, android.R.integer, ArrayList<ConsumeInfoEntity>> {

		@Override
		protected ArrayList<ConsumeInfoEntity> doInBackground(String... params) {

			ArrayList<ConsumeInfoEntity> list;
			HashMap<String, String> map = new HashMap<String, String>();
			// openId is stored as an int and sent as a decimal string, or "0" when it is unset.
			map.put("openid", String.valueOf(share
					.getInt("openId", 0)));
			map.put("cardno", share.getString("no", ""));
			// Dates are sent as the same "yyyy.MM.dd" text the fields show.
			map.put("startdate", begin_time.getText().toString());
			map.put("enddate", end_time.getText().toString());

			list = MethodService.getUserConsume(map);

			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<ConsumeInfoEntity> result) {
			super.onPostExecute(result);
			// onPostExecute runs on the main thread, where dispalyList may update views.
			dispalyList(result);
		}

	}
}
