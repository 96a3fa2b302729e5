package unnamed;

import android.content.Context;

/**
 * Loads one value for a context; ValueCallable runs a loader on an executor.
 */
interface DataLoader {

    Integer loadValue(Context context) throws Exception;

    static Integer loadValue(DataLoader owner, Context context) throws Exception {
        return owner.loadValue(context);
    }
}
