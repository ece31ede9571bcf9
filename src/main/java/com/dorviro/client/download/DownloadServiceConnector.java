/*
 * Static entry point for clients. bind both binds with auto-create and starts the service, so it
 * keeps running after unbinding, and then handles any pending work from AppConfig. The interface
 * arrives later through DownloadConnection, so getService returns null until the connection is
 * made.
 */
package com.dorviro.client.download;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.dorviro.client.util.AppConfig;

public final class DownloadServiceConnector {

	static IServiceDownload service = null;
	private static Context context;
	private static ServiceConnection connection = new DownloadConnection();
	
	public static IServiceDownload getService() {
		return service;
	}
	
	public static void bind(Context context) {
		DownloadServiceConnector.context = context;
		context.bindService(new Intent(DownloadServiceConnector.context, AppDownloadService.class), connection, Context.BIND_AUTO_CREATE);
		context.startService(new Intent(DownloadServiceConnector.context, AppDownloadService.class));

		if (AppConfig.hasPending(DownloadServiceConnector.context)) {
			AppConfig.handlePending(DownloadServiceConnector.context);
		}
	}
	
	public static void unbind(Context context) {
		context.unbindService(connection);
	}
}
