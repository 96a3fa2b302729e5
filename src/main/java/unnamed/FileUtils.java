package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.talrivex.magnifier.App;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 拍照/相册取图与图片文件的工具.
 */
public class FileUtils {

    public interface FileCallback {
        void onFileResult(String filePath);
    }

    public interface PhotoCallback {
        void onPhotoPath(String photoPath);
    }

    public static File createImageFile() throws IOException {
        return createImageFile("IMG");
    }

    public static File createImageFile(String prefix) throws IOException {
        File dir = App.getContext().getExternalFilesDir("Pictures");
        if (dir == null) {
            dir = new File(App.getContext().getFilesDir(), "Pictures");
        }
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return File.createTempFile(prefix + "_" + System.currentTimeMillis(), ".jpg", dir);
    }

    public static File createTempImageFile() throws IOException {
        return File.createTempFile("tmp_" + System.currentTimeMillis(), ".jpg", App.getContext().getCacheDir());
    }

    /**
     * 拍照: 照片写入新建的文件, 其路径先交给 callback (相机不一定回传数据).
     */
    public static void takePhoto(Activity activity, int requestCode, PhotoCallback callback) {
        try {
            File file = createImageFile();
            if (callback != null) {
                callback.onPhotoPath(file.getAbsolutePath());
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            activity.startActivityForResult(intent, requestCode);
        } catch (IOException e) {
            LogUtil.error("FileUtils", "takePhoto: " + e);
        }
    }

    public static void pickFromAlbum(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * file: 直接取路径; content: 查媒体库的文件路径; 其他返回 null.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * 文件存在 (且非空) 时给出绝对路径, 否则 null.
     */
    public static String resolvePath(Context context, String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        return file.isFile() && file.length() > 0 ? file.getAbsolutePath() : null;
    }

    public static Bitmap getBitmap(Intent data) {
        return data == null ? null : (Bitmap) data.getParcelableExtra("data");
    }

    public static Bitmap decodeBitmap(String path, int width, int height) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeBitmap(Context context, Uri uri, int width, int height) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = sampleSize(options, width, height);
            options.inJustDecodeBounds = false;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException | RuntimeException e) {
            LogUtil.error("FileUtils", "decodeBitmap: " + e);
            return null;
        }
    }

    private static int sampleSize(BitmapFactory.Options options, int width, int height) {
        int size = 1;
        while (width > 0 && height > 0
                && options.outWidth / (size * 2) >= width && options.outHeight / (size * 2) >= height) {
            size *= 2;
        }
        return size;
    }
}
