/*
 * Lets DataLoader.loadValue run as a Callable: call passes the stored owner and context to it and
 * returns its Integer result.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.Callable;

class ValueCallable implements Callable<Integer> {

		final DataLoader owner;
		final Context context;

		ValueCallable(DataLoader owner, Context context) {
			this.owner = owner;
			this.context = context;
		}

		public Integer call() throws Exception {
			return getResult();
		}

		public Integer getResult() throws Exception {
			return DataLoader.loadValue(this.owner, this.context);
		}
	}
