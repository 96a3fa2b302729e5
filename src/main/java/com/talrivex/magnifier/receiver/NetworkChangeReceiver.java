/*
 * Watches connectivity broadcasts and, when the device is on Wi‑Fi or on mobile data without
 * Wi‑Fi, restarts QuotaManager for a logged-in user. onReceive classifies the Wi‑Fi and mobile
 * states. handleNetworkChange shuts QuotaManager down and starts it again after a short delay,
 * skipping the first event this receiver instance sees.
 */
package com.talrivex.magnifier.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.TimeUnit;

import unnamed.LogUtil;
import org.jetbrains.annotations.NotNull;
import unnamed.QuotaManager;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.Observer;
import unnamed.UserSession;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Counts handled network events on this instance, including those that arrive while logged
     * out.
     */
    private int changeCount;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo.State netWorkState = wifiInfo != null ? wifiInfo.getState() : null;
        NetworkInfo.State mobileNetWorkState = mobileInfo != null ? mobileInfo.getState() : null;

        // A connected Wi‑Fi state takes the last branch whatever mobile reports; if either
        // NetworkInfo is missing and Wi‑Fi is not connected, no branch runs.
        if (netWorkState != null && mobileNetWorkState != null &&
                NetworkInfo.State.CONNECTED != netWorkState &&
                NetworkInfo.State.CONNECTED == mobileNetWorkState) {
            // 3g
            handleNetworkChange();

        } else if (netWorkState != null && mobileNetWorkState != null &&
                NetworkInfo.State.CONNECTED != netWorkState &&
                NetworkInfo.State.CONNECTED != mobileNetWorkState) {
            // no netWorkState

        } else if (netWorkState != null &&
                NetworkInfo.State.CONNECTED == netWorkState) {
            // wifi
            handleNetworkChange();
        }
    }

    private void handleNetworkChange() {
        if (UserSession.getInstance().isLoggedIn()) {
            // The first handled event only raises the count: with changeCount 0 nothing restarts,
            // and from the second connected event onward each one triggers a restart.
            if (changeCount > 0) {
                LogUtil.info("tcp-ip network change");
                QuotaManager.getInstance().shutdown();
                // Observable.empty emits only completion, and delay moves that completion 100 ms
                // later on RxJava's computation scheduler, so start runs after shutdown and off
                // the receiver's thread.
                Observable.empty()
                        .delay(100, TimeUnit.MILLISECONDS)
                        .subscribe(new Observer<Object>() {
                            @Override
                            public void onSubscribe(@NotNull Disposable disposable) {}

                            @Override
                            public void onNext(@NotNull Object object) {}

                            @Override
                            public void onError(@NotNull Throwable throwable) {}

                            @Override
                            public void onComplete() {
                                QuotaManager.getInstance().start();
                            }
                        });

            }
        }
        changeCount++;
    }
}
