/*
 * Lets a subclass receive Handler messages while the activity and the owner are held only weakly.
 * WeakMessageHandler forwards non-null messages to onMessage and drops them once the owner is
 * collected.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.talrivex.magnifier.base.BaseActivity;

import java.lang.ref.WeakReference;

public abstract class BaseActivityHandler {

    /**
     * Can return null once the activity is collected, so check get() before use.
     */
    protected WeakReference<BaseActivity> activityRef;

    public BaseActivityHandler(BaseActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    public static class WeakMessageHandler extends Handler
    {
        WeakReference<BaseActivityHandler> ownerRef;
        public WeakMessageHandler(BaseActivityHandler owner)
        {
            ownerRef = new WeakReference<BaseActivityHandler>(owner);
        }

        @Override
        public void handleMessage(Message msg)
        {
            BaseActivityHandler ownerObject = ownerRef.get();
            if(msg != null && ownerObject != null)
            {
                ownerObject.onMessage(msg);
            }
        }
    }


    public abstract void onMessage(Message msg);
}
