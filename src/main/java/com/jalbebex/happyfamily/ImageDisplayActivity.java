/*
 * Full-screen pager over the image URLs held by UserUtil. Each URL gets an inflated page holding a
 * TouchView sized to the display and an "n / total" label, and that page is added to an
 * ImageViewUtil workspace. The workspace is then given the URLs, the starting index from the
 * intent, and the views.
 */
package com.jalbebex.happyfamily;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetra.happyfamily.R;
import com.jalbebex.happyfamily.util.ImageViewUtil;
import com.jalbebex.happyfamily.util.TouchView;
import com.jalbebex.happyfamily.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

public class ImageDisplayActivity extends Activity {
	private ImageViewUtil mWorkspace;
	public ArrayList<String> imageList;
	private int index=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The workspace is created with null attributes and becomes the entire content view.
		mWorkspace = new ImageViewUtil(this, null);
		setContentView(mWorkspace);
		List<TouchView> images;
		LayoutInflater inflater;
		List<View> views;
		images = new ArrayList<TouchView>();
		inflater = LayoutInflater.from(this);
		views = new ArrayList<View>();
		imageList = UserUtil.getInstance().getImageUrlList();
		// For 3 URLs, the labels read "1 / 3", "2 / 3" and "3 / 3".
		for (int i = 0; i < imageList.size(); i++) {
			View view = inflater.inflate(R.layout.image_display_activity, null);
			LinearLayout l = (LinearLayout) view
					.findViewById(R.id.photodetailed_linearLayout);
			TouchView image = new TouchView(this, getWindowManager()
					.getDefaultDisplay().getWidth(), getWindowManager()
					.getDefaultDisplay().getHeight());
			image.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			images.add(image);
			views.add(view);
			l.addView(image);
			TextView indextxt = (TextView) view.findViewById(R.id.txt_index);
			indextxt.setText((i + 1) + " / " + imageList.size());
			// The same extra is read on every pass; with an empty list the loop never runs and
			// index stays 0.
			index = this.getIntent().getExtras().getInt("index");
			mWorkspace.addView(view);
		}
		mWorkspace.initWorkspace(imageList, index, images, this, views);
	}
}
