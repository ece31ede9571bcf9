package com.dorviro.client.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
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
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static boolean isInstalled(Context context, String packageName) {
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

	public static void reportInstalled(Context context, String packageName, String appId, String iconUrl) {
		LogUtil.log("report", packageName + " " + appId + " " + iconUrl + " " + lastInstallTime);
	}
}
