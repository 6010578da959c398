/*
 * Shows the saved search keywords for the current search kind, lets the user run a search, and
 * passes the keyword on to a results screen. A search first asks dbHelper for stored matches of
 * the trimmed keyword under the static type. If there are none, the keyword is saved and the
 * history reloaded; redirectActivity then opens SreachGoodsActivity for type 0 or
 * BrandListActivity otherwise. The field list is the shared row store: every Adapter constructor
 * appends its input to it, so each reload first replaces list with an empty one. Row taps reuse a
 * keyword, each row's delete button removes one entry, and the footer button clears the history.
 */
package com.jalbebex.happyfamily;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetra.happyfamily.R;
import com.jalbebex.happyfamily.entity.GoodsTypeEntity;
import com.jalbebex.happyfamily.util.RightDialog;
import com.jalbebex.happyfamily.util.dbHelper;

import java.util.ArrayList;

public class SreachActivity extends Activity {
	/**
	 * Static handle to the most recent instance, reassigned on every onCreate and cleared when
	 * that instance is destroyed.
	 */
	public static SreachActivity _activity;
	private ListView listView;
	/**
	 * Rows shown by whichever Adapter is attached; Adapter reads and appends to this field instead
	 * of keeping its own copy.
	 */
	ArrayList<GoodsTypeEntity> list;
	LinearLayout list_footer;
	Button btnSreach;
	public EditText sreach_edit;
	/**
	 * Decides the footer: it stays only when a loaded history has exactly this many entries, e.g.
	 * 10 entries keep it and 7 remove it.
	 */
	int size = 10;
	RelativeLayout no_result;
	public TextView shop_type;
	/**
	 * Read by search and row taps to choose the results screen; getTypeCache takes its own
	 * argument and leaves this field unchanged.
	 */
	public static int type = 0;// 0搜索商品，1搜索品牌
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sreach_layout);
		_activity = this;
		list = new ArrayList<GoodsTypeEntity>();
		shop_type = (TextView) this.findViewById(R.id.shop_type);
		shop_type.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),RightDialog.class);
				startActivity(intent);
			}
		});
		listView = (ListView) findViewById(R.id.result_list);
		btnSreach = (Button) findViewById(R.id.btn_search);
		sreach_edit = (EditText) findViewById(R.id.sreach_edit);
		btnSreach.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Whitespace-only input counts as empty, so "   " gets the toast and nothing is
				// searched or saved.
				if (sreach_edit.getText().toString().trim().equals("")) {
					Toast.makeText(SreachActivity.this, "请输入搜索关键字",
							Toast.LENGTH_LONG).show();
				} else {
					ArrayList<GoodsTypeEntity> list = new ArrayList<GoodsTypeEntity>();
					String key = sreach_edit.getText().toString().trim();
					// When this lookup returns any rows the keyword is not saved again; only an
					// empty result leads to addSreachKey below.
					list = dbHelper.getInstance(SreachActivity.this).getSrechKeyTop20(key,type);
					if(list.size()>0)
					{
						redirectActivity(type, key);
					}else
					{
						dbHelper.getInstance(SreachActivity.this).addSreachKey(key,type);
						list = dbHelper.getInstance(SreachActivity.this).getSrechKeyTop20(type);
						// Emptied before the Adapter is built, since its constructor appends the
						// reloaded rows to this field; without it the old history would show
						// twice.
						SreachActivity.this.list = new ArrayList<GoodsTypeEntity>();
						Adapter adapter = new Adapter(SreachActivity.this, list);
						listView.setAdapter(adapter);
						redirectActivity(type, key);
					}
				}
			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only copies the keyword into the box; no search starts from here.
				sreach_edit.setText(list.get(position).getGoodsName());
			}
		});
		no_result = (RelativeLayout) findViewById(R.id.no_result);
		list_footer = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.sreach_foot_layout, null);
		// Added before any adapter is set; each Adapter constructor then keeps or removes it based
		// on the loaded count.
		listView.addFooterView(list_footer);
		RelativeLayout btn_clear = (RelativeLayout) list_footer
				.findViewById(R.id.btn_clear);
		btn_clear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dbHelper dbhelper = dbHelper.getInstance(SreachActivity.this);
				dbhelper.deleteAllSreachKey();
				// An Adapter over an empty list hides the list, shows no_result and drops the
				// footer.
				list = new ArrayList<GoodsTypeEntity>();
				Adapter adapter = new Adapter(SreachActivity.this, list);
				listView.setAdapter(adapter);
			}
		});

		dbHelper dbhelper = dbHelper.getInstance(this);
		// This local shadows the field; the Adapter copies its rows into the field, which is still
		// the empty list made at the top of onCreate.
		ArrayList<GoodsTypeEntity> list = dbhelper.getSrechKeyTop20(type);
		Adapter adapter = new Adapter(this, list);
		listView.setAdapter(adapter);
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.actshowout,
						R.anim.actshowback);
			}
		});

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Reacts on key release only, so one press finishes once; the event still goes on to super
		// afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			finish();
			overridePendingTransition(R.anim.actshowout, R.anim.actshowback);
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Type 0 opens goods results and any other value opens brand results; both get the keyword
	 * under the extra "key".
	 */
	public void redirectActivity(int type, String key) {
		if (type == 0) {
			startActivity(new Intent(SreachActivity.this,
					SreachGoodsActivity.class).putExtra("key", key));
		} else {
			startActivity(new Intent(SreachActivity.this,
					BrandListActivity.class).putExtra("key", key));
		}
	}

	// 重新加载指定类型的搜索历史
	public void getTypeCache(int type) {
		// Emptied first because the Adapter constructor appends to it.
		list = new ArrayList<GoodsTypeEntity>();
		dbHelper dbhelper = dbHelper.getInstance(this);
		ArrayList<GoodsTypeEntity> typeList = dbhelper.getSrechKeyTop20(type);
		Adapter adapter = new Adapter(this, typeList);
		listView.setAdapter(adapter);
	}


	public class Adapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context mcontext;

		/**
		 * Also drives the screen: it sets list and no_result visibility and the footer from
		 * result, and appends result to the outer list.
		 */
		public Adapter(Context context, ArrayList<GoodsTypeEntity> result) {
			mcontext = context;
			inflater = (LayoutInflater) mcontext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (result.size() > 0) {
				listView.setVisibility(View.VISIBLE);
				no_result.setVisibility(View.GONE);
				list.addAll(result);
			} else {
				listView.setVisibility(View.GONE);
				no_result.setVisibility(View.VISIBLE);
			}
			if (result.size() == size) {
				if (listView.getFooterViewsCount() == 0
						&& list_footer != null) {
					listView.addFooterView(list_footer);
				}
			} else {
				if (listView.getFooterViewsCount() > 0 && list_footer != null) {
					listView.removeFooterView(list_footer);
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewCache viewCache;
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.sreach_item_layout,
						null);
				viewCache = new ViewCache(convertView);
				convertView.setTag(viewCache);
			} else {
				viewCache = (ViewCache) convertView.getTag();
			}
			String keyWord = list.get(position).getGoodsName();
			viewCache.getKeyWord().setText(keyWord);
			// A fresh listener is set on each bind, so a recycled row deletes the entry at its
			// current position.
			viewCache.getDelete().setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dbHelper dbhelper = dbHelper.getInstance(SreachActivity.this);
					// The row's goodsId serves as the stored history id; the database row is
					// removed first, then the in-memory entry.
					dbhelper.deleteSreachKeyById(list.get(position).getGoodsId());
					list.remove(position);
					// Deleting the last entry shows the same no_result state as an empty load.
					if (list.size() == 0) {
						listView.setVisibility(View.GONE);
						no_result.setVisibility(View.VISIBLE);
					}
					notifyDataSetChanged();
				}
			});
			// Tapping a row both fills the box and runs the search with that keyword under the
			// current static type.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					sreach_edit.setText(list.get(position).getGoodsName());
					redirectActivity(type, list.get(position).getGoodsName());
				}
			});
			return convertView;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Compares identity so that destroying an older instance does not clear a newer instance's
		// handle.
		if (_activity == this) {
			_activity = null;
		}
	}

	/**
	 * Holds one row's views, looking each up on first use and reusing it while the row view is
	 * recycled.
	 */
	public class ViewCache {
		private View baseView;
		private TextView keyWord;
		private Button btnDelete;

		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		public TextView getKeyWord() {
			if (keyWord == null) {
				keyWord = (TextView) baseView.findViewById(R.id.txt_key);
			}
			return keyWord;
		}
		public Button getDelete(){
			if(btnDelete == null){
				btnDelete = (Button) baseView.findViewById(R.id.btn_del);
			}
			return btnDelete;
		}
	}
}
