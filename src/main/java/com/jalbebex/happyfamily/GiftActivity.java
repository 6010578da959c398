/*
 * Shows a grid of prize goods fetched from the server and opens a detail screen for the tapped
 * one. onCreate configures image loading and the grid, then starts GoodsTask. That task fetches
 * one page off the UI thread using currentPageIndex, pageSize and the page id, and hands it to
 * dispalyList. dispalyList builds an Adapter whose constructor merges the page into the shared
 * list field, and attaches it to the grid only for page 1. The footer listener advances the page
 * and runs another task, while the back key and back button both return to FrameActivity with
 * pagId "dm".
 */
package com.jalbebex.happyfamily;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.bribetra.happyfamily.R;
import com.jalbebex.happyfamily.dao.MethodService;
import com.jalbebex.happyfamily.entity.GoodsTypeEntity;
import com.jalbebex.happyfamily.util.UrlManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GiftActivity extends Activity {

	Adapter adapter;
	GridView listView;
	ArrayList<GoodsTypeEntity> list;
	/**
	 * The default is replaced in onCreate by the launching intent's "pagId" extra. The value is
	 * passed as-is to MethodService.getPrizeFloor.
	 */
	private String mPagID = "6";
	DisplayImageOptions options;
	ImageLoadingListener animateFirstListener;
	/**
	 * Rows pick a colour by position % 2; both entries are equal, so every row gets the same
	 * background.
	 */
	private int[] colors = new int[] { 0xFFCCCCCC, 0xFFCCCCCC };
	ImageLoader imageLoader = ImageLoader.getInstance();
	private TextView tv_msg;
	private LinearLayout list_footer;
	// 进度条
	private ProgressBar loading;
	/**
	 * Starts at 1 and is raised by footer clicks. GoodsTask sends it as pageCurr, and Adapter and
	 * dispalyList use page 1 to decide between replacing and appending.
	 */
	int currentPageIndex = 1;
	/**
	 * Sent to the server as pageSize. dispalyList hides the loading bar only when a page returns
	 * exactly this many items.
	 */
	int pageSize = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gift_layout);

		mPagID = getIntent().getStringExtra("pagId");
		// The stub, empty-URI and failure cases all show the same default icon, and results are
		// cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.defaul_small_icon)
				.showImageForEmptyUri(R.drawable.defaul_small_icon)
				.showImageOnFail(R.drawable.defaul_small_icon).cacheInMemory(true)
				.cacheOnDisc(true).build();
		animateFirstListener = new AnimateFirstDisplayListener();

		list = new ArrayList<GoodsTypeEntity>();
		listView = (GridView) findViewById(R.id.search_result_list);

		RelativeLayout title = (RelativeLayout) findViewById(R.id.title);
		// Alpha 230 of 255 leaves the title background slightly translucent.
		title.getBackground().setAlpha(230);
		LinearLayout ll_al = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.head_layout, null);

		list_footer = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.list_footer, null);
		loading = (ProgressBar) list_footer.findViewById(R.id.loadingBar);
		setTv_msg((TextView) list_footer.findViewById(R.id.tv_msg));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// position is arg2 + 1 and every lookup subtracts 1 again, so each extra comes
				// from the tapped item at arg2. The "title" and "content" extras are both filled
				// from getContent(), and the goods id is sent as a string by concatenation.
				int position = arg2 + 1;
				startActivity(new Intent(GiftActivity.this,
						PrizeDetailActivity.class)
						.putExtra("imageUrl", list.get(position - 1)
								.getGoodsImageUrl())
						.putExtra("score", list.get(position - 1).getScore())
						.putExtra("title", list.get(position - 1).getContent())
						.putExtra("content", list.get(position - 1).getContent())
						.putExtra("two", list.get(position - 1).getPicTwo() )
						.putExtra("three",list.get(position - 1).getPicThree() )
						.putExtra("name",list.get(position - 1).getGoodsName() )
						.putExtra("id",
								list.get(position - 1).getGoodsId() + ""));
			}
		});

		ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("pagId", "dm");
				intent.setClass(GiftActivity.this, FrameActivity.class);
				startActivity(intent);
				finish();
			}
		});
		// Fetches page 1; the grid stays empty until onPostExecute delivers the result.
		GoodsTask task = new GoodsTask();
		task.execute();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Mirrors the back button: FrameActivity receives pagId "dm", which selects its main tab.
		// The event is still passed to super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			Intent intent = new Intent();
			intent.putExtra("pagId", "dm");
			intent.setClass(GiftActivity.this, FrameActivity.class);
			startActivity(intent);
			finish();
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * The URI list is static, so it outlives this activity. Each image URI fades in only on its
	 * first successful load in the process, and later loads of the same URI appear without
	 * animation.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// 1100 ms fade-in on the freshly loaded image.
					FadeInBitmapDisplayer.animate(imageView, 1100);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	public class Adapter extends BaseAdapter {
		private LayoutInflater inflater;

		public Adapter(ArrayList<GoodsTypeEntity> result) {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The constructor writes to the activity's list field, not a copy. On page 1 it
			// replaces the list, and on later pages it appends. Example: 200 items on page 1, then
			// 50 on page 2, gives a list of 250.
			if (currentPageIndex == 1) {
				list = new ArrayList<GoodsTypeEntity>();
			}
			list.addAll(result);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return fixed values; getView and the click handler read list
			// directly instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Inflates a row only when none is recycled and keeps its holder in the tag, so a
			// reused row skips inflation.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.gift_list_row, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			String summary = list.get(position).getGoodsIntroduce();// 简介
			viewHolder.getPrizeName().setText(list.get(position).getGoodsName());
			viewHolder.getPrizeScore().setText(
					"积分:" + list.get(position).getScore() + "");

			// The full image URL is UrlManager.IMAGEBASEURL plus the entity's relative path.
			imageLoader.displayImage(UrlManager.IMAGEBASEURL
					+ list.get(position).getGoodsImageUrl(),
					viewHolder.getPrizePicture(), options,
					animateFirstListener);
			convertView.setBackgroundColor(colors[position % 2]);
			// All three card images are hidden first so a recycled row drops the previous item's
			// markers. getGoodsIntroduce then decides: "3" shows cardz, "2" shows cardj and cardz,
			// "1" shows all three, and any other value shows none.
			viewHolder.getCardp().setVisibility(View.INVISIBLE);
			viewHolder.getCardj().setVisibility(View.INVISIBLE);
			viewHolder.getCardz().setVisibility(View.INVISIBLE);

			if (list.get(position).getGoodsIntroduce().equals("3")) {
				viewHolder.getCardz().setVisibility(View.VISIBLE);
			} else if (list.get(position).getGoodsIntroduce().equals("2")) {
				viewHolder.getCardj().setVisibility(View.VISIBLE);
				viewHolder.getCardz().setVisibility(View.VISIBLE);
			} else if (list.get(position).getGoodsIntroduce().equals("1")) {
				viewHolder.getCardp().setVisibility(View.VISIBLE);
				viewHolder.getCardj().setVisibility(View.VISIBLE);
				viewHolder.getCardz().setVisibility(View.VISIBLE);
			}

			return convertView;
		}
	}

	public void setTv_msg(TextView tv_msg) {
		this.tv_msg = tv_msg;
	}

	public TextView getTv_msg() {
		return tv_msg;
	}

	// 实现加载更多的监听器
	public void setUpListeners() {

		// Called after every completed task, so the footer's listener is replaced each time by an
		// equivalent one.
		list_footer.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				// The page number is raised before the task starts, so each click requests the
				// next page. The bar stays visible until dispalyList hides it.
				currentPageIndex++;
				loading.setVisibility(View.VISIBLE);
				GoodsTask task = new GoodsTask();
				task.execute();
			}
		});
	}

	/**
	 * The Adapter constructor does the merge into list. Only the page-1 adapter is set on the
	 * grid.
	 */
	public void dispalyList(ArrayList<GoodsTypeEntity> entityList) {
		adapter = new Adapter(entityList);
		if (currentPageIndex == 1) {
			listView.setAdapter(adapter);
		}
		// A page of exactly pageSize items hides the bar; a shorter page leaves its visibility
		// unchanged.
		if (entityList.size() == pageSize)
			loading.setVisibility(View.GONE);
	}

	/**
	 * Each getter finds its child view on first use and caches it, so findViewById runs at most
	 * once per child for a given row view.
	 */
	public class ViewHolder {
		public LinearLayout ll_al;
		private View baseView;
		private TextView prize_name;
		private TextView prize_score;
		private ImageView prize_picture;
		private ImageView cardp;
		private ImageView cardj;
		private ImageView cardz;

		public ViewHolder(View baseView) {
			this.baseView = baseView;
		}

		public TextView getPrizeName() {
			if (prize_name == null) {
				prize_name = (TextView) baseView.findViewById(R.id.prize_name);
			}
			return prize_name;
		}

		public ImageView getPrizePicture() {
			if (prize_picture == null) {
				prize_picture = (ImageView) baseView
						.findViewById(R.id.prize_picture);
			}
			return prize_picture;
		}

		public ImageView getCardp() {
			if (cardp == null) {
				cardp = (ImageView) baseView.findViewById(R.id.cardp);
			}
			return cardp;
		}

		public ImageView getCardj() {
			if (cardj == null) {
				cardj = (ImageView) baseView.findViewById(R.id.cardj);
			}
			return cardj;
		}

		public ImageView getCardz() {
			if (cardz == null) {
				cardz = (ImageView) baseView.findViewById(R.id.cardz);
			}
			return cardz;
		}

		public LinearLayout getllal() {
			if (ll_al == null) {
				ll_al = (LinearLayout) baseView.findViewById(R.id.ll_al);
			}
			return ll_al;
		}

		public TextView getPrizeScore() {
			if (prize_score == null) {
				prize_score = (TextView) baseView.findViewById(R.id.prize_score);
			}
			return prize_score;
		}
	}

	class GoodsTask extends AsyncTask<String, android.R.integer, ArrayList<GoodsTypeEntity>> {

		@Override
		protected ArrayList<GoodsTypeEntity> doInBackground(String... arg0) {
			// Example: page 2 builds "&a=scorePrizeList&pageCurr=2&pageSize=200", which is passed
			// to getPrizeFloor together with mPagID.
			String params = "&a=scorePrizeList&pageCurr=" + currentPageIndex
					+ "&pageSize=" + pageSize;
			ArrayList<GoodsTypeEntity> list = MethodService.getPrizeFloor(params,
					mPagID);
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<GoodsTypeEntity> result) {
			super.onPostExecute(result);
			dispalyList(result);
			setUpListeners();
		}

	}
}
