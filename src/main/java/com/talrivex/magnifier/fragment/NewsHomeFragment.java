/*
 * Hosts a stack of child fragments in container_fragment_main: an INFOFragment is added once as
 * the base, and showNewsDetail pushes a NewsDetailFragment over a hidden fragment. Both go on the
 * child back stack, so popping removes a detail and shows the hidden fragment again.
 */
package com.talrivex.magnifier.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.fragment.news.INFOFragment;
import com.talrivex.magnifier.fragment.news.NewsDetailFragment;
import com.talrivex.magnifier.model.newmodel.information.Article;

public class NewsHomeFragment extends BaseMainFragment {
    private INFOFragment infoFragment;
    private NewsDetailFragment detailFragment;

    /**
     * Despite its name, this only builds a new, argument-free instance.
     */
    public static NewsHomeFragment onCloseAll() {
        return new NewsHomeFragment();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quotation_info, container, false);
    }

    /**
     * Runs each time the view is created; a recreated view reuses the INFOFragment already added.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String infoTag = INFOFragment.class.getSimpleName();
        // A view recreated under the same child fragment manager finds the INFOFragment already
        // added, and returns early so it is not added twice.
        infoFragment = (INFOFragment) getChildFragmentManager().findFragmentByTag(infoTag);
        if (infoFragment != null) {
            return;
        }
        infoFragment = new INFOFragment();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(R.id.container_fragment_main, infoFragment, infoTag);
        ft.addToBackStack(infoTag);
        // commitAllowingStateLoss does not throw if state is already saved, but the add may then
        // be lost on restore.
        ft.commitAllowingStateLoss();
    }

    public void showNewsDetail(Fragment subFragment, Article article) {
        String detailTag = NewsDetailFragment.class.getSimpleName();
        detailFragment = NewsDetailFragment.newInstance(article);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // Each call adds a fresh detail fragment under the same tag, and the field keeps only the
        // latest.
        ft.add(R.id.container_fragment_main, detailFragment, detailTag);
        ft.hide(subFragment);
        ft.addToBackStack(detailTag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Does nothing until onViewCreated has set infoFragment.
     */
    public void refreshInfo() {
        if(infoFragment != null) {
            infoFragment.onCloseAll();
        }
    }

}
