/*
 * Shows a list of customer-service contacts fetched once when the screen opens, and routes back
 * navigation toward the home screen. getInfo sends a GET request through the shared Net instance;
 * its success callback parses each entry into mLists and posts a message to mHandler, which passes
 * the list to the adapter. The toolbar back button depends on the pagId extra, while the hardware
 * back key always opens HomeActivity.
 */
package com.jalbebex.happyfamily;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.bribetra.happyfamily.R;
import com.jalbebex.happyfamily.adaper.CallUsAdaper;
import com.jalbebex.happyfamily.entity.AddvalueServicesEntity;
import com.jalbebex.happyfamily.json.JsonData;
import com.jalbebex.happyfamily.json.JsonElement;
import com.jalbebex.happyfamily.net.Net;
import com.jalbebex.happyfamily.request.RequestDataListener;
import com.jalbebex.happyfamily.request.RequestFailResult;
import com.jalbebex.happyfamily.request.RequestMessage;
import com.jalbebex.happyfamily.request.RequestParameter;
import com.jalbebex.happyfamily.request.RequestSuccessResult;
import com.jalbebex.happyfamily.util.UrlManager;

import java.util.ArrayList;
import java.util.List;

public class CallUsActivity extends Activity {

	public static final String TAG = "CallUsActivity";
	/**
	 * Filled by the network callback and handed to the adapter only after parsing finishes.
	 */
	private ArrayList<AddvalueServicesEntity> mLists;
	private CallUsAdaper mAdapter;
	private String mPagID;
	private static final int GET_SUCC = 1;
	private static final int GET_FAIL = 2;

	/**
	 * Created during activity construction, so messages are handled on the main thread where the
	 * adapter may be updated; only GET_SUCC has a case, so a posted GET_FAIL does nothing.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_SUCC:
				mAdapter.addData(mLists);
				break;

			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.callus_layout);
		mLists = new ArrayList<AddvalueServicesEntity>();
		ListView mShopLv = (ListView) this.findViewById(R.id.listView);
		// Starts with no data; rows appear once addData is called from the handler.
		mAdapter = new CallUsAdaper(this, null);
		mShopLv.setAdapter(mAdapter);

		mPagID = getIntent().getStringExtra("pagId");

		ImageView back = (ImageView) this.findViewById(R.id.img_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A pagId of "2" just closes this screen; any other value opens HomeActivity
				// first.
				if (mPagID.equals("2"))
					finish();
				else {

					Intent intent5 = new Intent();
					intent5.setClass(CallUsActivity.this, HomeActivity.class);
					CallUsActivity.this.startActivity(intent5);
					finish();
				}
			}
		});

		getInfo();
	}

	private void getInfo() {

		RequestParameter params = new RequestParameter();
		// A single request for page 1 with up to 100 entries; no further pages are fetched.
		RequestMessage message = new RequestMessage(
				UrlManager.BASEURL + "&a=customerserviceList&pageCurr=1&pageSize=100",
				"GET", "data", params);
		message.setPriority(2);
		RequestDataListener listener = new RequestDataListener() {

			@Override
			public void onSuccess(RequestSuccessResult result) {

				boolean succ = false;
				JsonData data = result.data;

				try {

					List<JsonElement> events = data.getArray("data");

					for (JsonElement event : events) {
						AddvalueServicesEntity avse = new AddvalueServicesEntity();

						// Only the name and phone fields are filled; the other two are set to
						// empty strings.
						avse.name = event.get("csname").getValue();
						avse.project = event.get("csphone").getValue();
						avse.card = "";
						avse.whether = "";
						mLists.add(avse);

					}
					// Reached only if every element parsed; entries added before a parse error
					// stay in mLists but are never passed to the adapter.
					succ = true;
				} catch (Exception e) {
					Log.e(TAG, "Parse EventsInfo failed");
				}

				if (succ) {
					mHandler.obtainMessage(GET_SUCC, Integer.valueOf(1))
							.sendToTarget();
				} else {
					mHandler.obtainMessage(GET_FAIL, Integer.valueOf(1))
							.sendToTarget();
				}

			}

			@Override
			public void onFail(RequestFailResult result) {

			}
		};

		Net.getInstance().get(message, listener);

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Acts on key release only, so one press-and-release opens HomeActivity once; the event is
		// still passed on to the default handling afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {

			Intent intent;
			intent = new Intent();
			intent.setClass(this, HomeActivity.class);
			this.startActivity(intent);
			this.finish();
		}
		return super.dispatchKeyEvent(event);
	}
}
