/*
 * Contract for views that accept a view to show while they are empty.
 */
package unnamed;

import android.view.View;

public interface EmptyViewHandler {

	void setEmptyView(View mEmptyView);

	void setEmptyViewInternal(View mEmptyView);
}
