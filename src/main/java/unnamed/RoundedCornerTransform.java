/*
 * Glide transformation that paints the source through a clamped BitmapShader into a rounded
 * rectangle on a bitmap of the same size, taken from glide's pool when one is available.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * After glide loads an image, rounds its corners with the radius, inset from every edge by the
 * margin (both in pixels).
 */
public class RoundedCornerTransform extends BitmapTransformation {

    private final int radius;
    private final int margin;

    public RoundedCornerTransform(Context context, int radius, int margin) {
        super(context);
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public String getId() {
        // The id holds both settings, so glide caches results of different radii or margins
        // separately.
        return "RoundedCornerTransform(radius=" + radius + ", margin=" + margin + ")";
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        // The output keeps the source size; outWidth and outHeight are not used.
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The shader maps source pixels to the same coordinates. With margin 10 on 200 by 200, the
        // image shows within 10..190, and the border and the corners stay unpainted.
        new Canvas(bitmap).drawRoundRect(new RectF(margin, margin, width - margin, height - margin),
                radius, radius, paint);
        return bitmap;
    }
}
