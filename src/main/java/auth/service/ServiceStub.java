/*
 * Server-side base for binder calls. It registers itself as the local interface for its
 * descriptor, so a lookup in the same process gets this object. Incoming transactions are checked
 * and then passed to dispatchTransaction, which subclasses override.
 */
package auth.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class ServiceStub extends Binder implements IInterface {
    protected ServiceStub(String descriptor) {
        // Registers this object so that queryLocalInterface with the same descriptor returns it.
        attachInterface(this, descriptor);
    }

    @Override
    public boolean onTransact(int code, Parcel input, Parcel output, int flags) throws RemoteException {
        boolean handled = false;
        // Codes above the user range go to the system handler; the rest must carry our descriptor
        if (code > 16777215)
            handled = super.onTransact(code, input, output, flags);
        else
            input.enforceInterface(this.getInterfaceDescriptor());

        // A code the Binder superclass has already handled ends here.
        if (handled)
            return true;

        // A code in the user range reaches this point only if its descriptor check in
        // enforceInterface passed.
        return dispatchTransaction(code, input, output, flags);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    protected boolean dispatchTransaction(int code, Parcel in, Parcel out, int flags) {
        throw null;
    }
}
