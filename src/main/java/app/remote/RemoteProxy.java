/*
 * Base class for client-side Binder proxies. Subclasses build a request with
 * newInterfaceTokenParcel, which writes the descriptor first so the receiving side can check it.
 * They then send it with transactAndReadException for a call that waits for a reply, or with
 * transactOneway for a call that does not. Both send methods recycle the request, so callers must
 * not touch it afterwards.
 */
package app.remote;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteProxy implements IInterface {
    final private IBinder remote;
    final private String descriptor;

    protected RemoteProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    protected final void transactAndReadException(int method, Parcel request) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(method, request, reply, 0);
            // Rethrows any exception the remote side wrote into the reply.
            reply.readException();
        } finally {
            // The finally block returns both parcels to the pool even when transact throws.
            request.recycle();
            reply.recycle();
        }
    }

    protected final void transactOneway(int method, Parcel request) {
        try {
            try {
                // A null reply with FLAG_ONEWAY sends the call without waiting for the remote side
                // to finish.
                remote.transact(method, request, null, IBinder.FLAG_ONEWAY);
            } finally {
                request.recycle();
            }
        } catch (RemoteException e) {
            // sneakyThrow rethrows the RemoteException unchecked, so this method need not declare
            // it. It never returns; the throw keyword only satisfies the compiler.
            throw sneakyThrow(e);
        }
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    protected final Parcel newInterfaceTokenParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Type erasure turns this cast into a no-op at runtime, so the original exception
        // propagates unchanged.
        throw (T) thrown;
    }
}
