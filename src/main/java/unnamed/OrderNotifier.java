package unnamed;

import org.greenrobot.eventbus.EventBus;

/**
 * Tells the subscribed screens that an order was placed, as the app's other string events do.
 */
public class OrderNotifier {

    public static final String ORDER_PLACED = "order_placed";

    public static void notifyOrderPlaced() {
        EventBus.getDefault().post(ORDER_PLACED);
    }
}
