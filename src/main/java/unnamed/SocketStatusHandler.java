/*
 * Android Handler that carries socket events to the thread of its Looper and passes them to one
 * Listener. Messages whose what is MSG_DISCONNECTED or MSG_RECEIVED carry a String in obj, and any
 * other code is ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

public class SocketStatusHandler extends Handler {

    public static volatile SocketStatusHandler instance;
    public static final int MSG_DISCONNECTED = 0;
    public static final int MSG_RECEIVED = 1;

    private Listener listener;

    /**
     * The no-argument Handler constructor binds to the creating thread's Looper, so create() and
     * getInstance() must run on a thread that has one.
     */
    private SocketStatusHandler() {

    }

    /**
     * Returns a new handler on each call, separate from the shared instance that getInstance
     * returns.
     */
    public static SocketStatusHandler create() {
        return new SocketStatusHandler();
    }

    public static SocketStatusHandler getInstance() {
        if (instance == null) {
            synchronized (SocketStatusHandler.class) {
                if (instance == null) {
                    instance = new SocketStatusHandler();
                }
            }
        }
        return instance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public Listener getListener() {
        return listener;
    }

    /**
     * Both notify methods do nothing while no listener is set, e.g. after SocketManager.stop
     * clears it.
     */
    public void notifyMessage(String message) {
        if (listener != null) {
            listener.onMessage(message);
        }
    }

    public void notifyDisconnected(String reason) {
        if (listener != null) {
            listener.onDisconnected(reason);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_DISCONNECTED:
                notifyDisconnected((String) msg.obj);
                break;
            case MSG_RECEIVED:
                notifyMessage((String) msg.obj);
                break;
            default:
                break;
        }
    }

    public interface Listener {

        void onMessage(String msg);

        void onDisconnected(String reason);

        void onConnected();
    }
}
