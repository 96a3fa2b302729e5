package unnamed;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the older quote socket (SocketManager) up while started: each start asks the backend for
 * the socket's address and connects; stopping the service closes the socket.
 */
public class MarketService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SocketManager.requestServerAddress();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        SocketManager.getInstance().stop();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
