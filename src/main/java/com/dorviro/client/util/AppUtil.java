/*
 * Wraps package-manager and intent calls around APK files and sends install reports. recordTime
 * sets the timestamp that reportInstalled puts into the time parameter, so it has to run first.
 * The request runs on a new thread, and its outcome is only logged.
 */
package com.dorviro.client.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

public final class AppUtil {

	private static Date lastInstallTime;

	/* APK 文件声明的包名；不是可读的 APK 时为 null */
	public static String getApkPackageName(Context context, String path) {
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
		return info == null ? null : info.packageName;
	}

	/* 启动系统安装程序 */
	public static void install(Context context, String path) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The package-archive MIME type on a file URI is what makes the system route the intent to
		// its package installer.
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		// NEW_TASK lets startActivity work from a non-activity context such as a service or the
		// application.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static boolean isInstalled(Context context, String packageName) {
		// A null name, which getApkPackageName returns for an unreadable APK, counts as not
		// installed.
		if (packageName == null) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/* 记录最近一次发现安装的时间 */
	public static void recordTime(Date date) {
		lastInstallTime = date;
	}

	/* 向服务器报告安装：一次 HTTP 请求，不在主线程 */
	public static void reportInstalled(Context context, String packageName, String appId, String iconUrl) {
		// Values are URL-encoded and null becomes empty; e.g. package com.example.demo, appId 42
		// and no icon give ?packageName=com.example.demo&appId=42&iconUrl=&time= followed by the
		// recorded milliseconds.
		final String report = AppConfig.reportUrl + "?packageName=" + encode(packageName) + "&appId=" + encode(appId)
				+ "&iconUrl=" + encode(iconUrl) + "&time=" + lastInstallTime.getTime();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(report).openConnection();
					LogUtil.log("report", report + " -> " + connection.getResponseCode());
					connection.disconnect();
				} catch (IOException e) {
					LogUtil.log("report", report + " -> " + e);
				}
			}
		}).start();
	}

	private static String encode(String value) {
		try {
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
