/*
 * Shows a progress window with a cancel button, added straight to the WindowManager as a system
 * alert instead of through an Activity. initDialog must run first: it builds the view, sizes it
 * from the screen width and prepares the window parameters, and show and hideDialog do nothing
 * until it has. The back key is swallowed, so the window leaves only through hideDialog, typically
 * called from the cancel listener.
 */
package com.jalbebex.happyfamily.upgrade;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetra.happyfamily.R;
import com.jalbebex.happyfamily.utils.ScreenUtil;

public class DownLoadDialog
{
	public static final String TAG = "DownLoadDialog";

	private Context mContext         = null;
	private DialogView mDialogView   = null;
	private WindowManager mWindowManager           = null;
	private WindowManager.LayoutParams mLayoutParams = null;
	
	public DownLoadDialog(Context context)
	{
		mContext = context;
	}
	
	public void initDialog(View.OnClickListener cancelLsn)
	{
		mDialogView = new DialogView(mContext);
		mDialogView.setCancelBtnListener(cancelLsn);
		
		// The window takes the view's computed size; a TYPE_SYSTEM_ALERT window needs the app to
		// be allowed to draw over other apps, or addView fails.
		mLayoutParams = new WindowManager.LayoutParams(mDialogView.getViewWidth(),
						mDialogView.getViewHeight(),
						0,
						0,
						WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
						WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
						PixelFormat.TRANSLUCENT);
		mLayoutParams.gravity = Gravity.CENTER;
		
		mWindowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
	}
	
	public void show()
	{
		if (null != mWindowManager) {
			// Pair each show with one hideDialog, since WindowManager refuses to add a view that
			// is already attached.
			mWindowManager.addView(mDialogView, mLayoutParams);
		}
	}
	
	public void hideDialog()
	{
		if (null != mWindowManager) {
			mWindowManager.removeView(mDialogView);
		}
	}
	
	private class DialogView extends LinearLayout
	{
		private TextView     mCancelTv    = null;
		private ProgressBar  mProgressBar = null;
		
		private int mWidth;
		private int mHeight;
		
		public DialogView(Context context)
		{
			super(context);
			initView(context);			
		}
		
		/**
		 * All sizes come from the screen width: on a 1080 px screen the dialog is 756 by 581, the
		 * tips area 756 by 406, and the cancel button 604 wide and 104 high with 37 px margins
		 * above and below. The casts assume the inflated parents are the layout types named here.
		 */
		private void initView(Context context)
		{
			LayoutInflater.from(context).inflate(R.layout.download_dialog, this);

			RelativeLayout dialogLayout = (RelativeLayout)findViewById(R.id.alert_dialog);
			LayoutParams ll = (LayoutParams)dialogLayout.getLayoutParams();
			ll.width = (int)(ScreenUtil.getWidth() * 0.7);
			ll.height = (int)(ll.width / 1.3);
			dialogLayout.setLayoutParams(ll);
			
			mWidth = ll.width;
			mHeight = ll.height;
			
			LinearLayout  tipsLayout    = (LinearLayout)findViewById(R.id.tips_layout);
			RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams)tipsLayout.getLayoutParams();
			rl.width = mWidth;
			rl.height = (int)(mHeight * 0.7);
			tipsLayout.setLayoutParams(rl);
			
			TextView  tipsView    = (TextView)findViewById(R.id.tips);
			ll = (LayoutParams)tipsView.getLayoutParams();
			int subTextMargin = (int)(mWidth * 0.05);
			ll.width = mWidth;
			ll.leftMargin = 0;
			ll.rightMargin = 0;
			ll.topMargin = 0;
			ll.bottomMargin = 0;
			tipsView.setLayoutParams(ll);
			
			// The progress bar takes the pixel size of the loading1 bitmap as decoded for this
			// screen's density.
			Bitmap loadingBmp = BitmapFactory.decodeResource(getResources(), R.drawable.loading1);
			mProgressBar = (ProgressBar)findViewById(R.id.progressbar);
			ll = (LayoutParams)mProgressBar.getLayoutParams();
			ll.width = loadingBmp.getWidth();
			ll.height = loadingBmp.getHeight();
			mProgressBar.setLayoutParams(ll);
			
			mCancelTv = (TextView)findViewById(R.id.cancel);
			ll = (LayoutParams)mCancelTv.getLayoutParams();
			ll.width = (int)(mWidth * 0.8);
			// The inner cast truncates the button width first, then 0.386 and 0.45 scale it and
			// the result is truncated again.
			int dialogCancelHeight = (int)((int)(mWidth * 0.8) * 0.386 * 0.45);
			ll.height = dialogCancelHeight;
			ll.topMargin = subTextMargin;
			ll.bottomMargin = subTextMargin;
			mCancelTv.setLayoutParams(ll);
		}

		public void setCancelBtnListener(View.OnClickListener l)
		{
			mCancelTv.setOnClickListener(l);
		}
		
		public int getViewWidth()
		{
			return mWidth;
		}
		
		public int getViewHeight()
		{
			return mHeight;
		}
		
		@Override
		public boolean dispatchKeyEvent(KeyEvent event)
		{
			// Consumes back on both press and release, so the system never dismisses the window;
			// other keys pass on.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			{
				return true;
			}

			return super.dispatchKeyEvent(event);
		}
	}
}
