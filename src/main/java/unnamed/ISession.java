/*
 * Binder plumbing for the session interface: a local Stub registers itself under its descriptor
 * string, and asInterface turns any IBinder back into an ISession. It returns the same object when
 * the binder lives in this process, and otherwise a Proxy that wraps the remote binder. The
 * interface declares no calls of its own, so the Proxy only carries the binder.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The session of an IConnection, passed across a Binder like IConnection itself.
 */
public interface ISession extends IInterface {

    abstract class Stub extends Binder implements ISession {

        private static final String DESCRIPTOR = "unnamed.ISession";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISession asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISession) {
                return (ISession) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ISession {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }
}
