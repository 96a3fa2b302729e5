/*
 * A banner that shows advertisement images in a Gallery, with a page indicator; both are inflated
 * from one layout. Selecting a Gallery item moves the indicator to that position, and showNext
 * advances the selection. AdsAdapter turns each Advertisement's bannerUrl into an image loaded by
 * Glide.
 */
package com.talrivex.magnifier.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.model.account.Advertisement;

import java.util.List;

import unnamed.DisplayUtil;
import unnamed.RoundedCornerTransform;

public class AdsBanner extends FrameLayout {

    private static final float ASPECT_RATIO = 0.7446F;// 图片宽高比

    private MyGallery gallery;

    private FlowIndicator indicator;

    public AdsBanner(Context context) {
        super(context);
        initView(context);
    }

    public AdsBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout
                .widget_ads_banner, this, true);
        gallery = (MyGallery) findViewById(R.id.gallery_ads);
        indicator = (FlowIndicator) findViewById(R.id.flow_indicator);
        // The indicator follows the selection, whether it changes by swiping or through showNext.
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                if (indicator != null) {
                    indicator.setSeletion(pos);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        if (gallery != null) {
            gallery.setOnItemClickListener(listener);
        }
    }

    public void setAdsAdapter(AdsAdapter adapter) {
        // The indicator count is read from the adapter only once, here, so items added to the
        // adapter later are not counted by this call.
        if (gallery != null && indicator != null) {
            gallery.setAdapter(adapter);
            indicator.setCount(adapter.getCount());
        }
    }

    public void showNext() {
        if (gallery != null && gallery.getCount() != 0) {
            // Wraps to the first item: with 3 items and item 2 selected, (2 + 1) % 3 selects 0.
            // With no selection (-1), it also selects 0.
            int pos = (gallery.getSelectedItemPosition() + 1) % gallery
                    .getCount();
            gallery.setSelection(pos);
        }
    }

    /**
     * Adapter of Advertisement items; roundCorners chooses between plain loading and a path with
     * rounded corners or GIF playback.
     */
    public static class AdsAdapter extends ArrayAdapter<Advertisement> {

        private boolean roundCorners = false;

        public AdsAdapter(Context context, boolean roundCorners) {
            // getView builds each item view itself, so no row layout resource is given (0).
            super(context, 0);
            this.roundCorners = roundCorners;

        }

        /**
         * Adds items one at a time through add; a null list throws.
         */
        public void addAllItems(List<Advertisement> list) {
            for (int i = 0; i < list.size(); i++) {
                add(list.get(i));
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled ImageView when one is given; a new one fills the Gallery cell,
            // since -1 is MATCH_PARENT.
            ImageView itemView = (ImageView) convertView;
            if (itemView == null) {
                itemView = new ImageView(getContext());
                itemView.setLayoutParams(new Gallery.LayoutParams(-1, -1));
                itemView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                itemView.setAdjustViewBounds(false);
                itemView.setBackgroundResource(R.color.transparent);
            }
            // Applied on every bind, so items are stretched with FIT_XY whatever scale type they
            // were created with.
            itemView.setScaleType(ImageView.ScaleType.FIT_XY);
            String url = getItem(position).bannerUrl;
            // With an empty URL nothing is loaded, and the view keeps whatever it last showed.
            if (!TextUtils.isEmpty(url)) {
                if (roundCorners) {
                    // GIFs are detected only by an exact .gif or .GIF suffix. They are loaded
                    // animated and without rounded corners.
                    if(url.endsWith(".gif") || url.endsWith(".GIF")){
                        Glide.with(getContext())
                                .load(url)
                                .asGif()
                                .crossFade()
                                .into(itemView);
                    }else {
                        // Static images get 5 dp corners, converted to pixels for the transform.
                        Glide.with(getContext())
                                .load(url)
                                .crossFade()
                                .transform(new RoundedCornerTransform(getContext(),
                                        (int)DisplayUtil.dpToPx(5), 0))
                                .into(itemView);
                    }
                } else {
                    Glide.with(getContext())
                            .load(url)
                            .into(itemView);
                }

            }

            return itemView;
        }
    }

}
