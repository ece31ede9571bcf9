/*
 * Client-side proxy used when the binder lives in another process. Each method puts the interface
 * token and arguments into a fresh parcel and sends the matching transaction code as a blocking
 * call. It then rethrows any exception the stub wrote and reads the long result where there is
 * one. Argument order and codes must match the stub's onTransact exactly, and both parcels are
 * recycled in finally.
 */
package com.dorviro.client.download;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class ServiceDownloadProxy implements IServiceDownload {
	
    /**
     * Must equal the stub's descriptor, because enforceInterface on the receiving side rejects any
     * other token.
     */
    private static final String DESCRIPTOR = "com.dorviro.client.download.IServiceDownload";
    private IBinder remote;

    ServiceDownloadProxy(IBinder binder) {
        this.remote = binder;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final long enqueue(String uri, String title, String filename) throws RemoteException {
        Parcel parcel1 = Parcel.obtain();
        Parcel parcel2 = Parcel.obtain();
        try {
            // The token goes first because the stub's enforceInterface reads it before any
            // argument.
            parcel1.writeInterfaceToken(DESCRIPTOR);
            parcel1.writeString(uri);
            parcel1.writeString(title);
            parcel1.writeString(filename);
            // Flag 0 makes this a two-way call that waits for the reply. A one-way flag would
            // return with an empty reply parcel.
            this.remote.transact(ServiceDownloadStub.TRANSACTION_enqueue, parcel1, parcel2, 0);
            // The reply begins with the status from writeNoException, so readException must come
            // before readLong.
            parcel2.readException();
            return parcel2.readLong();
        } finally {
            // Recycling returns the parcels to the pool. The result was already read, so the
            // returned value is unaffected.
            parcel2.recycle();
            parcel1.recycle();
        }
    }
    
    @Override
    public final void pause(String tag) throws RemoteException {
        Parcel parcel1 = Parcel.obtain();
        Parcel parcel2 = Parcel.obtain();
        try {
            parcel1.writeInterfaceToken(DESCRIPTOR);
            parcel1.writeString(tag);
            this.remote.transact(ServiceDownloadStub.TRANSACTION_pause, parcel1, parcel2, 0);
            // pause has no result but still reads the status header, so remote exceptions reach
            // the caller.
            parcel2.readException();
        } finally {
            parcel2.recycle();
            parcel1.recycle();
        }
    }
    
    @Override
    public final void resume(String tag) throws RemoteException {
        Parcel parcel1 = Parcel.obtain();
        Parcel parcel2 = Parcel.obtain();
        try {
            parcel1.writeInterfaceToken(DESCRIPTOR);
            parcel1.writeString(tag);
            this.remote.transact(ServiceDownloadStub.TRANSACTION_resume, parcel1, parcel2, 0);
            // Same pattern as pause, sending the resume code instead.
            parcel2.readException();
        } finally {
            parcel2.recycle();
            parcel1.recycle();
        }
    }

    @Override
    public final long getStatus(String tag) throws RemoteException {
        Parcel parcel1 = Parcel.obtain();
        Parcel parcel2 = Parcel.obtain();
        try {
            parcel1.writeInterfaceToken(DESCRIPTOR);
            parcel1.writeString(tag);
            this.remote.transact(ServiceDownloadStub.TRANSACTION_getStatus, parcel1, parcel2, 0);
            parcel2.readException();
            return parcel2.readLong();
        } finally {
            parcel2.recycle();
            parcel1.recycle();
        }
    }

    @Override
    public final long remove(String tag) throws RemoteException {
        Parcel parcel1 = Parcel.obtain();
        Parcel parcel2 = Parcel.obtain();
        try {
            parcel1.writeInterfaceToken(DESCRIPTOR);
            parcel1.writeString(tag);
            this.remote.transact(ServiceDownloadStub.TRANSACTION_remove, parcel1, parcel2, 0);
            parcel2.readException();
            return parcel2.readLong();
        } finally {
            parcel2.recycle();
            parcel1.recycle();
        }
    }
}
