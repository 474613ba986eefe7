/*
 * Base class for server-side Binder objects. The constructor registers this object as the local
 * interface for its token. For user-range codes, onTransact first checks the interface token
 * written by the caller, then passes the call to handleTransaction, which subclasses override.
 */
package app.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteStub extends Binder implements IInterface {
    protected RemoteStub(String token) {
        attachInterface(this, token);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean transactionHandled = false;
        // Codes above the user call range are left to Binder's own handling
        if (code > 0xFFFFFF) transactionHandled = super.onTransact(code, data, reply, flags);
        else data.enforceInterface(getInterfaceDescriptor());
        if (transactionHandled) return true;
        // Codes above the user range that Binder does not handle also reach handleTransaction.
        return handleTransaction(code, data, reply, flags);
    }
    /**
     * The base version throws, so every code that reaches it needs a subclass override.
     */
    protected boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) { throw null; }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
