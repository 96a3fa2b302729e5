package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picture files: where photos are written, taking and picking them, and decoding them at a size.
 */
public class FileUtils {

    /** Told the file a photo is about to be taken into. */
    public interface PhotoCallback {
        void onPhotoPath(String photoPath);
    }

    public interface FileCallback {
        void onFileResult(String filePath);
    }

    public static File createImageFile() throws IOException {
        return createImageFile("IMG");
    }

    public static File createImageFile(String prefix) throws IOException {
        File dir = new File(AppConfig.IMAGE_DIR);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, prefix + "_" + System.currentTimeMillis() + ".jpg");
        file.createNewFile();
        return file;
    }

    public static File createTempImageFile() throws IOException {
        File dir = new File(AppConfig.IMAGE_DIR);
        dir.mkdirs();
        return File.createTempFile("TMP_", ".jpg", dir);
    }

    /** Starts the camera writing into a new file; the callback learns the file's path first. */
    public static void takePhoto(Activity activity, int requestCode, PhotoCallback callback) {
        try {
            File file = createImageFile();
            if (callback != null) {
                callback.onPhotoPath(file.getAbsolutePath());
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, shareableUri(activity, file));
            activity.startActivityForResult(intent, requestCode);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A Uri for another app (camera, installer) to open the file through: from Android 7 a file Uri
     * may not leave the app, so it is the FileProvider's; before that the file Uri.
     */
    public static Uri shareableUri(Context context, File file) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file)
                : Uri.fromFile(file);
    }

    public static void pickFromAlbum(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /** The file path behind a file: or content: Uri, or null when there is none. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /** The photo's path when the file holds a picture, else null. */
    public static String resolvePath(Context context, String path) {
        return path != null && new File(path).length() > 0 ? path : null;
    }

    /** The small picture a camera returns in the "data" extra. */
    public static Bitmap getBitmap(Intent data) {
        return data.getExtras() != null ? (Bitmap) data.getExtras().get("data") : null;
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
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static int sampleSize(BitmapFactory.Options options, int width, int height) {
        int sample = 1;
        while (width > 0 && height > 0
                && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        return sample;
    }
}
