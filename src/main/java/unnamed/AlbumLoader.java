/*
 * Runs MediaRepository queries off the main thread and delivers the results on it. Each load
 * method starts a new Thread and reads from the repository there. It then posts the callback
 * through a Handler bound to the main looper, so callbacks may touch views directly. Calls are
 * neither cancelled nor ordered against each other: two loads started back to back can report in
 * either order.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * 媒体数据加载
 */
public class AlbumLoader {

    private MediaRepository repository;
    private Handler mainHandler;

    public AlbumLoader(Context context) {
        repository = new MediaRepository(context);
        // The handler is bound to the main looper, so posted callbacks run on the UI thread
        // whichever thread constructs this loader.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * load media file paths
     */
    public void loadImagePaths(final PathsCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> paths = repository.getImagePaths();
                // The list is final so the posted Runnable can capture it; the callback receives
                // the very instance the repository returned.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPathsLoaded(paths);
                    }
                });
            }
        }).start();
    }

    /**
     * 加载所有相册
     *
     * @param callback 加载结果回调
     */
    public void loadAlbums(final AlbumsCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<AlbumItem> albums = repository.getAlbums();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAlbumsLoaded(albums);
                    }
                });
            }
        }).start();
    }

    /**
     * obtain a list of media files in a given folder
     */
    public void loadImagesIn(final String folder, final PathsCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> paths = repository.getImagesInFolder(folder);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPathsLoaded(paths);
                    }
                });
            }
        }).start();
    }

    public interface PathsCallback {
        void onPathsLoaded(List<String> paths);
    }

    public interface AlbumsCallback {
        void onAlbumsLoaded(List<AlbumItem> albums);
    }

}
