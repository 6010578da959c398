/*
 * Shows a list of value-added services fetched from the server. onCreate attaches an empty
 * adapter, wires the back button and calls getInfo. getInfo queues a GET for page 1 with up to 100
 * items. Its listener parses each element into mLists and posts GET_SUCC or GET_FAIL to mHandler,
 * which hands the list to the adapter only on success.
 */
package com.jalbebex.happyfamily;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.bribetra.happyfamily.R;
import com.jalbebex.happyfamily.adaper.AddvalueAdaper;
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
import java.util.Iterator;
import java.util.List;

/**
 * 增值服务详情界面
 */
public class AddValueServicesActivity extends Activity {
	public static final String TAG = "AddValueServicesActivity";
	private AddvalueAdaper mAdapter;
	private ArrayList<AddvalueServicesEntity> mLists;
	/**
	 * Message codes sent from the request listener to mHandler; only GET_SUCC has a case.
	 */
	private static final int GET_SUCC = 1;
	private static final int GET_FAIL = 2;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addvalues_layout);
		mLists = new ArrayList<AddvalueServicesEntity>();
		ListView mShopLv=(ListView)findViewById(R.id.listView);
		mAdapter=new AddvalueAdaper(AddValueServicesActivity.this,null);
		mShopLv.setAdapter(mAdapter);
		ImageView back = (ImageView) findViewById(R.id.img_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AddValueServicesActivity.this.finish();

			}
		});
		getInfo();
	}

	/**
	 * Created during construction on the main thread, so the adapter is updated there whichever
	 * thread calls the listener.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_SUCC:
				// Hands over the whole accumulated list at once.
				mAdapter.addData(mLists);
				break;

			default:
				break;
			}
		};
	};

	private void getInfo() {
		RequestParameter parameter = new RequestParameter();
		RequestMessage messgae = new RequestMessage(
				UrlManager.BASEURL + "&a=vaserviceList&pageCurr=1&pageSize=100",
				"GET",
				"data", parameter);
		messgae.setPriority(2);
		RequestDataListener listener = new RequestDataListener() {

			@Override
			public void onSuccess(RequestSuccessResult result) {
				boolean isSuccess = false;
				JsonData data = result.data;
				try {
					// A missing key or a malformed element throws and is caught below; items added
					// before the failure stay in mLists but are never shown, because GET_SUCC is
					// not sent.
					List<JsonElement> jsonLists = data.getArray("data");
					Iterator<JsonElement> iterator = jsonLists.iterator();
					while (iterator.hasNext()) {
						JsonElement itemJson = iterator.next();
						AddvalueServicesEntity avse=new AddvalueServicesEntity();
						// Field mapping: mallname to name, servicename to project, allowall to
						// card, allowgeneral to whether.
						avse.name=itemJson.get("mallname").getValue();
						avse.project=itemJson.get("servicename").getValue();
						avse.card=itemJson.get("allowall").getValue();
						avse.whether=itemJson.get("allowgeneral").getValue();
						mLists.add(avse);
					}
					isSuccess = true;
				} catch (Exception e) {
					Log.e(TAG, "Parse EventsInfo failed");
				}
				if (isSuccess) {
					mHandler.obtainMessage(GET_SUCC, 1).sendToTarget();
				} else {
					// GET_FAIL reaches the handler's default case, so the list simply stays empty.
					mHandler.obtainMessage(GET_FAIL, 1).sendToTarget();
				}
			}

			@Override
			public void onFail(RequestFailResult result) {

			}

		};
		Net.getInstance().get(messgae, listener);
	}

}
