/*
 * Full-screen pager over a list of image URL strings. onCreate reads the list under "mImgList" and
 * a start index under "position" from the intent, and falls back to an empty list. It then builds
 * an inner PagerAdapter whose page count is the list size held in imageCount. Each page is a
 * zoomable PhotoView that Glide fills from the URL. onPageSelected keeps currentPosition and the
 * "n/total" label in step with swipes, and a tap on the top or bottom bar closes the screen.
 */
package com.talrivex.magnifier.activity.news;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talrivex.magnifier.R;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class NewShowImageActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager viewPager;

    private ImagePagerAdapter adapter;
    private TextView pageText, pageCounterText;
    private ArrayList<String> imageUrls;
    public static final String IMAGE_SUFFIX = ".png";
    private ImageView[] thumbnails = new ImageView[3];

    private RelativeLayout bottomBar, topBar;

    // 定位在第几个position
    private int currentPosition = 0;
    /**
     * Set once in onCreate from the list size and returned by getCount, so the list must not
     * change size once the adapter is set.
     */
    private int imageCount;
    private String imageListKey = "mImgList";
    private String positionKey = "position";

    Bitmap bitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_showimage);

        viewPager = (ViewPager) findViewById(R.id.show_img_page);
        pageText = (TextView) findViewById(R.id.img_page);
        bottomBar = (RelativeLayout) findViewById(R.id.rl_down);
        topBar = (RelativeLayout) findViewById(R.id.rl_up);

        // Raw cast of the serialized extra. createPageView reads each element as a String, so
        // elements of any other type fail there with a ClassCastException.
        imageUrls = (ArrayList) getIntent().getSerializableExtra(imageListKey);
        currentPosition = getIntent().getIntExtra(positionKey, 0);
        if (null == imageUrls) {
            this.imageUrls = new ArrayList<String>();
            new ArrayList<String>();
        }

        this.imageCount = this.imageUrls.size();
        this.adapter = new ImagePagerAdapter(this);
        this.viewPager.setAdapter(this.adapter);
        viewPager.setCurrentItem(currentPosition);
        // The label is 1-based: position 2 in a list of 5 gives "3/5".
        String page = String.valueOf(currentPosition + 1).concat("/" + imageCount);
        pageText.setText(page);
        viewPager.setOnPageChangeListener(this);
        bottomBar.setOnClickListener(this);
        topBar.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_down:
                this.finish();
                break;
            case R.id.rl_up:
                this.finish();
                break;
        }
    }

    class ImagePagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;
        private Context context;

        class ImageViewHolder {

            ImageView imageView;
        }

        /**
         * The pager calls this for each page it brings into range; the work is done in
         * createPageView.
         */
        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            return createPageView(view, position);
        }

        public ImagePagerAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            return imageCount;
        }

        /**
         * Makes a new page on every call: a PhotoView on a black background, fitted to centre,
         * that can be zoomed out to half size. It adds itself to the container and is returned as
         * the page key, which isViewFromObject compares by identity and destroyItem removes.
         */
        public View createPageView(ViewGroup view, int position) {
            PhotoView imageView = new PhotoView(view.getContext());
            imageView.setBackgroundColor(0xFF000000);
            ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setLayoutParams(mParams);

            String image = imageUrls.get(position);
            Glide.with(context).load(image).into(imageView);
            imageView.setMinimumScale(0.5f);
            view.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            return view == object;
        }

    }

    /**
     * Scales each axis on its own, so the aspect ratio is not kept: 200x100 to 100x100 gives
     * factors 0.5 and 1.0. The true argument turns on bitmap filtering.
     */
    public static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
        return newBM;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the field and the 1-based label in step; moving to position 0 of 4 shows "1/4".
        this.currentPosition = position;
        String page = String.valueOf(position + 1).concat("/" + imageCount);
        pageText.setText(page);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
