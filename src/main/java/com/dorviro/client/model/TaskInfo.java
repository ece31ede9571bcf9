package com.dorviro.client.model;

/**
 * Plain holder for a download's title, URL, file name, MIME type, save path and checksum. Setters
 * do no checks, and every field stays null until set.
 */
public final class TaskInfo {

	private String title;
	private String url;
	private String fileName;
	private String mimeType;
	private String savePath;
	private String checksum;

	/**
	 * @return the fileName
	 */
	public final String getFileName() {
		return fileName;
	}
	/**
	 * @param fileName the fileName to set
	 */
	public final void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @return the mimeType
	 */
	public final String getMimeType() {
		return mimeType;
	}
	/**
	 * @param mimeType the mimeType to set
	 */
	public final void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	/**
	 * @return the savePath
	 */
	public final String getSavePath() {
		return savePath;
	}
	/**
	 * @param savePath the savePath to set
	 */
	public final void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	/**
	 * @return the checksum
	 */
	public final String getChecksum() {
		return checksum;
	}
	/**
	 * @param checksum the checksum to set
	 */
	public final void setChecksum(String checksum) {
		this.checksum = checksum;
	}
	/**
	 * @return the title
	 */
	public final String getTitle() {
		return title;
	}
	/**
	 * @param title the title to set
	 */
	public final void setTitle(String title) {
		this.title = title;
	}
	/**
	 * @return the url
	 */
	public final String getUrl() {
		return url;
	}
	/**
	 * @param url the url to set
	 */
	public final void setUrl(String url) {
		this.url = url;
	}
}
