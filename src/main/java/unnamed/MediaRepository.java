/*
 * Reads image file paths from the external media store, newest added first, and groups them by
 * folder. query is the only route to the content resolver: it asks just for the file path column
 * and drops rows whose path is null or no longer exists on disk. getAlbums walks the full list
 * once. Each album's cover is therefore the first, newest path met in its folder, and albums come
 * out in the order their newest picture was added.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's pictures from the media store, newest first.
 */
public class MediaRepository {

    private final Context context;

    public MediaRepository(Context context) {
        this.context = context;
    }

    public List<String> getImagePaths() {
        return query(null, null);
    }

    public List<String> getImagesInFolder(String folder) {
        // The LIKE pattern matches every path under the folder, subfolders included, since % also
        // spans separators.
        return query(MediaStore.Images.Media.DATA + " LIKE ?", new String[]{folder + File.separator + "%"});
    }

    /**
     * One album per folder holding pictures; its cover is the newest picture in it.
     */
    public List<AlbumItem> getAlbums() {
        Map<String, AlbumItem> albums = new LinkedHashMap<>();
        for (String path : getImagePaths()) {
            File folder = new File(path).getParentFile();
            String key = folder == null ? "" : folder.getAbsolutePath();
            AlbumItem album = albums.get(key);
            if (album == null) {
                album = new AlbumItem(folder == null ? "" : folder.getName(), 0, path);
                albums.put(key, album);
            }
            // The count starts at 0 and is raised here for every path, the first one included.
            album.incrementCount();
        }
        return new ArrayList<>(albums.values());
    }

    private List<String> query(String selection, String[] selectionArgs) {
        List<String> paths = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, selection, selectionArgs,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return paths;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).exists()) {
                    paths.add(path);
                }
            }
        } finally {
            cursor.close();
        }
        return paths;
    }
}
