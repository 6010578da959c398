/*
 * Asks the server whether a newer build exists and, if so, shows the upgrade dialog. checkUpgrade
 * sends the unique key and a tagged version string, and the success callback fills a
 * VersionEntity, joins the file name to one mirror chosen at random, and compares the dotted
 * server version with the installed version name. Only when the server reports a status above
 * UPDATE_NONE and a newer version does it post showUpgradeDialog to the handler after 100 ms.
 * Failures of the request or of parsing end quietly.
 */
package com.jalbebex.happyfamily.upgrade;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.jalbebex.happyfamily.config.Config;
import com.jalbebex.happyfamily.json.JsonData;
import com.jalbebex.happyfamily.json.JsonGenerator;
import com.jalbebex.happyfamily.net.Net;
import com.jalbebex.happyfamily.request.RequestDataListener;
import com.jalbebex.happyfamily.request.RequestFailResult;
import com.jalbebex.happyfamily.request.RequestMessage;
import com.jalbebex.happyfamily.request.RequestParameter;
import com.jalbebex.happyfamily.request.RequestSuccessResult;
import com.jalbebex.happyfamily.utils.StringUtils;

import java.util.Random;

public class UpdateVersionHelper
{
	/** Version status: not update */
	public static final int UPDATE_NONE = 1;
	
	public static final String TAG = "UpdateVersionHelper";
	
	/**
	 * Static, so every helper shares the context of the last one constructed.
	 */
	private static Context mContext = null;
	
	private VersionEntity mVersionEntity;

	 /**
	  * Bound to the looper of the thread that constructs the helper, so that thread needs a Looper
	  * and the dialog is shown on it.
	  */
	 Handler handler = new Handler();

	
	public UpdateVersionHelper(Context context)
	{
		mContext = context;
	}
	
	
	/**
	 * An empty version tag, returned when the package lookup fails, skips the check entirely.
	 */
	public void checkUpgrade( ) {

			String currentVersion = getVersionCode(mContext);
			final String currentVersionName = getVersionName(mContext);
			if (!currentVersion.equals(""))
			{
				try
				{
					RequestParameter parameter = new RequestParameter();
					parameter.addHeader("Content-Type", "application/json");
					RequestParam req = new RequestParam( );
					req.uid=Config.getInstance().getUniqueConfig().getKey();
					req.existingVersion=currentVersion;

					String message=JsonGenerator.getInstance().generateEntityJson(req);


					parameter.addParam("json", message);

					RequestMessage upgradeRequest = new RequestMessage(Config.getInstance().getQueryUpgradeUrl(), "POST", "data",parameter);
					upgradeRequest.setBelong(TAG);
					upgradeRequest.setPriority(2);

					RequestDataListener requestDataListener = new RequestDataListener() {
						@Override
						public void onSuccess(RequestSuccessResult result) {
							JsonData jsonData = result.data;
							try {

								mVersionEntity = new VersionEntity();

								mVersionEntity.number=jsonData.get("Version").getValue();
								mVersionEntity.status = Integer.valueOf(jsonData.get("UpgradeType").getValue());
								mVersionEntity.description=jsonData.get("Description").getValue();
								mVersionEntity.file = jsonData.get("FileName").getValue();

								String urls[] = jsonData.get("Urls").getValue().split(",");
								for(int i=0;i<urls.length;i++){
									mVersionEntity.urls.add(urls[i]);
								}
								if ( !(mVersionEntity.urls .size()>0)) {
									return;
								}
								Random random = new Random();
								int randomVerify = random.nextInt(mVersionEntity.urls.size());
								randomVerify %= mVersionEntity.urls.size();
								String random2Url = mVersionEntity.urls.get(randomVerify);
								if ( !random2Url.endsWith("/")){
									random2Url = random2Url + "/";

								}
								mVersionEntity.file =random2Url+mVersionEntity.file;


								// A missing field or a non-numeric UpgradeType or version part
								// throws into the catch below, so no dialog is shown.
								if ( mVersionEntity.status > UPDATE_NONE  ){
									int[] currentData = parseVersion(currentVersionName);
									int[] serverData = parseVersion(mVersionEntity.number);

									if( needsUpgrade(currentData,serverData)){
										isNeedToUpgrade( );
									}
								}

							} catch( Exception e ) {
								Log.e(TAG, "parse jsonData failed");
							}
						}

						@Override
						public void onFail(RequestFailResult result) {
						}
					};
					Net.getInstance().get(upgradeRequest, requestDataListener);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		
	
	
	/**
	 * Prefixes the installed version name with a fixed tag, so "1.2.3" becomes
	 * "smartmallhappyfamily_android_p_1.2.3"; a null name becomes the text "null", and a failed
	 * lookup returns an empty string.
	 */
	private String getVersionCode(Context context)
	{
		String versionCode = "";
		
		try
		{
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionCode = String.valueOf(pinfo.versionName);
			versionCode = String.format("smartmallhappyfamily_android_p_%s", versionCode);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e(TAG, "getVersionCode failed!");
			e.printStackTrace();
		}
		
		return versionCode;
	}
	
	private String getVersionName(Context context)
	{
		String versionCode = "";
		
		try
		{
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionCode = String.valueOf(pinfo.versionName);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e(TAG, "getVersionCode failed!");
			e.printStackTrace();
		}

		return versionCode;
	}

	
	/**
	 * Posting defers the dialog to the handler's thread instead of opening it inside the network
	 * callback.
	 */
	private void isNeedToUpgrade( )
	{
		handler.postDelayed(runnable, 100);

	}

	Runnable runnable = new Runnable () {
		@Override
		public void run() {
			showUpgradeDialog() ;
		}

	};

	private void showUpgradeDialog()
	{
		UpgradeHandler  upgradeHandler = new UpgradeHandler(mContext);
		upgradeHandler.showUpgradeDialog(this.mVersionEntity);
	}

	/**
	 * The array has one slot per character, not per part, so trailing slots stay zero: "1.2.3"
	 * gives {1,2,3,0,0}. A non-numeric part throws NumberFormatException.
	 */
	private int[] parseVersion(String version)
	{
		int[] ver = new int[version.length()];
		if(StringUtils.isBlank(version)){

			return ver;
		}
		String[] vers = version.split("\\.");

		for( int i=0;i<vers.length;i++){
			ver[i] = Integer.parseInt( vers[i]);
		}
		return ver;
	}

	/**
	 * Compares part by part up to the shorter array, and the first differing part decides; if all
	 * shared parts match, an upgrade is needed only when the server array is longer. Example:
	 * local "1.2.3" gives length 5, server "1.2.10" gives {1,2,10,0,0,0}; at index 2, 3 < 10, so
	 * true. Identical versions give false, and so does an empty array on either side.
	 */
	private boolean needsUpgrade(int[] localVer, int[] serverVer){
		if( localVer.length == 0){
			return false;
		}
		if( serverVer.length == 0){
			return false;
		}
		int length;
		boolean isneedupgrade = false;
		if( localVer.length >= serverVer.length){
			length = serverVer.length;
		}
		else{
			length = localVer.length;
			isneedupgrade = true;
		}

		for( int i =0;i<length;i++){
			if( localVer[i] > serverVer[i]){
				isneedupgrade = false;
				break;
			}else if(localVer[i] < serverVer[i]){
				isneedupgrade = true;
				break;
			}
		}

		return isneedupgrade;
	}

	/**
	 * The object passed to generateEntityJson to build the json parameter of the upgrade request.
	 */
	private class RequestParam
	{
		public String uid;
		public String existingVersion;
	}
}
