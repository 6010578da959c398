/*
 * Shows an upgrade prompt as a full-screen overlay window added directly through the WindowManager
 * rather than as an Activity dialog. initDialog must run before show: it builds the inner
 * DialogView, wires the two button listeners, sets the description and right-button text, and
 * creates window parameters sized to that view. Until then, show and hideDialog do nothing. The
 * inner view sizes its children from the screen dimensions and handles the back key using the
 * status of the VersionEntity passed to initDialog.
 */
package com.jalbebex.happyfamily.upgrade;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bribetra.happyfamily.R;
import com.jalbebex.happyfamily.utils.ScreenUtil;

public class UpgradeDialog {
	public static final String TAG = "UpgradeDialog";
	private DialogView mDialogView = null;
	private WindowManager mWindowManager = null;
	private WindowManager.LayoutParams mLayoutParams = null;
	private VersionEntity mVersionEntity;
	private Context mContext;
	public UpgradeDialog(Context context) {
		mContext = context;
	}

	/**
	 * Stores versionEntity in the outer field that DialogView reads when the back key is pressed,
	 * so it must be non-null. The window type is TYPE_SYSTEM_ALERT and FLAG_NOT_FOCUSABLE is not
	 * set, so the window can take key focus and the back key reaches DialogView. Its width and
	 * height are the full-screen sizes computed in DialogView.initView.
	 */
	public void initDialog(View.OnClickListener upgradelsn,View.OnClickListener cancelLsn,VersionEntity versionEntity,String rerghtbtn) {
		mDialogView = new DialogView(mContext);
		mDialogView.setCancelBtnListener(cancelLsn);
		mDialogView.setUpgradeListener(upgradelsn);
		mVersionEntity = versionEntity;
		mDialogView.setDescription(versionEntity.description);
		mDialogView.setReightBtn(rerghtbtn);//显示右按钮内容
		mLayoutParams = new WindowManager.LayoutParams(mDialogView.getViewWidth(),
				mDialogView.getViewHeight(), 0, 0,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, PixelFormat.TRANSLUCENT);
		mLayoutParams.gravity = Gravity.CENTER;
		mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
	}

	public void show() {
		if (mWindowManager != null) {
			mWindowManager.addView(mDialogView, mLayoutParams);
		}
	}

	public void hideDialog() {
		if (mWindowManager != null) {
			mWindowManager.removeView(mDialogView);
		}
	}

	@SuppressLint("NewApi")
	private class DialogView extends LinearLayout {
		private TextView mDescription;
		private TextView mConfirmTv;
		private TextView mCancelTv;
		private ScrollView mScrollView;
		private int mWidth;
		private int mHeight;
		/**
		 * These status codes match VersionEntity.status and the same constants in UpgradeHandler:
		 * 2 lets the user dismiss the prompt, and 3 forces the upgrade.
		 */
		public static final int UPDATE_OPTION = 2;
		public static final int UPDATE_FORCE = 3;
		public DialogView(Context context) {
			super(context);
			initView(context);
		}

		/**
		 * Sizes every part from ScreenUtil. Example on a 1080x1920 screen: the outer layout fills
		 * 1080x1920 and the dialog is 810x648 (0.75 of the width, with height 0.8 of that). It is
		 * centred with 135 side margins and 636 top and bottom margins. The tips area is 810x486,
		 * margin is 40, the scroll view is 730 wide, and each button is 324 wide and 112 high.
		 */
		private void initView(Context context) {
			LayoutInflater.from(context).inflate(R.layout.upgrade_dialog, this);
			RelativeLayout dialogLayout = (RelativeLayout) findViewById(R.id.alert_dialog);
			LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) dialogLayout
					.getLayoutParams();//提示框
			ll.width = ScreenUtil.getWidth();
			ll.height = ScreenUtil.getHeight();
			dialogLayout.setLayoutParams(ll);
			
			RelativeLayout dialog = (RelativeLayout)findViewById(R.id.dialog);
			RelativeLayout.LayoutParams dialogrl = (RelativeLayout.LayoutParams)dialog.getLayoutParams();
			dialogrl.width = (int)(ScreenUtil.getWidth() * 0.75);
			dialogrl.height = (int)(dialogrl.width * 0.8);
			int dialogwidth = (ScreenUtil.getWidth() - dialogrl.width) / 2;
			int dialogheight = (ScreenUtil.getHeight() - dialogrl.height) / 2;
			dialogrl.leftMargin = dialogwidth;
			dialogrl.rightMargin = dialogwidth;
			dialogrl.topMargin = dialogheight;
			dialogrl.bottomMargin = dialogheight;
			dialog.setLayoutParams(dialogrl);
			
			// These full-screen sizes become the window size in initDialog.
			mWidth = ll.width;
			mHeight = ll.height;
			
			final int w = dialogrl.width;
			final int h = dialogrl.height;
			LinearLayout tipsLayout = (LinearLayout)findViewById(R.id.tips_layout);//提示axml控件框布局
			RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams)tipsLayout.getLayoutParams();
			rl.width = w;
			rl.height = (int)(h * 0.75);
			tipsLayout.setLayoutParams(rl);
			
			TextView tipsView = (TextView) findViewById(R.id.tips);//提示框内标题
			LinearLayout.LayoutParams ll1 = (LinearLayout.LayoutParams)tipsView.getLayoutParams();
			int margin = (int)(w * 0.05);
			ll1.width = w;
			ll1.leftMargin = 0;
			ll1.rightMargin = 0;
			ll1.topMargin = 0;
			ll1.bottomMargin = 0;
			tipsView.setLayoutParams(ll1);
			
			mScrollView = (ScrollView)findViewById(R.id.scrollView);//描述信息的滚动
			LinearLayout.LayoutParams ll2 = (LinearLayout.LayoutParams)mScrollView.getLayoutParams();
			ll2.width = w - margin * 2;
			ll2.leftMargin = margin;
			mScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			mScrollView.setLayoutParams(ll2);
			
			mDescription = (TextView) findViewById(R.id.description);//提示内容axml显示
			LinearLayout.LayoutParams ll3 = (LinearLayout.LayoutParams)mDescription.getLayoutParams();
			ll3.leftMargin = margin;
			mDescription.setLayoutParams(ll3);

			mConfirmTv = (TextView)findViewById(R.id.confirm);//提示继续按钮前
			LinearLayout.LayoutParams ll4 = (LinearLayout.LayoutParams)mConfirmTv.getLayoutParams();
			ll4.width = (int)(w * 0.4);
			ll4.height = (int)((int)(w * 0.8) * 0.386 * 0.45);
			ll4.topMargin = margin;
			ll4.bottomMargin = margin;
			mConfirmTv.setLayoutParams(ll4);
			
			mCancelTv = (TextView)findViewById(R.id.cancel);//提示取消
			LinearLayout.LayoutParams ll5 = (LinearLayout.LayoutParams)mCancelTv.getLayoutParams();
			ll5.width = (int)(w * 0.4);
			ll5.height = (int) ((int)(w * 0.8) * 0.386 * 0.45);
			ll5.topMargin = margin;
			ll5.bottomMargin = margin;
			mCancelTv.setLayoutParams(ll5);
			
		}

		public void setCancelBtnListener(View.OnClickListener l) {
			mCancelTv.setOnClickListener(l);
		}

		public void setUpgradeListener(View.OnClickListener l) {
			mConfirmTv.setOnClickListener(l);
		}

		/**
		 * A trailing newline is appended to the shown text.
		 */
		public void setDescription(String description) {
			mDescription.setText(description+"\n");
		}
		
		public void setReightBtn(String str)
		{
			  mCancelTv.setText(str);
		}
		public int getViewWidth() {
			return mWidth;
		}

		public int getViewHeight() {
			return mHeight;
		}
		
		/**
		 * The back key is always consumed on both press and release and is never passed to the
		 * parent. With status 2 the window is removed, with status 3 the whole process is killed,
		 * and any other status leaves the prompt showing. All other keys go through normal
		 * dispatch.
		 */
		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			boolean re = true;
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				int status = mVersionEntity.status;
				if(status == UPDATE_OPTION) {
					hideDialog();
				} else if(status == UPDATE_FORCE) {
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(1);
				}
			} else {
				re = super.dispatchKeyEvent(event);
			}
			return re;
		}
	}


}
