/*
 * Client-side base for binder calls. A subclass gets a parcel from obtainParcel, which is already
 * stamped with the interface token. It writes its arguments and passes the parcel to
 * transactAndRead, which sends the call and rethrows any exception the remote side wrote.
 */
package auth.service;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class ServiceProxy implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected ServiceProxy(IBinder binder, String descriptor) {
        remote = binder;
        this.descriptor = descriptor;
    }

    /**
     * Flag 0 makes the call synchronous. The reply is only checked for an exception and then
     * discarded. data is recycled here, so callers must not touch it afterwards.
     */
    protected final void transactAndRead(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();

        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    protected final Parcel obtainParcel() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }
}
