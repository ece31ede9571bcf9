package com.dorviro.client.status;

/* 下载任务状态，以 toString() 存储 */
public enum DownloadStatus {
	/**
	 * Names are stored as text, so renaming one strands existing rows.
	 */
	DOWNLOADING, PAUSED, SUCCESS, INSTALLED
}
