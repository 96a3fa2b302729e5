/*
 * Feeds a grid of albums in which each cell shows a cover image, loaded through ImageLoader, and a
 * label with the album name and its item count. Cells reuse inflated views through a holder stored
 * in the view tag. updateAlbums appends to or replaces the backing list and then refreshes the
 * grid.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrivex.magnifier.utils.imagepicker.util.ImageLoader;
import com.yy.qihuo.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumGridAdapter extends BaseAdapter {

    private List<AlbumItem> albums;
    private LayoutInflater inflater;
    private Context context;

    public AlbumGridAdapter(List<AlbumItem> albums, Context context) {
        // A null list becomes an empty ArrayList, so getCount() returns 0. A non-null list is kept
        // by reference, so updateAlbums changes the caller's list.
        this.albums = albums == null ? new ArrayList<AlbumItem>() : albums;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public AlbumGridAdapter(Context context) {
        this(null, context);
    }

    @Override
    public int getCount() {
        return albums.size();
    }

    @Override
    public Object getItem(int position) {
        return getAlbum(position);
    }

    public AlbumItem getAlbum(int position) {
        return albums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlbumViewHolder holder;
        if (convertView == null) {
            // inflate the item view
            convertView = inflater.inflate(R.layout.item_albums_grid, parent, false);
            holder = new AlbumViewHolder();
            // cache the ViewHolder in the root view
            holder.cover = (ImageView) convertView.findViewById(R.id.iv_album);
            holder.name = (TextView) convertView.findViewById(R.id.tv_album_name);
            convertView.setTag(holder);
        } else {
            // retrieve the ViewHolder from the root view
            holder = (AlbumViewHolder) convertView.getTag();
        }

        // Label example: name "Camera" with count 12 shows "Camera(12)".
        AlbumItem item = getAlbum(position);

        // set album name and album item count
        holder.name.setText(item.getName() + "(" + item.getCount() + ")");

        ImageLoader.getInstance().displayImage(item.getCoverUrl(), holder.cover);

        return convertView;
    }

    /**
     * With removeAll true and a null or empty list, the grid ends up empty. With removeAll false,
     * new items are appended after the current ones. In every case the adapter is notified.
     */
    public void updateAlbums(List<AlbumItem> newAlbums, boolean removeAll) {
        if (removeAll) {
            albums.clear();
        }
        if (newAlbums == null || newAlbums.size() == 0) {
            notifyDataSetChanged();
        } else {
            albums.addAll(newAlbums);
            notifyDataSetChanged();
        }
    }

    class AlbumViewHolder {
        ImageView cover;
        TextView name;
    }

}
