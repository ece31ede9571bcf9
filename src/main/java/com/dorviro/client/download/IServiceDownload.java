/*
 * Binder contract for the download service. A tag is a download id in decimal form, as returned by
 * enqueue, and the stub and proxy implement the methods in this order.
 */
package com.dorviro.client.download;

import android.os.IInterface;
import android.os.RemoteException;

public interface IServiceDownload extends IInterface {

	long enqueue(String uri, String title, String filename) throws RemoteException;
	
	void pause(String tag)  throws RemoteException;
	
	void resume(String tag)  throws RemoteException;
	
	long getStatus(String tag)  throws RemoteException;
	
	long remove(String tag)  throws RemoteException;
}
