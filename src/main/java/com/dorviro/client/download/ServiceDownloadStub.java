/*
 * Server-side binder base class. The constructor attaches the object under the descriptor so
 * lookups in the same process find it. asInterface returns either that local object or a proxy.
 * onTransact checks the token, reads the arguments, calls the abstract method and writes the
 * status followed by any result.
 */
package com.dorviro.client.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ServiceDownloadStub extends Binder implements IServiceDownload {

    private static final String DESCRIPTOR = "com.dorviro.client.download.IServiceDownload";

    /**
     * Codes run consecutively from FIRST_CALL_TRANSACTION in interface order, and the proxy uses
     * these same constants.
     */
    static final int TRANSACTION_enqueue = FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_pause = FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_resume = FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_getStatus = FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_remove = FIRST_CALL_TRANSACTION + 4;
    
    public ServiceDownloadStub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    public static IServiceDownload asInterface(IBinder binder) {
        // A null binder gives null. If the local lookup finds an IServiceDownload, the call is in
        // the same process and gets the object directly. Otherwise the binder is wrapped in a
        // proxy that marshals every call.
        return binder == null ? null : (binder.queryLocalInterface(DESCRIPTOR) != null && binder.queryLocalInterface(DESCRIPTOR) instanceof IServiceDownload ? (IServiceDownload) binder.queryLocalInterface(DESCRIPTOR) : new ServiceDownloadProxy(binder));
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch(code) {
        // Answers the system's descriptor query.
        case INTERFACE_TRANSACTION: {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        case TRANSACTION_enqueue: {
            data.enforceInterface(DESCRIPTOR);
            // Arguments are read in the order the proxy writes them: uri, title, filename.
            long resultValue = this.enqueue(data.readString(), data.readString(), data.readString());
            // The status is written before the result, matching the proxy's readException followed
            // by readLong.
            reply.writeNoException();
            reply.writeLong(resultValue);
            return true;
        }
        case TRANSACTION_pause: {
            data.enforceInterface(DESCRIPTOR);
            this.pause(data.readString());
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_resume: {
            data.enforceInterface(DESCRIPTOR);
            this.resume(data.readString());
            reply.writeNoException();
            return true;
        }
        case TRANSACTION_getStatus: {
            data.enforceInterface(DESCRIPTOR);
            long resultValue = this.getStatus(data.readString());
            reply.writeNoException();
            reply.writeLong(resultValue);
            return true;
        }
        case TRANSACTION_remove: {
            data.enforceInterface(DESCRIPTOR);
            long resultValue = this.remove(data.readString());
            reply.writeNoException();
            reply.writeLong(resultValue);
            return true;
        }

        }
        // Unknown codes fall through to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
