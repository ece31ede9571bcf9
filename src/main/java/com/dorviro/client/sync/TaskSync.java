/*
 * Catches up on downloads that DownloadManager finished while nothing was listening. It walks
 * every download the system knows. Each successful one whose stored task is still DOWNLOADING is
 * marked SUCCESS and gets the package name read from the downloaded APK; other statuses are left
 * as they are.
 */
package com.dorviro.client.sync;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;

import com.dorviro.client.db.TaskStore;
import com.dorviro.client.model.DownloadTask;
import com.dorviro.client.status.DownloadStatus;
import com.dorviro.client.util.AppUtil;

public final class TaskSync {

	/* 补记无人监听时完成的下载，同下载完成广播 */
	public final void sync(Context context, TaskStore taskStore) {
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor cursor = downloadManager.query(new DownloadManager.Query());
		while (cursor.moveToNext()) {
			if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_SUCCESSFUL) {
				continue;
			}
			// The numeric DownloadManager id becomes text through + "" because TaskStore keys rows
			// by a TEXT download_id.
			DownloadTask task = taskStore.findById(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)) + "");
			if (task != null && DownloadStatus.DOWNLOADING.toString().equals(task.getStatus())) {
				task.setStatus(DownloadStatus.SUCCESS.toString());
				task.setPackageName(AppUtil.getApkPackageName(context, task.getFilePath()));
				taskStore.update(task);
			}
		}
		cursor.close();
	}
}
