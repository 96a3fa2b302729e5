/*
 * Starts and stops MarketService through a lazily created shared instance, with an explicit intent
 * for that service class.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

public class ServiceController {
    
    // 单例对象
    private static ServiceController sharedInstance;
    
    public static ServiceController getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new ServiceController();
        }
        return sharedInstance;
    }
    
    public ServiceController() {
    }
    
    public void startService(Context ctx) {
    	// start service
    	Intent inService = new Intent(ctx, MarketService.class);
    	// Starting while the service runs creates no second copy; Android delivers the new start
    	// to the running one.
    	ctx.startService(inService);
    }
    
    public void stopService(Context ctx) {
    	// stop service
    	Intent inService = new Intent(ctx, MarketService.class);
    	ctx.stopService(inService);
    }
    
}
