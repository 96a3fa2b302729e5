/*
 * Shrinks a photo in two passes on a background thread. compress first reads only the image
 * bounds, then picks a power-of-two sample size that brings the longest edge under a limit set by
 * the level, decodes at that size and writes a JPEG into the cache folder. start runs compress on
 * a new thread and posts the result to the main looper, so the listener runs on the UI thread.
 * load must be called before start.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks a photo into the cache folder off the main thread and hands back the smaller file.
 * quality is a level from 1 (light) to 3 (strong): it sets the longest edge and the JPEG quality.
 */
public class ImageCompressor {

    public interface CompressListener {
        void onCompressed(File file);
    }

    private final Context context;
    private File source;
    private int level = 1;
    private CompressListener listener;

    private ImageCompressor(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ImageCompressor with(Context context) {
        return new ImageCompressor(context);
    }

    public ImageCompressor load(File file) {
        this.source = file;
        return this;
    }

    public ImageCompressor quality(int level) {
        this.level = Math.max(1, Math.min(3, level));
        return this;
    }

    public ImageCompressor listener(CompressListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File result = compress();
                if (result != null && listener != null) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCompressed(result);
                        }
                    });
                }
            }
        }).start();
    }

    private File compress() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        // Levels 1, 2 and 3 give a longest edge of 2560, 1280 and 640 pixels.
        int maxEdge = 2560 / (1 << (level - 1));
        int sample = 1;
        // Doubles the sample until the scaled edge fits: a 4000-pixel edge at level 2 (limit 1280)
        // goes 4000, 2000, 1000, stopping at sample 4.
        while (Math.max(options.outWidth, options.outHeight) / sample > maxEdge) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) {
            // An undecodable file, or a failed write below, hands back the original file rather
            // than nothing.
            return source;
        }
        File out = new File(context.getCacheDir(), "compressed_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // JPEG quality falls with the level: 85, 70 and 55.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100 - level * 15, stream);
            return out;
        } catch (IOException e) {
            return source;
        } finally {
            bitmap.recycle();
        }
    }
}
