package com.talrivex.magnifier.utils.imagepicker.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Shows pictures of the image picker, from a file path or an address.
 */
public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void displayImage(String path, ImageView imageView) {
        Glide.with(imageView.getContext()).load(path).centerCrop().into(imageView);
    }
}
