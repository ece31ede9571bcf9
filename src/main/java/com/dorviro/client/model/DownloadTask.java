package com.dorviro.client.model;

/**
 * One download row in TaskStore. Any field may be null until set.
 */
public final class DownloadTask {

	private String appId;
	private String appUrl;
	private String versionName;
	/**
	 * Null or blank means the complete receiver installs without checking the MD5.
	 */
	private String fileMd5;
	/**
	 * Full path under the public Downloads directory, built from the enqueue file name; the APK is
	 * installed from here.
	 */
	private String filePath; // 文件路径
	/**
	 * Holds DownloadStatus.toString() of DOWNLOADING, PAUSED, SUCCESS or INSTALLED, as the
	 * controller and receiver set it.
	 */
	private String status; // 下载状态
	/**
	 * Read from the downloaded APK once the download succeeds.
	 */
	private String packageName; // 安装包名
	private String appName;
	
	private String iconUrl;

	/**
	 * @return the appId
	 */
	public final String getAppId() {
		return appId;
	}

	/**
	 * @param appId the appId to set
	 */
	public final void setAppId(String appId) {
		this.appId = appId;
	}

	/**
	 * @return the appUrl
	 */
	public final String getAppUrl() {
		return appUrl;
	}

	/**
	 * @param appUrl the appUrl to set
	 */
	public final void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	/**
	 * @return the versionName
	 */
	public final String getVersionName() {
		return versionName;
	}

	/**
	 * @param versionName the versionName to set
	 */
	public final void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	/**
	 * @return the fileMd5
	 */
	public final String getFileMd5() {
		return fileMd5;
	}

	/**
	 * @param fileMd5 the fileMd5 to set
	 */
	public final void setFileMd5(String fileMd5) {
		this.fileMd5 = fileMd5;
	}

	/**
	 * @return the filePath
	 */
	public final String getFilePath() {
		return filePath;
	}

	/**
	 * @param filePath the filePath to set
	 */
	public final void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	/**
	 * @return the status
	 */
	public final String getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public final void setStatus(String status) {
		this.status = status;
	}

	/**
	 * @return the packageName
	 */
	public final String getPackageName() {
		return packageName;
	}

	/**
	 * @param packageName the packageName to set
	 */
	public final void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**

	 * @return the appName
	 */
	public final String getAppName() {
		return appName;
	}

	/**

	 * @param appName the appName to set
	 */
	public final void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * Returns the same value as getAppName.
	 */
	public final String getAppLabel() {
		return appName;
	}

	public final void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public final String getIconUrl() {
		return iconUrl;
	}

}
