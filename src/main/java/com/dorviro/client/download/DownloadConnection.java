/*
 * Receives the bind result for the download service and stores the binder, converted to
 * IServiceDownload, in the connector's static field. Disconnection leaves that field as it was.
 */
package com.dorviro.client.download;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

final class DownloadConnection implements ServiceConnection {

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder binder) {
		Log.i("LMGC", "ServiceConnection -> onServiceConnected");
		DownloadServiceConnector.service = ServiceDownloadStub.asInterface(binder);
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
	}

}
