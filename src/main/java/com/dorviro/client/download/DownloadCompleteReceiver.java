/*
 * Handles the system download-complete broadcast and passes on only downloads that the download
 * manager reports as successful. For each such download it looks up the stored task by id, marks
 * it SUCCESS, and records the package name read from the APK. It saves the task, then installs the
 * file only when the file exists and its MD5 matches the task's digest. It works through the
 * controller's shared downloadId, taskStore and context fields.
 */
package com.dorviro.client.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorviro.client.model.DownloadTask;
import com.dorviro.client.status.DownloadStatus;
import com.dorviro.client.util.AppUtil;
import com.dorviro.client.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class DownloadCompleteReceiver extends BroadcastReceiver {

	private DownloadController controller;

	DownloadCompleteReceiver(DownloadController controller) {
		super();
		this.controller = controller;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		
		/* 下载完成 start
		 * 存储数据 (状态:更新成文件下载完成、包名)
		 */
		LogUtil.log("intent", intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0)+"");
		// The id is written into the controller's shared field. If the extra is missing the id is
		// 0, which queryStatus normally finds no row for, so it returns 0 and the method stops at
		// the next check.
		controller.downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
		// 失败、取消的下载也广播完成：只处理下载成功的
		if (controller.queryStatus(controller.downloadId + "") != DownloadManager.STATUS_SUCCESSFUL) {
			return;
		}
		//读取下载任务
		DownloadTask task = controller.taskStore.findById(controller.downloadId+"");
		LogUtil.log("down", "下载完成");
		// 更新状态 .准备安装
		task.setStatus(DownloadStatus.SUCCESS.toString());
		//更新包名
		String packageName = AppUtil.getApkPackageName(controller.context, task.getFilePath());
		task.setPackageName(packageName);
		
		// The task is saved before the install attempt, so SUCCESS persists even when the file is
		// missing or the digest differs. checkInstalled later rechecks every SUCCESS task.
		controller.taskStore.update(task);
		
		/* 下载完成 end*/
		//执行安装 应用
		String filePath = task.getFilePath();
		File file = new File(filePath);
		// 本地存在才安装
		if (file.exists() && matchesMd5(file, task.getFileMd5())) {
			AppUtil.install(controller.context, filePath);
		}
	}

	/**
	 * A null or blank expected digest counts as a match. Otherwise the file is hashed in 8192-byte
	 * chunks, and each digest byte becomes two lowercase hex digits, so b & 0xff turns byte -1
	 * into 255 and then "ff". The 32-character result is compared, ignoring case, with the trimmed
	 * expected value. Read errors or a missing algorithm give false.
	 */
	private static boolean matchesMd5(File file, String expected) {
		if (expected == null || expected.trim().length() == 0) {
			return true;
		}
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				digest.update(buffer, 0, read);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : digest.digest()) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString().equalsIgnoreCase(expected.trim());
		} catch (IOException e) {
			return false;
		} catch (NoSuchAlgorithmException e) {
			return false;
		} finally {
			// The stream is closed in finally on every path, and a failure to close is ignored
			// because the result is already decided.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
