/*
 * Shows a paged, pull-to-refresh list of magazine issues with a "load more" footer, keeps page 1
 * in a local cache, and marks new entries with a badge. onCreate makes sure the record file
 * exists, shows cached rows, then runs MagazineListTask for page 1, whose results go through
 * dispalyList and setUpListeners. The paging fields currentPageIndex, pageSize and _type are read
 * by the task when it runs, so callers set them before execute. Tapping a row appends its id to an
 * internal file and a file on external storage, and getView reads both files to hide the badge for
 * any id found there.
 */
package com.jalbebex.happyfamily;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.bribetra.happyfamily.R;
import com.jalbebex.happyfamily.customui.PullToRefreshListView;
import com.jalbebex.happyfamily.dao.MethodService;
import com.jalbebex.happyfamily.entity.SpecialEntity;
import com.jalbebex.happyfamily.util.DialogUtil;
import com.jalbebex.happyfamily.util.UrlManager;
import com.jalbebex.happyfamily.util.dbHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class MagazineListActivity extends ListActivity {
	/**
	 * Folder that CreateText makes when missing, so the record file below can be created inside
	 * it.
	 */
	private static final String INNER_ROOT_FOLDER = "/data/data/com.bribetra.happyfamily";
	/**
	 * Holds the latest created instance, assigned in onCreate.
	 */
	public static MagazineListActivity _MagazineListActivity;
	public TextView magazine_sort;

	/**
	 * Record of opened ids, each followed by '#', e.g. "12#40#12#"; repeated taps add repeated
	 * entries.
	 */
	private static final String INNER_ROOT_FILE = "/data/data/com.bribetra.happyfamily/redlist.txt";
	/**
	 * SD卡的对象
	 */
	private File sdcard = Environment.getExternalStorageDirectory();
	Adapter adapter;
	ImageLoadingListener animateFirstListener;
	ImageLoader imageLoader = ImageLoader.getInstance();
	ArrayList<SpecialEntity> bigList;
	DisplayImageOptions options;
	ListView listView;

	/** 加载更多的按钮布局块 */
	private LinearLayout list_footer;
	/** 加载更多的等待progress */
	private ProgressBar loading;
	/** 提示内容TextView */
	private TextView tv_msg;
	/**
	 * Page numbers start at 1; refresh and getTypeDate reset it to 1, and footer taps raise it by
	 * one.
	 */
	int currentPageIndex = 1;
	int pageSize = 10;
	/**
	 * Sort type sent as the type parameter of the request; it starts as "time".
	 */
	String _type = "time";

	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Position 0 is the pull header, so item i sits at position i + 1.
		if (position != 0) {
			startActivity(new Intent(this, ContactOurActivity.class).putExtra(
					"op", 4).putExtra("Id", bigList.get(position - 1).getId())
					.putExtra("title", bigList.get(position - 1).getMainTitle())
					.putExtra(
							"imageUrl",
							UrlManager.IMAGEBASEURL
									+ bigList.get(position - 1).getCoverPath()));
			// The transition is applied on the hosting parent activity, so this screen expects to
			// run inside one.
			getParent().overridePendingTransition(R.anim.actshowentity,
					R.anim.actshowout);
			try {
				// The id is appended, so every opened id stays recorded.
				writeFileSdcardFile(MagazineListActivity.INNER_ROOT_FILE,
						bigList.get(position - 1).getId() + "#");
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Storage location is read again on each tap.
			sdcard = Environment.getExternalStorageDirectory();
			// 用getExternalStorageDirectory()方法获取外存目录
			File myfile = new File(sdcard, "newimg.txt");

			// The same id is also appended to newimg.txt on external storage.
			if (sdcard.exists()) {
				try {
					// createNewFile leaves an existing file alone, and the stream opens in append
					// mode, so earlier ids are kept.
					myfile.createNewFile();// 创建一个新文件
					FileOutputStream fos = new FileOutputStream(myfile, true);// 创建一个FileOutputStream对象
					OutputStreamWriter osw = new OutputStreamWriter(fos,
							"UTF-8");
					osw.write(bigList.get(position - 1).getId() + "#");
					osw.flush();// 清空缓冲区，将数据写入
					osw.close();// 关闭输出流
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
					// 如果捕捉到错误则在控制台输出错误信息
				}
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.magazineold_list_layout);
		try {
			// Runs before the list binds, since getView reads the record file for every row.
			CreateText();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		this._MagazineListActivity = this;
		magazine_sort = (TextView) findViewById(R.id.magazine_sort);
		magazine_sort.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						MagazineRightDialog.class);
				MagazineListActivity.this.startActivity(intent);
			}
		});
		animateFirstListener = new AnimateFirstDisplayListener();
		listView = getListView();
		bigList = new ArrayList<SpecialEntity>();
		// Every image shows the same small placeholder while loading, for an empty URI and on
		// failure.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showStubImage(R.drawable.defaul_small_icon).showImageForEmptyUri(R.drawable.defaul_small_icon)
				.showImageOnFail(R.drawable.defaul_small_icon).cacheOnDisc(true)
				.build();
		// 加载显示更多块
		// 加载到activity对应的layout中去
		list_footer = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.list_footer, null);
		// 获取等待的进度条
		loading = (ProgressBar) list_footer.findViewById(R.id.loadingBar);
		// 获取TextView
		setTv_msg((TextView) list_footer.findViewById(R.id.tv_msg));
		// Cached rows are shown until the fetch answers; with currentPageIndex still 1 the Adapter
		// constructor replaces bigList with them.
		if (dbHelper.getInstance(MagazineListActivity.this).getMagazineList()
				.size() > 0) {
			bigList = dbHelper.getInstance(MagazineListActivity.this)
					.getMagazineList();
			adapter = new Adapter(bigList);
			listView.setAdapter(adapter);
		}
		PullToRefreshListView listview = (PullToRefreshListView) this
				.findViewById(android.R.id.list);
		// Pulling down reloads from page 1, so the result replaces both the list and the cache.
		listview.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				currentPageIndex = 1;
				MagazineListTask task = new MagazineListTask();
				task.execute();
			}
		});
		MagazineListTask task = new MagazineListTask();
		task.execute();
	}

	public void getTypeDate(String type) {
		// The loading dialog opened here is closed in onPostExecute.
		DialogUtil.getInstance().show(MagazineListActivity.this, "加载中...");
		_type = type;
		currentPageIndex = 1;
		MagazineListTask task = new MagazineListTask();
		task.execute();
	}

	class MagazineListTask extends
			AsyncTask<String, android.R.integer, ArrayList<SpecialEntity>> {
		@Override
		protected ArrayList<SpecialEntity> doInBackground(String... params) {
			// Builds the query from the shared fields, e.g. page 2 gives
			// "&a=magazine&pageCurr=2&pageSize=10&type=time".
			String url = "&a=magazine&pageCurr=" + currentPageIndex
					+ "&pageSize=" + pageSize + "&type=" + _type;
			ArrayList<SpecialEntity> list = MethodService.getActivityList(url);
			// An empty answer becomes null, so onPostExecute treats "no rows" and null the same
			// way.
			if (list.size() <= 0) {
				list = null;
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<SpecialEntity> result) {
			super.onPostExecute(result);
			if (result != null && result.size() > 0) {
				dispalyList(result);
				setUpListeners();
			} else {
				// With no rows the footer is removed, so no further page can be asked for; the
				// rows already shown stay.
				if (listView.getFooterViewsCount() > 0
						&& list_footer != null) {
					listView.removeFooterView(list_footer);
				}
			}
			// 数据绑定完成，将刷新状态置为false
			((PullToRefreshListView) MagazineListActivity.this.getListView())
					.onRefreshComplete();
			// The refresh state and dialog are ended whether or not rows arrived.
			DialogUtil.getInstance().close();
		}
	}

	/**
	 * 重新设置TextView
	 * 
	 * @param tv_msg
	 */
	public void setTv_msg(TextView tv_msg) {
		this.tv_msg = tv_msg;
	}

	/**
	 * 获取TextView
	 */
	public TextView getTv_msg() {
		return tv_msg;
	}

	/**
	 * The Adapter constructor already appends entityList to bigList; only page 1 attaches a new
	 * adapter, and later pages grow the list and tell the attached adapter.
	 */
	public void dispalyList(ArrayList<SpecialEntity> entityList) {
		Adapter pageAdapter = new Adapter(entityList);
		if (currentPageIndex == 1) {
			// Only page 1 is cached, and it replaces what was stored before.
			dbHelper.getInstance(MagazineListActivity.this).clearMagazine();
			dbHelper.getInstance(MagazineListActivity.this).addMagazine(
					entityList);
			adapter = pageAdapter;
			listView.setAdapter(adapter);
		} else {
			// Later pages were already appended to bigList by the Adapter constructor, so the
			// attached adapter only needs a refresh.
			adapter.notifyDataSetChanged();
		}
		// A full page suggests more may follow: with pageSize 10, ten rows keep the footer and
		// seven remove it. The footer count checks keep at most one footer attached.
		if (entityList.size() == pageSize) {
			// Hides the spinner a footer tap turned on, leaving the footer ready for the next tap.
			loading.setVisibility(View.GONE);
			if (listView.getFooterViewsCount() == 0 && list_footer != null) {
				listView.addFooterView(list_footer);
			}
		} else {
			if (listView.getFooterViewsCount() > 0 && list_footer != null) {
				listView.removeFooterView(list_footer);
			}
		}
		((PullToRefreshListView) getListView()).onRefreshComplete();
	}

	/**
	 * Called after each successful load, replacing the footer's click listener with the same
	 * behaviour each time.
	 */
	public void setUpListeners() {
		// 数据绑定完成，将刷新状态置为false
		((PullToRefreshListView) getListView()).onRefreshComplete();
		DialogUtil.getInstance().close();
		// 加载显示更多事件处理
		list_footer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The page is raised before the task starts, since doInBackground reads
				// currentPageIndex when it runs.
				currentPageIndex = currentPageIndex + 1;
				// 显示进度条
				loading.setVisibility(View.VISIBLE);
				MagazineListTask task = new MagazineListTask();
				task.execute();
			}
		});
	}

	public class Adapter extends BaseAdapter {
		private LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public Adapter(ArrayList<SpecialEntity> result) {
			// Page 1 starts a new list; any other page appends to the current one.
			if (currentPageIndex == 1) {
				bigList = new ArrayList<SpecialEntity>();
			}
			bigList.addAll(result);
			this.notifyDataSetChanged();
		}

		public int getCount() {
			return bigList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.magazine_list_item_layout, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Only the first ten positions show the mark box and the new badge; the badge is then
			// hidden for ids found in either record file.
			if (position < 10) {
				viewHolder.getMarkBox().setVisibility(View.VISIBLE);
			} else {
				viewHolder.getMarkBox().setVisibility(View.GONE);
			}
			if (position < 10) {
				viewHolder.getnewimg().setVisibility(View.VISIBLE);
			} else {
				viewHolder.getnewimg().setVisibility(View.GONE);
			}

			try {
				String[] strArray = null;
				// The record file is read and split on '#' for every row drawn, and each piece is
				// compared with the row id as a string.
				strArray = readFileSdcardFile(MagazineListActivity.INNER_ROOT_FILE)
						.split("#");
				for (int i = 0; i < strArray.length; i++) {
					if (strArray[i].equals(bigList.get(position).getId() + "")) {
						viewHolder.getnewimg().setVisibility(View.GONE);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 读取指定文件夹下的指定文件
			File myfile = new File(sdcard, "newimg.txt");
			if (sdcard.exists()) {
				try {
					if (myfile.exists()) {
						FileInputStream fis = new FileInputStream(myfile);
						InputStreamReader isr;
						isr = new InputStreamReader(fis, "UTF-8");
						// The buffer length comes from the stream's available() byte count and is
						// used as the character count.
						char[] input = new char[fis.available()];
						isr.read(input);
						isr.close();
						fis.close();
						String readStr = new String(input);
						String[] readLocal = readStr.split("#");
						for (int i = 0; i < readLocal.length; i++) {
							if (readLocal[i].equals(bigList.get(position).getId()
									+ "")) {
								viewHolder.getnewimg().setVisibility(View.GONE);
							}
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			viewHolder.getActivityTitle().setText(
					bigList.get(position).getMainTitle());
			viewHolder.getActivityTime()
					.setText(bigList.get(position).getCtime());
			imageLoader.displayImage(
					UrlManager.IMAGEBASEURL
							+ bigList.get(position).getCoverPath(),
					viewHolder.getActivityPicture(), options,
					animateFirstListener);
			// The view count is shown after a fixed label.
			viewHolder.getCount().setText(
					"浏览 : " + bigList.get(position).getClickCount());
			return convertView;
		}
	}

	/**
	 * Looks up each child view lazily on first use and keeps it in a field, so a row view is
	 * searched once per child.
	 */
	public class ViewHolder {
		private View baseView;
		private TextView activityTitle;
		private TextView activityTime;
		private TextView txt_count;
		private ImageView activityPicture;
		private LinearLayout mark_box;
		private LinearLayout image_box;
		private ImageView newimg;

		public ViewHolder(View baseView) {
			this.baseView = baseView;
		}

		public TextView getActivityTitle() {
			if (activityTitle == null) {
				activityTitle = (TextView) baseView
						.findViewById(R.id.activity_title);
			}
			return activityTitle;
		}

		public TextView getActivityTime() {
			if (activityTime == null) {
				activityTime = (TextView) baseView
						.findViewById(R.id.activity_time);
			}
			return activityTime;
		}

		public ImageView getActivityPicture() {
			if (activityPicture == null) {
				activityPicture = (ImageView) baseView
						.findViewById(R.id.activity_image);
			}
			return activityPicture;
		}

		public ImageView getnewimg() {
			if (newimg == null) {
				newimg = (ImageView) baseView.findViewById(R.id.newimg);
			}
			return newimg;
		}

		public LinearLayout getMarkBox() {
			if (mark_box == null) {
				mark_box = (LinearLayout) baseView.findViewById(R.id.mark_box);
			}
			return mark_box;
		}

		public LinearLayout getImageBox() {
			if (image_box == null) {
				image_box = (LinearLayout) baseView.findViewById(R.id.image_box);
			}
			return image_box;
		}

		public TextView getCount() {
			if (txt_count == null) {
				txt_count = (TextView) baseView.findViewById(R.id.txt_count);
			}
			return txt_count;
		}
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and shared by every instance: a URI fades in only the first time it is displayed.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 1100);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Makes the record folder and the record file when they are missing; failures inside are
	 * swallowed, so onCreate goes on either way.
	 */
	public void CreateText() throws IOException {
		File f = new File(MagazineListActivity.INNER_ROOT_FOLDER);

		if (!f.exists()) {
			try {
				f.mkdirs();
			} catch (Exception e) {
			}
		}
		File af = new File(MagazineListActivity.INNER_ROOT_FILE);
		if (!af.exists()) {
			try {
				af.createNewFile();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 将内容写入指定的文本文件
	 * 
	 * @param fileName
	 *            文件名
	 * @param write_str
	 *            要写入的内容
	 */
	public void writeFileSdcardFile(String fileName, String write_str)
			throws IOException {
		// Appends the string's bytes in the platform default charset; any failure is printed and
		// not rethrown, so callers never see an IOException from here.
		File file = new File(fileName);
		try {
			FileOutputStream fout = new FileOutputStream(file, true);
			byte[] bytes = write_str.getBytes();
			fout.write(bytes);
			fout.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取指定的文本文件
	 * 
	 * @param fileName
	 */
	public String readFileSdcardFile(String fileName) throws IOException {
		// Returns "" when the file cannot be read; otherwise the whole file is read in one call
		// into a buffer sized by available() and decoded as UTF-8.
		String res = "";
		File file = new File(fileName);
		try {
			FileInputStream fin = new FileInputStream(file);
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

}
