/*
 * Singleton that turns system connectivity-change broadcasts into calls on registered
 * NetworkStateListeners, passing a type code. register attaches the receiver to the application
 * context, so the registration is not tied to any one Activity. On each broadcast, the current
 * network type is computed again and passed to every listener in the order they were added.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

/**使用单例注册接口，监听网络变化
 *
 * getNetworkType 始终获取当前网络类型
 *
 * */
public class NetworkStateManager {

    private IntentFilter filter = null;

    private List<NetworkStateListener> listeners = null;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent){
            notifyListeners(getNetworkType(context));
        };
    };

    static NetworkStateManager instance;
    static NetworkStateListener listener;
    private NetworkStateManager() {
        listeners = new ArrayList<NetworkStateListener>();
        filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static NetworkStateManager getInstance() {
        if (instance == null) {
            instance = new NetworkStateManager();
        }
        return instance;
    }

    /**
     * Duplicates are not filtered, so a listener added twice is notified twice per change.
     */
    public void addListener(NetworkStateListener listener) {
        listeners.add(listener);
    }

    /**
     * Removes only the first occurrence of a listener that was added more than once.
     */
    public void removeListener(NetworkStateListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listeners.indexOf(listener));
        }
    }

    public void clearListeners() {
        listeners.clear();
    }

    private void notifyListeners(int state) {
        for (NetworkStateListener listener : listeners) {
            listener.change(state);
        }
    }

    /**
     * No active network gives NETWORK_NONE. Wi-Fi gives NETWORK_WIFI, mobile gives NETWORK_MOBILE,
     * and any other type, such as Ethernet, gives NETWORK_UNKNOWN.
     */
    private int getNetworkType(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) 
        		mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null ? (info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkStateListener.NETWORK_WIFI : 
        	(info.getType() == ConnectivityManager.TYPE_MOBILE ? NetworkStateListener.NETWORK_MOBILE : 
        		NetworkStateListener.NETWORK_UNKNOWN)) : NetworkStateListener.NETWORK_NONE;
    }
    
    /**
     * 返回网络是否可用
     *
     * @return true=网络可用 false=网络不可用
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return (info != null && info.isAvailable());
    }

    public void register(Context context) {
        // Needs a matching unregister; until then the receiver stays attached to the application
        // context.
        context.getApplicationContext().registerReceiver(receiver, filter);
    }

    public void unregister(Context context) {
        try {
            // Catching this lets unregister be called twice, or before register, without throwing.
            context.getApplicationContext().unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // receiver was not registered
        }
    }
}
