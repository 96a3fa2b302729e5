/*
 * Looks up one system download by id and reports its status column, closing the cursor it opens.
 */
package unnamed;

import android.app.DownloadManager;
import android.database.Cursor;

/**
 * 查询系统下载任务的状态
 */
public class DownloadQuery {

    private final DownloadManager downloadManager;

    public DownloadQuery(DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    /**
     * The DownloadManager.STATUS_* of the download, or -1 when it is unknown.
     */
    public int getStatus(long downloadId) {
        // A filter by id matches at most one row, so only the first row is read.
        Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        try {
            // A null cursor or an empty result, such as an unknown id, gives -1.
            return cursor != null && cursor.moveToFirst()
                    ? cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) : -1;
        } finally {
            // The cursor is closed in finally, even when reading the column throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
