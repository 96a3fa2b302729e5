/*
 * Displays one guide image in a fragment. setGuide can be called before the view exists: it stores
 * the resource id, and onViewCreated applies the id once the ImageView has been found.
 */
package com.talrivex.magnifier.fragment.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.fragment.BaseFragment;

public class GuideFragment extends BaseFragment {
    private ImageView guideImage;

    private int imageResId;
    private boolean enabledFlag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guide, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        guideImage = (ImageView) getView().findViewById(R.id.iv_guide);
        setGuide(imageResId, enabledFlag);
    }

    public void setGuide(int imageResId, boolean enableGuide) {
        this.imageResId = imageResId;
        this.enabledFlag = enableGuide;
        // guideImage is null until onViewCreated runs, and the stored id is applied there instead.
        if (guideImage != null) {
            guideImage.setImageResource(imageResId);
        }
    }
}
