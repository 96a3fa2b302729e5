package unnamed;

import android.content.Intent;
import android.view.View;

/**
 * The setup steps of a screen: read the intent, set the content view, load the data.
 */
public interface ViewInitializer {
    void parserIntent(Intent intent);

    void initViews(View contentView);

    void initViews(int layoutId);

    void initData();
}
