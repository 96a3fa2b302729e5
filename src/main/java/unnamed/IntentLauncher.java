/*
 * Starts app components from a stored context. dispatch copies non-empty extras onto the intent
 * and, by the target's class, starts an activity, starts a service or sends a broadcast.
 * startTarget builds an explicit intent from a Target holder, and openUrl is a static helper that
 * views a URI.
 */
package unnamed;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * 意图启动器
 *
 */
public class IntentLauncher {

    private Context context;

    public IntentLauncher(Context context) {
        this.context = context;
    }

    /**
     * Opens the address in an app that can show it, such as the browser; nothing happens when
     * there is none.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    public void startTarget(Target target) {
        dispatch(new Intent(context, target.target), target.target, target.extras);
    }

    public void dispatch(Intent intent, Class<?> target, Bundle extra) {
        // Both null checks throw before any extras are copied onto the intent.
        if (intent == null || target == null) {
            throw new IllegalArgumentException("intent and clazz must not null");
        }

        // An empty Bundle is skipped, so the intent gains no extras from it.
        if (extra != null && !extra.isEmpty()) {
            intent.putExtras(extra);
        }

        // The first matching supertype picks the call; a class that is none of the three kinds is
        // silently ignored.
        if (Activity.class.isAssignableFrom(target)) {
            context.startActivity(intent);

        } else if (Service.class.isAssignableFrom(target)) {
            context.startService(intent);
        } else if (BroadcastReceiver.class.isAssignableFrom(target)) {
            context.sendBroadcast(intent);
        }
    }

    /**
     * 目标数据
     *
     */
    public static class Target {

        Class<?> target;
        Bundle extras;

        public Target(Class<?> target, Bundle extra) {
            this.target = target;
            this.extras = extra;
        }
    }

}
