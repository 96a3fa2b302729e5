/*
 * Feeds a grid of image paths for picking, optionally led by a camera tile at position 0 that
 * shifts every photo one place. Selection lives in the static selectedPaths list, which all
 * instances share, and is capped at maxCount with a toast. Image drawing, preview taps and
 * selection notices go to the ItemImageLoader passed to setImageLoader. Photo cells are only bound
 * once a loader has been set.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.yy.qihuo.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {

    /**
     * view type indicating that the item view is camera.
     * but only apply when showCamera is true
     */
    private static final int TYPE_CAMERA = 0;

    /**
     * view type indicating that the item view is photo.
     * but only apply when showCamera is true
     */
    private static final int TYPE_PHOTO = 1;

    protected List<String> paths;
    private int maxCount;
    private boolean showCamera;
    private ItemImageLoader<String> imageLoader;
    protected LayoutInflater inflater;
    protected Context context;

    /**
     * This list is static and is never cleared here, so selections survive updatePaths and outlive
     * the adapter. bindPhotoItem redraws each cell's state from this list.
     */
    public static List<String> selectedPaths = new LinkedList<>();

    public PhotoGridAdapter(Context context) {
        this(context, null);
    }

    public PhotoGridAdapter(Context context, List<String> paths) {
        // Defaults: no camera tile and at most 9 selections.
        this(context, paths, false, 9);
    }

    public PhotoGridAdapter(Context context, List<String> paths, boolean showCamera, int maxCount) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        this.paths = paths == null ? new ArrayList<String>() : paths;
        this.showCamera = showCamera;
        this.maxCount = maxCount;
    }

    @Override
    public int getCount() {
        // Example: 5 paths with the camera tile give 6 cells; without it, 5.
        return showCamera ? paths.size() + 1 : paths.size();
    }

    @Override
    public Object getItem(int position) {
        return getPath(position);
    }

    /**
     * Maps an adapter position to a path. With the camera on, position 0 returns null and position
     * 3 returns paths.get(2); without it, positions map directly.
     */
    public String getPath(int position) {
        if (showCamera && position == 0) {
            return null;
        }
        return showCamera ? paths.get(position - 1) : paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int itemType = getItemViewType(position);
        final String path = getPath(position);
        PhotoViewHolder photoHolder;

        // The camera cell is inflated once and gets no tag or binding, and a recycled camera view
        // is returned untouched. getViewTypeCount and getItemViewType make the list hand back only
        // views of the same type, which keeps the getTag cast on photo cells valid.
        if (convertView == null) {
            if (itemType == TYPE_CAMERA) {
                convertView = inflater.inflate(R.layout.grid_camera_item, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.grid_photo_item, parent, false);
                photoHolder = new PhotoViewHolder();
                photoHolder.image = (ImageView) convertView.findViewById(R.id.ic_image_pick);
                photoHolder.checkBox = (ImageView) convertView.findViewById(R.id.ic_check_box);
                // cache holder in the convert view
                convertView.setTag(photoHolder);
                bindPhotoItem(photoHolder, path);
            }
        } else if (itemType != TYPE_CAMERA) {
            photoHolder = (PhotoViewHolder) convertView.getTag();
            bindPhotoItem(photoHolder, path);
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return showCamera ? 2 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return showCamera && position == 0 ? TYPE_CAMERA : TYPE_PHOTO;
    }

    private void bindPhotoItem(final PhotoViewHolder holder, final String path) {
        if (imageLoader != null) {
            imageLoader.loadImage(context, holder.image, path);
            // With maxCount above 1, the checkbox is shown and a tap on the image asks the loader
            // to preload the tapped path's index within paths. That index is not the adapter
            // position, so the camera offset is not included, and a duplicate path yields its
            // first index. With maxCount 1 or less, the checkbox is hidden.
            if (maxCount > 1) {
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imageLoader.preload(context, paths.indexOf(path), null);
                    }
                });
                holder.checkBox.setVisibility(View.VISIBLE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean selected = selectedPaths.contains(path);
                    if (selected) {
                        selectedPaths.remove(path);
                        holder.checkBox.setSelected(false);
                        holder.image.setColorFilter(null);
                    } else {
                        // Example: maxCount 9 with 9 already selected shows the toast and returns
                        // before any change, so onSelectionChanged is not called.
                        if (selectedPaths.size() >= maxCount) {
                            Toast.makeText(context.getApplicationContext(), "不能超过" + maxCount + "张", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        selectedPaths.add(path);
                        holder.checkBox.setSelected(true);
                        holder.image.setColorFilter(Integer.MIN_VALUE);
                    }

                    // !selected is the new state: true after adding, false after removing.
                    imageLoader.onSelectionChanged(path, !selected);
                }
            });
            // A recycled cell may still show another path's state, so the checkbox and tint are
            // reset from selectedPaths on every bind.
            if (selectedPaths.contains(path)) {
                holder.checkBox.setSelected(true);
                holder.image.setColorFilter(Integer.MIN_VALUE);
            } else {
                holder.checkBox.setSelected(false);
                holder.image.setColorFilter(null);
            }
        }
    }

    /**
     * The list given to the constructor is kept by reference, so clearing or appending here
     * changes the caller's list. selectedPaths is left untouched.
     */
    public void updatePaths(List<String> newPaths, boolean removeAll) {
        if (removeAll) {
            paths.clear();
        }
        if (newPaths != null && newPaths.size() != 0) {
            paths.addAll(newPaths);
        }
        notifyDataSetChanged();
    }

    public void setImageLoader(ItemImageLoader<String> loader) {
        imageLoader = loader;
    }

    class PhotoViewHolder {
        ImageView image;
        ImageView checkBox;
    }

}
