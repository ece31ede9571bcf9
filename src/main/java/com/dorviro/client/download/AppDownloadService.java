/*
 * Bound and started service that gives each client one binder whose calls all reach a single
 * shared download controller. onCreate sets up that controller.
 */
package com.dorviro.client.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class AppDownloadService extends Service {	
	
	private String logTag = "lmgc";
	private ServiceDownloadStub binder = new DownloadServiceImpl(this);
	/**
	 * Static so the binder implementation can reach it without a service reference. It is null
	 * until onCreate runs and then holds the controller singleton.
	 */
	public static DownloadController controller; 
	
	@Override
	public IBinder onBind(Intent intent) {

		return binder;
	}

	@Override
	public void onCreate() {
		Log.i(logTag, "AppDownloadService onCreate()");
		controller = DownloadController.getInstance(getApplicationContext());
	}
}
