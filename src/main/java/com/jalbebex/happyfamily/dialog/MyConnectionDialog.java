/*
 * Shows a centered overlay window holding a message and two clickable buttons, added straight to
 * the WindowManager instead of through an Activity dialog. initDialog must run before showDialog:
 * it builds the inner view, wires the caller's click listeners, sizes the window from the view's
 * computed box and fetches the WindowManager. Until it runs, mWindowManager is null and show and
 * hide do nothing. mIsShowing keeps repeated show or hide calls from adding or removing the view
 * twice, and the inner view turns a back-key release into hideDialog.
 */
package com.jalbebex.happyfamily.dialog;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetra.happyfamily.R;
import com.jalbebex.happyfamily.utils.ScreenUtil;

public class MyConnectionDialog {

	public static final String TAG = "MyConnectionDialog";

	private Context mContext = null;
	private DialogView mDialogView = null;
	private WindowManager mWindowManager = null;
	private WindowManager.LayoutParams mLayoutParams = null;

	private boolean mIsShowing = false;

	public MyConnectionDialog(Context context) {
		this.mContext = context;
	}

	/* 初始化 */
	public void initDialog(View.OnClickListener confirm,
			View.OnClickListener cancel) {
		mDialogView = new DialogView(mContext);
		// The view keeps this reference so a back-key release can close the dialog it belongs to.
		mDialogView.setDialog(this); // 传本身进去
		mDialogView.setConfirmBtnListener(confirm);
		mDialogView.setCancelBtnListener(cancel);

		// The window size equals the box computed in initView. The flags leave out
		// FLAG_NOT_FOCUSABLE, so the window can take key focus, which the back-key handling in
		// DialogView depends on.
		mLayoutParams = new WindowManager.LayoutParams(mDialogView.getViewWidth(),
				mDialogView.getViewHeight(), 0, 0,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
				PixelFormat.TRANSLUCENT);
		mLayoutParams.gravity = Gravity.CENTER;

		mWindowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
	}

	/* 显示 */
	public void showDialog() {
		if (mWindowManager != null && !mIsShowing) {
			// The flag is set here and cleared in hideDialog, so a second show without a hide does
			// not add the same view again.
			mIsShowing = true;
			mWindowManager.addView(mDialogView, mLayoutParams);
		}
	}

	/* 关闭 */
	public void hideDialog() {
		if (mWindowManager != null && mIsShowing) {
			mIsShowing = false;
			mWindowManager.removeView(mDialogView);
		}
	}

	/**
	 * Inner class, so each view belongs to one MyConnectionDialog instance.
	 */
	public class DialogView extends LinearLayout {

		private TextView mConfirmTv;
		private TextView mCancelTv;
		/**
		 * Records that a back press began while this view had focus, so a release with no matching
		 * press is ignored.
		 */
		private boolean isKeyBackDown = false;
		private MyConnectionDialog mDialog = null;

		private int mWidth = 0;
		private int mHeight = 0;

		public DialogView(Context context) {
			super(context);

			initView(context);
		}

		private void initView(Context context) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// With this view as the root, alert_dialog becomes a direct child of this
			// LinearLayout, which is why its params are cast to LinearLayout.LayoutParams; each
			// later cast likewise depends on the parent type in the layout file.
			inflater.inflate(R.layout.alert_dialog_layout, this);

			RelativeLayout alertDialog = (RelativeLayout) findViewById(R.id.alert_dialog);
			LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) alertDialog
					.getLayoutParams();
			// The box is 70% of the screen width with a 1.2 width-to-height ratio; with a screen
			// width of 1080 from ScreenUtil, width is 756 and height 630.
			ll.width = (int) (ScreenUtil.getWidth() * 0.7);
			ll.height = (int) (ll.width / 1.2);
			alertDialog.setLayoutParams(ll);
			mWidth = ll.width;
			mHeight = ll.height;

			LinearLayout tipsLayout = (LinearLayout) findViewById(R.id.tips_layout);
			RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) tipsLayout
					.getLayoutParams();
			rl.width = mWidth;
			// The tips area takes 73% of the box height, 459 of 630 in the example above.
			rl.height = (int) (mHeight * 0.73);
			tipsLayout.setLayoutParams(rl);

			TextView tips = (TextView) findViewById(R.id.tips);
			LinearLayout.LayoutParams tipsll = (LinearLayout.LayoutParams) tips
					.getLayoutParams();
			// The margin is 7% of the box width, 52 for a width of 756, so the text is 756 - 104 =
			// 652 wide.
			int margin = (int) (mWidth * 0.07);
			tipsll.width = mWidth - margin * 2;
			tipsll.leftMargin = margin;
			tipsll.rightMargin = margin;
			tipsll.topMargin = margin;
			tipsll.bottomMargin = margin;
			tips.setLayoutParams(tipsll);

			mConfirmTv = (TextView) findViewById(R.id.confirm);
			LinearLayout.LayoutParams confirmll = (LinearLayout.LayoutParams) mConfirmTv
					.getLayoutParams();
			// Each button is 40% of the box width and 0.386 times as tall as it is wide, 302 by
			// 116 for a box width of 756.
			confirmll.width = (int) (mWidth * 0.4);
			confirmll.height = (int) (confirmll.width * 0.386);
			confirmll.rightMargin = (int) (mWidth * 0.07);
			mConfirmTv.setLayoutParams(confirmll);

			mCancelTv = (TextView) findViewById(R.id.cancel);
			LinearLayout.LayoutParams cancelll = (LinearLayout.LayoutParams) mCancelTv
					.getLayoutParams();
			cancelll.width = (int) (mWidth * 0.4);
			cancelll.height = (int) (cancelll.width * 0.386);
			mCancelTv.setLayoutParams(cancelll);

			tips.setText(".");
		}

		public void setDialog(MyConnectionDialog dialog) {
			mDialog = dialog;
		}

		public void setConfirmBtnListener(View.OnClickListener lsn) {
			mConfirmTv.setOnClickListener(lsn);
		}

		public void setCancelBtnListener(View.OnClickListener lsn) {
			mCancelTv.setOnClickListener(lsn);
		}

		public int getViewWidth() {
			return mWidth;
		}

		public int getViewHeight() {
			return mHeight;
		}

		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			// Only the back key is handled here; every other key goes to the default dispatch.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					isKeyBackDown = true;
				} else if (event.getAction() == KeyEvent.ACTION_UP
						&& isKeyBackDown) {
					if (mDialog != null) {
						mDialog.hideDialog();
					}
					isKeyBackDown = false;
				}
				// Both press and release of back are consumed, so the key never reaches the
				// windows underneath.
				return true;
			}
			return super.dispatchKeyEvent(event);
		}
	}
}
