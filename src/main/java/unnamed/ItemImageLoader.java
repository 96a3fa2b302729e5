package unnamed;

import android.content.Context;
import android.widget.ImageView;

import java.util.List;

/**
 * Provides image loading for {@link PhotoGridAdapter}
 */
public abstract class ItemImageLoader<T> {

    /**
     * Called when user taps the photo itself.
     *
     * @param position index of the photo in the adapter's list
     * @param albums   the list of photo paths to preview
     */
    public void preload(Context context, int position, List<T> albums) {
    }

    /**
     * Display the image on the given image view.
     *
     * @param imageView image view to display picture onto
     * @param image     the image to display
     */
    public abstract void loadImage(Context context, ImageView imageView, T image);

    /**
     * Notify whether a path is selected / unselected.
     *
     * @param path that has just been selected / unselected
     */
    public void onSelectionChanged(String path, boolean isSelected) {
    }

}
