/*
 * Binder implementation that forwards each call to the static controller created in
 * AppDownloadService.onCreate. pause and resume ignore the tag and act on every task, and
 * getStatus widens the int status to long.
 */
package com.dorviro.client.download;

final class DownloadServiceImpl extends ServiceDownloadStub {

	DownloadServiceImpl(AppDownloadService appDownloadService) {}

	@Override
	final public long enqueue(String url, String title, String filename) {
		return AppDownloadService.controller.enqueue(url, title, filename);
	}
	
	@Override
	final public void pause(String tag) {
		AppDownloadService.controller.pauseAll();
	}
	
	@Override
	final public void resume(String tag) {
		AppDownloadService.controller.resumeAll();
	}
	
	@Override
	final public long getStatus(String tag) {
		return AppDownloadService.controller.queryStatus(tag);
	}
	
	@Override
	final public long remove(String tag) {
		return AppDownloadService.controller.deleteTask(tag);
	}
}
