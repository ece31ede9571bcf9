/*
 * Persists download tasks in one SQLite table, converting each DownloadTask to a row with toValues
 * and back with query. Rows are written under a download id in insert, and findById and delete
 * look them up by that id. update matches on file_path instead, so a task's file path picks the
 * row it rewrites. Status is stored as the text of a DownloadStatus constant, and queryByStatus
 * compares it as a plain string.
 */
package com.dorviro.client.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorviro.client.model.DownloadTask;
import com.dorviro.client.status.DownloadStatus;

import java.util.ArrayList;
import java.util.List;

/* 下载任务表：一行一个任务，以下载 id 为键，文件路径唯一 */
public final class TaskStore extends SQLiteOpenHelper {

	private static final String TABLE = "download_task";
	/**
	 * Order matters: query reads cursor columns by index 0 to 8, so a column added or moved here
	 * must match the setter order there; download_id is not read back into the task.
	 */
	private static final String[] COLUMNS = { "app_id", "app_url", "version_name", "file_md5", "file_path",
			"status", "package_name", "app_name", "icon_url" };

	public TaskStore(Context context) {
		super(context, "download.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// file_path UNIQUE is what makes CONFLICT_REPLACE in insert drop an older row for the same
		// path, even when that row has a different download_id.
		db.execSQL("CREATE TABLE " + TABLE + " (download_id TEXT PRIMARY KEY, app_id TEXT, app_url TEXT, version_name TEXT,"
				+ " file_md5 TEXT, file_path TEXT UNIQUE, status TEXT, package_name TEXT, app_name TEXT, icon_url TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/* 保存任务；同一文件路径的旧任务被替换 */
	public final void insert(String downloadId, DownloadTask task) {
		ContentValues values = toValues(task);
		values.put("download_id", downloadId);
		// CONFLICT_REPLACE likewise overwrites a row that already has the same download_id.
		getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public final DownloadTask findById(String downloadId) {
		List<DownloadTask> tasks = query("download_id = ?", downloadId);
		// download_id is the primary key, so at most one row can match; no match gives null.
		return tasks.isEmpty() ? null : tasks.get(0);
	}

	public final List<DownloadTask> queryByStatus(DownloadStatus status) {
		return query("status = ?", status.toString());
	}

	public final void update(DownloadTask task) {
		// toValues leaves out download_id, so the row keeps its id; a task whose path matches no
		// row changes nothing.
		getWritableDatabase().update(TABLE, toValues(task), "file_path = ?", new String[] { task.getFilePath() });
	}

	public final void delete(String downloadId) {
		getWritableDatabase().delete(TABLE, "download_id = ?", new String[] { downloadId });
	}

	private List<DownloadTask> query(String selection, String arg) {
		List<DownloadTask> tasks = new ArrayList<DownloadTask>();
		Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, selection, new String[] { arg }, null, null, null);
		while (cursor.moveToNext()) {
			DownloadTask task = new DownloadTask();
			task.setAppId(cursor.getString(0));
			task.setAppUrl(cursor.getString(1));
			task.setVersionName(cursor.getString(2));
			task.setFileMd5(cursor.getString(3));
			task.setFilePath(cursor.getString(4));
			task.setStatus(cursor.getString(5));
			task.setPackageName(cursor.getString(6));
			task.setAppName(cursor.getString(7));
			task.setIconUrl(cursor.getString(8));
			tasks.add(task);
		}
		cursor.close();
		return tasks;
	}

	private static ContentValues toValues(DownloadTask task) {
		ContentValues values = new ContentValues();
		values.put("app_id", task.getAppId());
		values.put("app_url", task.getAppUrl());
		values.put("version_name", task.getVersionName());
		values.put("file_md5", task.getFileMd5());
		values.put("file_path", task.getFilePath());
		values.put("status", task.getStatus());
		values.put("package_name", task.getPackageName());
		values.put("app_name", task.getAppName());
		values.put("icon_url", task.getIconUrl());
		return values;
	}
}
