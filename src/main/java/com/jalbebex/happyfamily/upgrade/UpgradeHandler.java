/*
 * Drives the upgrade flow: it shows an UpgradeDialog for a VersionEntity, then on confirm a
 * DownLoadDialog, downloads the package through Net, and opens the system installer on the
 * downloaded file. Status 2 makes each step dismissible. Status 3 ends the process whenever the
 * user declines, no SD card is available, or the download fails. The current entity and both
 * dialogs are kept in fields that click and network callbacks read later.
 */
package com.jalbebex.happyfamily.upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bribetra.happyfamily.R;
import com.jalbebex.happyfamily.Storage.DiskStorage;
import com.jalbebex.happyfamily.net.Net;
import com.jalbebex.happyfamily.request.RequestDataListener;
import com.jalbebex.happyfamily.request.RequestFailResult;
import com.jalbebex.happyfamily.request.RequestMessage;
import com.jalbebex.happyfamily.request.RequestParameter;
import com.jalbebex.happyfamily.request.RequestSuccessResult;

import java.io.File;

public class UpgradeHandler {
	public static final String TAG = "UpgradeHandler";
	private VersionEntity mVersionEntity;
	private UpgradeDialog mUpgradeDialog;
	private DownLoadDialog mDownloadDialog;
	private Context mContext;
	public static final int UPDATE_OPTION = 2;
	public static final int UPDATE_FORCE = 3;
	
	public  UpgradeHandler(Context context)
	{
		mContext = context;
	}
	
	/**
	 * Only statuses 2 and 3 show anything; for any other value the dialog is created but never
	 * initialized or shown. Each confirm handler passes control to a fresh UpgradeHandler, whose
	 * showDownloadDialog starts the download.
	 */
	public void showUpgradeDialog(VersionEntity versionEntity)
	{
		mUpgradeDialog = new UpgradeDialog(mContext);
		mVersionEntity = versionEntity;
		if(versionEntity.status == UPDATE_OPTION)
		{
			mUpgradeDialog.initDialog(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mUpgradeDialog.hideDialog();
					// Without an SD card the optional flow only shows a toast and stops there.
					if (!DiskStorage.getInstance().isSdCardAvail()) {
						Toast.makeText(mContext, mContext.getString(R.string.cannotfindsd), Toast.LENGTH_SHORT).show();
					} else {
						UpgradeHandler uph = new UpgradeHandler(mContext);
						uph.showDownloadDialog(mVersionEntity);
					}
				}
			}, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mUpgradeDialog.hideDialog();
				}
			},versionEntity,mContext.getString(R.string.afterupdrade));
			mUpgradeDialog.show();
		}else if (versionEntity.status == UPDATE_FORCE)
		{
			mUpgradeDialog.initDialog(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mUpgradeDialog.hideDialog();
					// In the forced flow a missing SD card ends the process instead of continuing.
					if (!DiskStorage.getInstance().isSdCardAvail()) {
						Toast.makeText(mContext, mContext.getString(R.string.cannotfindsd), Toast.LENGTH_SHORT).show();
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(1);
					}
					UpgradeHandler uph = new UpgradeHandler(mContext);
					uph.showDownloadDialog(mVersionEntity);
				}
			}, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	// Declining a forced upgrade shows a toast and ends the process.
                	Toast.makeText(mContext, mContext.getString(R.string.exit), Toast.LENGTH_SHORT).show();
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(1);
                }
            },versionEntity,mContext.getString(R.string.exit));
			mUpgradeDialog.show();
		}
	}

	/**
	 * The download dialog is shown before the request is sent, so it stays visible during the
	 * transfer. Its single button hides it for status 2 and ends the process for any other status.
	 */
	public void showDownloadDialog(VersionEntity versionEntity) {
		mDownloadDialog = new DownLoadDialog(mContext);
		mVersionEntity = versionEntity;
		mDownloadDialog.initDialog(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mVersionEntity.status == UPDATE_OPTION) {
					mDownloadDialog.hideDialog();
				} else {
                	Toast.makeText(mContext, mContext.getString(R.string.exit), Toast.LENGTH_SHORT).show();
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(1);
				}

			}
		});

		mDownloadDialog.show();
		getApkFile(mVersionEntity.file);
	}
	
	/**
	 * Queues a GET for url through the Net singleton, tagged with this owner and priority 2; the
	 * listener decides what happens next from the result.
	 */
	private void getApkFile(String url)
	{
		RequestParameter requestparam = new RequestParameter();
		RequestMessage message = new RequestMessage(url, "GET", "ofile", requestparam);
		message.setBelong("UpgradeHandler");
		message.setPriority(2);
		RequestDataListener listener = new RequestDataListener() {

			@Override
			public void onSuccess(RequestSuccessResult result) {
				// An exception here, such as one from reading the local path, only hides the
				// download dialog.
				try {
					String localurl = result.req.getLocalFile();
					installAPK(localurl);
				} catch (Exception e) {
					mDownloadDialog.hideDialog();
				}

			}

			@Override
			public void onFail(RequestFailResult result) {
				if (mVersionEntity.status == UPDATE_OPTION) {
					mDownloadDialog.hideDialog();
					// 启动新线程显示下载失败
					new Thread() {
						public void run() {
							// Toast.makeText needs a thread with a Looper, so the message is shown
							// from a new thread that prepares one and loops to keep it alive.
							Looper.prepare();
							Toast.makeText(mContext, mContext.getString(R.string.downloadfiled),
									Toast.LENGTH_SHORT).show();
							Looper.loop();

						};
					}.start();
				} else if(mVersionEntity.status == UPDATE_FORCE)
				{
					mDownloadDialog.hideDialog();
					new Thread() {
						public void run() {
							Looper.prepare();
							Toast.makeText(mContext, mContext.getString(R.string.downloadfiled)+ mContext.getString(R.string.exit),
									Toast.LENGTH_SHORT).show();
							Looper.loop();
						};
					}.start();
					
					// A second thread waits one second, giving the toast time to appear, before
					// killing the process.
					new Thread() {
						public void run() {
							Looper.prepare();
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							android.os.Process.killProcess(android.os.Process.myPid());
							System.exit(1);
							Looper.loop();
						};
					}.start();
				}
			}
		};
		Net.getInstance().get(message, listener);
	}
	
	private void installAPK(String fileSavePath) {
		try{
			int index = fileSavePath.lastIndexOf("/");
			int length = fileSavePath.length();
			String path = fileSavePath.substring(0, index);
			String name = fileSavePath.substring(index +1, length);
			File apkfile = new File(path, name);
			if (apkfile.exists()) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setDataAndType(
						Uri.parse("file://" + apkfile.toString()),
						"application/vnd.android.package-archive");
				mContext.startActivity(i);
				
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(1);   
			}
		}catch (Exception e){
			Log.e(TAG,"installAPKfiled!");
		}
    }
}
