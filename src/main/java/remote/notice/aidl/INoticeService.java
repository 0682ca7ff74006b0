/*
 * Carries three notice calls across a binder. Proxy writes the interface token and the arguments
 * into a parcel, transacts with the remote binder, and rethrows any exception the reply carries.
 * Stub.onTransact checks the token, reads the arguments in the same order, calls the
 * implementation and writes a no-exception reply. asInterface decides which of the two a caller
 * gets. Transaction codes and argument order must match on both sides.
 */
package remote.notice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of NoticeService, in the shape the AIDL compiler gives it.
 */
public interface INoticeService extends IInterface {

    abstract class Stub extends Binder implements INoticeService {
        /**
         * Every Proxy request writes this token, and enforceInterface checks it;
         * queryLocalInterface also looks it up, so both sides must agree on it.
         */
        private static final String DESCRIPTOR = "remote.notice.aidl.INoticeService";
        /**
         * Codes count up from FIRST_CALL_TRANSACTION; reordering them would send calls to the
         * wrong method.
         */
        static final int TRANSACTION_clearNotice = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_requestNotice = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_scheduleNotice = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registers this object under the descriptor, so asInterface in the same process
            // returns it without a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /** Same process: the Stub itself; otherwise a Proxy over the binder. */
        public static INoticeService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Non-null only when the binder lives in this process and was attached under this
            // descriptor.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof INoticeService) {
                return (INoticeService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers a descriptor query with the interface name.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_clearNotice:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the long and then the int, matching the order in which
                    // Proxy.clearNotice writes them.
                    clearNotice(data.readLong(), data.readInt());
                    // Marks success so the Proxy's readException returns normally; if the
                    // implementation throws, this line is skipped.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_requestNotice:
                    data.enforceInterface(DESCRIPTOR);
                    requestNotice();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_scheduleNotice:
                    data.enforceInterface(DESCRIPTOR);
                    scheduleNotice();
                    reply.writeNoException();
                    return true;
            }
            // Unknown codes fall back to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements INoticeService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, not the Proxy itself.
                return mRemote;
            }

            private void call(int code, Parcel data) throws RemoteException {
                // Both parcels are recycled in finally, so call takes ownership of data and
                // callers must not use it afterwards.
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 make the call wait for the reply.
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows any exception the Stub recorded in the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private static Parcel obtain() {
                Parcel data = Parcel.obtain();
                // Every request begins with the interface token, which the Stub's enforceInterface
                // checks first.
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void clearNotice(long id, int which) throws RemoteException {
                Parcel data = obtain();
                data.writeLong(id);
                data.writeInt(which);
                call(TRANSACTION_clearNotice, data);
            }

            @Override
            public void requestNotice() throws RemoteException {
                // This call takes no arguments, so the parcel carries only the token.
                call(TRANSACTION_requestNotice, obtain());
            }

            @Override
            public void scheduleNotice() throws RemoteException {
                call(TRANSACTION_scheduleNotice, obtain());
            }
        }
    }

    void clearNotice(long id, int which) throws RemoteException;

    void requestNotice() throws RemoteException;

    void scheduleNotice() throws RemoteException;
}
