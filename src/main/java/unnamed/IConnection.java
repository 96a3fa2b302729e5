/*
 * Defines a Binder interface for querying a connection across processes: its description, session,
 * protocol type and statistics, plus close. ConnectionStub is the receiving side: it checks the
 * interface token on each call, runs the matching method, and writes "no exception" and then the
 * result into the reply parcel. ConnectionProxy is the calling side: it writes the same token,
 * sends one transaction per method and reads the reply in the same order. asInterface chooses
 * between them, so callers get the object itself when it lives in their process.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface IConnection extends IInterface {
    String getDescription() throws RemoteException;

    ISession getSession() throws RemoteException;

    int getProtocolType() throws RemoteException;

    Map getStatistics() throws RemoteException;

    void close() throws RemoteException;

    abstract class ConnectionStub extends Binder implements IConnection {
        /**
         * The proxy writes this as the interface token, and enforceInterface checks it in
         * onTransact; both sides must use the same string, or every call fails with a
         * SecurityException.
         */
        private static final String DESCRIPTOR = "anetwork.channel.aidl.Connection";
        /**
         * These codes are the wire contract between stub and proxy; renumbering one side alone
         * would route calls to the wrong method.
         */
        static final int CODE_GET_SESSION = IBinder.FIRST_CALL_TRANSACTION;
        static final int CODE_GET_PROTOCOL_TYPE = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int CODE_GET_DESCRIPTION = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int CODE_GET_STATISTICS = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int CODE_CLOSE = IBinder.FIRST_CALL_TRANSACTION + 4;

        public ConnectionStub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface on its binder
            // returns it, which is what lets asInterface skip the proxy in-process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IConnection asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface localIface = obj.queryLocalInterface(DESCRIPTOR);
            // A binder from another process has no local interface and is wrapped in a proxy; a
            // null binder maps to null.
            return (localIface != null && (localIface instanceof IConnection)) ?
                    (IConnection) localIface :
                    new ConnectionProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case CODE_GET_SESSION:
                    data.enforceInterface(DESCRIPTOR);
                    ISession result = getSession();
                    reply.writeNoException();
                    // A null session is sent as a null binder, which the proxy's
                    // ISession.Stub.asInterface turns back into null.
                    reply.writeStrongBinder((result != null) ? result.asBinder() : null);
                    return true;
                case CODE_GET_PROTOCOL_TYPE:
                    data.enforceInterface(DESCRIPTOR);
                    int protocolType = getProtocolType();
                    reply.writeNoException();
                    reply.writeInt(protocolType);
                    return true;
                case CODE_GET_DESCRIPTION:
                    data.enforceInterface(DESCRIPTOR);
                    String description = getDescription();
                    reply.writeNoException();
                    reply.writeString(description);
                    return true;
                case CODE_GET_STATISTICS:
                    data.enforceInterface(DESCRIPTOR);
                    Map statistics = getStatistics();
                    reply.writeNoException();
                    reply.writeMap(statistics);
                    return true;
                case CODE_CLOSE:
                    data.enforceInterface(DESCRIPTOR);
                    close();
                    reply.writeNoException();
                    return true;
                // Answers the framework's descriptor query without a token check, because that
                // transaction carries no token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes go to Binder's own handling, which returns false for codes it
                    // does not recognise.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static class ConnectionProxy implements IConnection {
            private IBinder remote;

            ConnectionProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public ISession getSession() throws RemoteException {
                // Every proxy method follows one pattern: obtain two parcels, write the token,
                // transact synchronously with flags 0, let readException rethrow any remote
                // exception, then read the result. The finally block recycles both parcels even
                // when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ISession _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(CODE_GET_SESSION, _data, _reply, 0);
                    _reply.readException();
                    _result = ISession.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getProtocolType() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(CODE_GET_PROTOCOL_TYPE, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getDescription() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(CODE_GET_DESCRIPTION, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public Map getStatistics() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Map _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(CODE_GET_STATISTICS, _data, _reply, 0);
                    _reply.readException();
                    // The map is read with this class's loader, so any custom value classes in it
                    // must be loadable from that loader.
                    _result = _reply.readHashMap(getClass().getClassLoader());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void close() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(CODE_CLOSE, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
