/*
 * Singleton that pairs the system DownloadManager with a TaskStore keyed by each download id as a
 * decimal string. enqueue starts a download into the public Downloads folder and records a
 * DOWNLOADING task. The completion receiver then marks the task SUCCESS and installs it, and the
 * package-added receiver calls checkInstalled to turn SUCCESS tasks into INSTALLED and report
 * them. Pausing removes active downloads and marks them PAUSED, and resuming enqueues them again.
 * The constructor registers both receivers on the given context, which the instance keeps.
 */
package com.dorviro.client.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.dorviro.client.db.TaskStore;
import com.dorviro.client.model.DownloadTask;
import com.dorviro.client.status.DownloadStatus;
import com.dorviro.client.sync.TaskSync;
import com.dorviro.client.util.AppConfig;
import com.dorviro.client.util.AppUtil;
import com.dorviro.client.util.LogUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

public final class DownloadController {
	
	private static DownloadManager downloadManager;
	private static DownloadController instance= null;
	private BroadcastReceiver completeReceiver = new DownloadCompleteReceiver(this);
	private BroadcastReceiver installReceiver = new PackageAddedReceiver(this);

	/**
	 * Id from the most recent completion broadcast, written by DownloadCompleteReceiver before it
	 * reads the task store.
	 */
	long downloadId ;
	Context context; 
	private DownloadController(Context context) {
		//获得系统下载服务
		downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		this.context=context;
		// taskStore must exist before checkInstalled runs at the end of this constructor, because
		// checkInstalled reads it.
		taskStore=new TaskStore(this.context);
		context.registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		// ACTION_PACKAGE_ADDED carries the package as a package: data URI, so the filter needs
		// this scheme to match.
		iFilter.addDataScheme("package"); 
		context.registerReceiver(installReceiver, iFilter);
		
		checkInstalled();
	}
	
	/**
	 * Lazy creation without synchronization. The first caller's context is kept, and contexts
	 * passed on later calls are ignored.
	 */
	public static DownloadController getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadController(context);
		}
		return instance;
	}

	/* DownloadManager 没有暂停：移除仍在下载的任务，记为暂停 */
	public final void pauseAll() {
		Cursor cursor = downloadManager.query(new DownloadManager.Query());
		while (cursor.moveToNext()) {
			long id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
			DownloadTask task = taskStore.findById(id + "");
			// Rows with no stored task, or whose task is in another status, are left untouched.
			if (task != null && DownloadStatus.DOWNLOADING.toString().equals(task.getStatus())) {
				downloadManager.remove(id);
				task.setStatus(DownloadStatus.PAUSED.toString());
				taskStore.update(task);
			}
		}
		cursor.close();
	}

	/* 重新下载暂停的任务 */
	public final void resumeAll() {
		for (DownloadTask task : taskStore.queryByStatus(DownloadStatus.PAUSED)) {
			// The file name comes from the stored path, so a path ending in /Download/1.apk gives
			// "1.apk". enqueue stores a fresh task under the new download id, and the record under
			// the old, removed id is then updated to DOWNLOADING.
			enqueue(task.getAppUrl(), task.getAppName(), new File(task.getFilePath()).getName());
			task.setStatus(DownloadStatus.DOWNLOADING.toString());
			taskStore.update(task); // 新下载的行保留原任务的其余字段
		}
	}

	/* DownloadManager 的 COLUMN_STATUS；已不存在时为 0 */
	public final int queryStatus(String tag) {
		// The tag must parse as a long, or Long.parseLong throws NumberFormatException.
		Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(Long.parseLong(tag)));
		int status = cursor.moveToFirst() ? cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) : 0;
		cursor.close();
		return status;
	}

	public final int deleteTask(String tag) {
		// The stored task is deleted first, then the download. The result is the count that
		// DownloadManager.remove returns.
		taskStore.delete(tag);
		return downloadManager.remove(Long.parseLong(tag));
	}
	
	/**
	 * 此方法描述的是：Url非法字符编码
	 **/
	private static String encodeUrl(String url) {
		int query = url.indexOf('?'); // 查询串原样保留
		String[] array = (query < 0 ? url : url.substring(0, query)).split("/");
		for (int j = 1; j < array.length; j++) {
			try {

				// 只编码路径段，不编码 scheme 与主机
				array[j] = j < 3 ? array[j] : URLEncoder.encode(array[j], "GB2312");
			} catch (UnsupportedEncodingException e) {
				// If the charset is unavailable, the segment stays unencoded and is still
				// appended.
				e.printStackTrace();
			}
			array[0] = array[0] + "/" + array[j];
		}
		return array[0].replaceAll("\\+", "%20") + (query < 0 ? "" : url.substring(query));
	}

	/* 注册下载完成、安装完成广播
	 * @uri：下载地址
	 * @title:app名称
	 * @filename:app文件名  例如：1.apk*/
	public final long enqueue(String uri, String title, String filename) {
		// Only the request uses the encoded URL. The raw uri is kept for the MIME lookup and
		// stored on the task, so resumeAll encodes it again each time.
		Uri resource = Uri.parse(encodeUrl(uri));
		DownloadManager.Request request = new DownloadManager.Request(resource);
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
		request.setAllowedOverRoaming(false);
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri));
		request.setMimeType(mimeString);
		request.setShowRunningNotification(true);
		request.setVisibleInDownloadsUi(true);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
		request.setTitle(title);
		long downloadId = downloadManager.enqueue(request);
		DownloadTask task = new DownloadTask();
		task.setAppUrl(uri);
		task.setAppName(title);
		// Rebuilds the same public Downloads path given to the request, so the stored filePath
		// points where the receiver and checkInstalled look.
		task.setFilePath(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filename).getPath());
		task.setStatus(DownloadStatus.DOWNLOADING.toString());
		// Keyed by the download id as a string, the same key the completion receiver and
		// queryStatus use.
		taskStore.insert(downloadId + "", task);
		
		return downloadId;
		}
	
	TaskStore taskStore;
	/* 检查未安装 */
	public final void checkInstalled() {
		// Sync runs at most once while AppConfig.needSync is true, and the flag is cleared
		// afterwards.
		if (AppConfig.needSync) {
			TaskSync taskSync = new TaskSync();
			taskSync.sync(context,taskStore);
			AppConfig.needSync = false;
		}
		List<DownloadTask> tasks = taskStore.queryByStatus(DownloadStatus.SUCCESS);
		for (DownloadTask task : tasks) {
			String filePath = task.getFilePath();
			// The package name is read again from the APK file, not taken from the stored field.
			// Tasks whose package is not installed stay SUCCESS and are checked on the next
			// package-added broadcast.
			String packageName=AppUtil.getApkPackageName(context,filePath);
			if (AppUtil.isInstalled(context, packageName)) { //如果已经安装
				task.setStatus(DownloadStatus.INSTALLED.toString());
				AppUtil.recordTime(new Date());
				taskStore.update(task);
				LogUtil.print(task.getPackageName() + "--------Detect Install-------");
				AppUtil.reportInstalled(context, packageName, task.getAppId(), task.getIconUrl());
				
			} else {
				LogUtil.print(task.getPackageName() + "--------Detect Not Install-------");
			}
		}
	
	}
}
