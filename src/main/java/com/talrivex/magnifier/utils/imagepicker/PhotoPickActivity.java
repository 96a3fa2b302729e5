package com.talrivex.magnifier.utils.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrivex.magnifier.utils.imagepicker.util.ImageLoader;
import com.talrivex.magnifier.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import unnamed.AlbumLoader;
import unnamed.ItemImageLoader;
import unnamed.PhotoGridAdapter;

/**
 * Lets the user tick up to a given number of the device's pictures; "完成" returns their paths
 * under EXTRA_SELECTED_PHOTOS.
 */
public class PhotoPickActivity extends AppCompatActivity {

    public static final String EXTRA_SELECTED_PHOTOS = "select_photo_list";
    private static final String EXTRA_MAX_COUNT = "max_count";

    private PhotoGridAdapter adapter;

    public static void start(Activity activity, int requestCode, int maxCount) {
        Intent intent = new Intent(activity, PhotoPickActivity.class);
        intent.putExtra(EXTRA_MAX_COUNT, maxCount);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PhotoGridAdapter.selectedPaths.clear();

        TitleBar titleBar = new TitleBar(this);
        titleBar.setBackgroundColor(0xFF222222);
        titleBar.setRightText("完成", new TitleBar.OnRightTextClickListener() {
            @Override
            public void onRightTextClick(View button) {
                Intent data = new Intent();
                data.putStringArrayListExtra(EXTRA_SELECTED_PHOTOS, new ArrayList<>(PhotoGridAdapter.selectedPaths));
                setResult(RESULT_OK, data);
                finish();
            }
        });

        adapter = new PhotoGridAdapter(this, null, false, getIntent().getIntExtra(EXTRA_MAX_COUNT, 9));
        adapter.setImageLoader(new ItemImageLoader<String>() {
            @Override
            public void loadImage(Context context, ImageView imageView, String path) {
                ImageLoader.getInstance().displayImage(path, imageView);
            }
        });
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setAdapter(adapter);

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(titleBar);
        content.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(content);

        new AlbumLoader(this).loadImagePaths(new AlbumLoader.PathsCallback() {
            @Override
            public void onPathsLoaded(List<String> paths) {
                adapter.updatePaths(paths, true);
            }
        });
    }
}
