/*
 * Holds process-wide settings and finds tasks that finished downloading but whose package is not
 * installed; hasPending checks for any, and handlePending opens the system installer for each.
 */
package com.dorviro.client.util;

import android.content.Context;

import com.dorviro.client.db.TaskStore;
import com.dorviro.client.model.DownloadTask;
import com.dorviro.client.status.DownloadStatus;

import java.util.ArrayList;
import java.util.List;

public final class AppConfig {

	/* 进程内第一次检查安装前同步一次 */
	public static boolean needSync = true;

	/* 安装报告的服务器地址 */
	public static String reportUrl;

	public static boolean hasPending(Context context) {
		return !pending(context).isEmpty();
	}

	public static void handlePending(Context context) {
		for (DownloadTask task : pending(context)) {
			AppUtil.install(context, task.getFilePath());
		}
	}

	/* 已下载、尚未安装的任务 */
	private static List<DownloadTask> pending(Context context) {
		List<DownloadTask> tasks = new ArrayList<DownloadTask>();
		// A new helper is opened and closed on each call, so every hasPending or handlePending
		// reads the database afresh.
		TaskStore taskStore = new TaskStore(context);
		for (DownloadTask task : taskStore.queryByStatus(DownloadStatus.SUCCESS)) {
			if (!AppUtil.isInstalled(context, task.getPackageName())) {
				tasks.add(task);
			}
		}
		taskStore.close();
		return tasks;
	}
}
