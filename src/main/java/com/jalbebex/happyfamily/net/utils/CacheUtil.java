/*
 * Helpers for the JSON response cache. They map a URL to a file path under a storage directory
 * chosen by type, read the CacheInfo block from a cached file or a fresh response, and test or
 * write its expiry time. A fresh response carries a numeric TTL in seconds, which saveExpireTime
 * replaces with an absolute "yyyy/MM/dd HH:mm:ss" time before saving. getCacheInfoFromLocal later
 * reads that text back as expire, and isExpired compares it with the current time.
 */
package com.jalbebex.happyfamily.net.utils;

import android.util.Log;

import com.jalbebex.happyfamily.Storage.DiskStorage;
import com.jalbebex.happyfamily.entity.CacheInfo;
import com.jalbebex.happyfamily.json.JsonData;
import com.jalbebex.happyfamily.json.JsonElement;
import com.jalbebex.happyfamily.json.JsonParser;
import com.jalbebex.happyfamily.utils.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * @ClassName: CacheUtil
 * @Description: CacheUtil类包含的内容
 */
public class CacheUtil {

	/**
	 * 常量
	 */
	public static final String TAG = "CacheUtil";
	/**
	 * Values of the CacheInfo "Type" field: TYPE_VERSION caches by version build id, and TYPE_TTL
	 * caches by time to live.
	 */
	public static final String TYPE_VERSION = "1";
	public static final String TYPE_TTL = "2";

	/**
	 * 接口函数
	 */
	public static String parseUrlToFile(String _url) {
		String RetVal = "";
		if (StringUtils.isBlank(_url)) {
			return RetVal;
		}
		int index = _url.lastIndexOf("/");
		if (index >= 0) {
			String tmpStr = _url.substring(0, index);
			int newIndex = tmpStr.lastIndexOf("/");
			if (newIndex >= 0) {
				RetVal = _url.substring(newIndex + 1);
			} else {
				RetVal = _url.substring(index + 1);
			}
		}
		RetVal = RetVal.replace("/", "_");
		return RetVal;
	}

	public static String parseUrlToLocal(String _type, String _url) {
		String storageDir;
		if (_type.equals("data")) {
			storageDir = DiskStorage.getInstance().getDataDir();
		} else if (_type.equals("image")) {
			storageDir = DiskStorage.getInstance().getImageDir();
		} else if (_type.equals("file")) {
			storageDir = DiskStorage.getInstance().getFileDir();
		} else if (_type.equals("ofile")) {
			storageDir = DiskStorage.getInstance().getOFileDir();
		} else {
			storageDir = DiskStorage.getInstance().getTempDir();
		}
		String RetVal = String.format("%s/%s", storageDir,
				parseUrlToFile(_url));
		File file = new File(RetVal);
		// Any existing regular file at the returned path is deleted, so the caller gets a path
		// with nothing at it yet.
		deleteFile(file);
		return RetVal;
	}

	public static void deleteFile(File _file) {
		if (_file.exists() && _file.isFile()) {
			_file.delete();
		}
	}

	public static CacheInfo getCacheInfoFromLocal(String _localFile) {
		CacheInfo RetVal = null;
		JsonData data = JsonParser.getInstance().readJson(_localFile);
		if (data != null) {
			JsonElement element = data.get("CacheInfo");
			if (element != null) {
				if (element.get("Type") != null) {
					RetVal = new CacheInfo();
					RetVal.type = element.get("Type").getValue();
					// Here TTL is read as text into expire, matching the date string that
					// saveExpireTime wrote into the saved file.
					RetVal.expire = element.get("TTL").getValue();
					RetVal.versionBuildId = element.get("VersionBuildId")
							.getValue();
				}
			}
		}
		return RetVal;
	}

	public static CacheInfo getCacheInfoFromJson(String _json) {
		CacheInfo RetVal = null;
		JsonData data = JsonParser.getInstance().readJsonByString(_json);
		if (data != null) {
			JsonElement element = data.get("CacheInfo");
			if (element != null) {
				if (element.get("Type") != null) {
					RetVal = new CacheInfo();
					RetVal.type = element.get("Type").getValue();
					// Here TTL must be an integer count of seconds; non-numeric text throws
					// NumberFormatException.
					RetVal.ttl = Integer.parseInt(element.get("TTL").getValue());
					RetVal.versionBuildId = element.get("VersionBuildId")
							.getValue();
				}
			}
		}
		return RetVal;
	}

	public static boolean isExpired(String _time) {
		boolean RetVal = false;
		try {
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy/MM/dd HH:mm:ss");
			Calendar cl = Calendar.getInstance();
			Date cDate = cl.getTime();
			// Returns true only when now is strictly after the parsed time; a time that fails to
			// parse is logged and counts as not expired.
			Date eDate = format.parse(_time);
			if (cDate.getTime() > eDate.getTime()) {
				RetVal = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "get current time failed!");
		}
		return RetVal;
	}

	public static String saveExpireTime(String _json, int _ttl, Date _date) {
		String preStr = "{\"TTL\":";
		String srcStr = preStr + String.valueOf(_ttl);
		String desStr = preStr;
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String tmpStr = format.format(_date);
		desStr += "\"";
		desStr += tmpStr;
		desStr += "\"";
		// Only the exact text {"TTL": followed by the number matches. For ttl 60, {"TTL":60
		// becomes {"TTL":" plus the formatted date and a closing quote. With a space after the
		// colon, or with TTL not first in its object, the JSON comes back unchanged.
		return _json.replace(srcStr, desStr);
	}

}
