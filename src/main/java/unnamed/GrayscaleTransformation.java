/*
 * Glide transformation that draws each loaded bitmap through a zero-saturation color matrix,
 * giving a gray copy at the source's size. getCacheKey returns a fixed string because the effect
 * takes no parameters.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 *   在gilde 加载url之后，应用灰色效果
 */
public class GrayscaleTransformation extends BitmapTransformation {

    public GrayscaleTransformation(Context context){
        super(context);
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        Bitmap inputBitmap = source;
        int width = inputBitmap.getWidth();
        int height = inputBitmap.getHeight();
        // outWidth and outHeight are not applied, so the output always keeps the source
        // dimensions.
        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);// 创建一个相同尺寸的可变的位图区,用于绘制
        Canvas canvas = new Canvas(outputBitmap);
        ColorMatrix cm = new ColorMatrix();// 颜色矩阵
        cm.setSaturation(0);// 饱和度 0 为灰色，1 为原色
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        // Drawing at 0,0 through the filtered paint covers the whole output, since both bitmaps
        // are the same size.
        canvas.drawBitmap(inputBitmap, 0, 0, paint);
        return outputBitmap;
    }

    public String getCacheKey() {
        return "GrayscaleTransformation()";
    }

}
