/*
 * Base class for fragments that serve as tab pages in MainActivity. It queries the host for the
 * current tab index, asks the host to switch or select tabs, and provides empty hooks for tab
 * selection, visibility and page loading. When the host is not a MainActivity, the tab actions do
 * nothing and the index reads -1, so every tab check returns false. onCreate also builds an
 * Observable that emits "ok" to each subscriber without completing.
 */
package com.talrivex.magnifier.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.talrivex.magnifier.activity.MainActivity;

import org.jetbrains.annotations.NotNull;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

public class BaseMainFragment extends BaseFragment implements MainActivity.OnTabSelectedListener {
    /**
     * Starts at -1. isCurrentTab compares against this field, not against the host's current tab.
     */
    protected int tabIndex = -1;
    /**
     * Evaluated at construction from the runtime class, so it holds the subclass's name.
     */
    protected String simpleName = this.getClass().getSimpleName();
    protected Observable observable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Observable is cold: each subscription runs subscribe again and gets one "ok", and
        // onComplete is never called.
        observable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NotNull ObservableEmitter<String> emitter) throws Exception {
                emitter.onNext("ok");
            }
        });
    }

    @Override
    public void onTabSelected(int tabIndex) {
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Checks the host's current index against 0, and the next two check 1 and 3. With no
     * MainActivity host the index is -1, so all of them return false.
     */
    protected boolean isFirstTab() {
        return getCurrentTabIndex() == 0;
    }

    protected boolean isSecondTab() {
        return getCurrentTabIndex() == 1;
    }

    protected boolean isFourthTab() {
        return getCurrentTabIndex() == 3;
    }


    protected boolean isCurrentTab(int index) {
        return tabIndex == index;
    }

    /**
     * Passes this fragment along with the index, whereas selectTab passes only the index.
     */
    protected void switchTab(int tabIndex) {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).switchTab(tabIndex, this);
        }
    }

    protected void selectTab(int tabIndex) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).selectTab(tabIndex);
        }
    }

    // -1 when not hosted by MainActivity
    private int getCurrentTabIndex() {
        if (getActivity() instanceof MainActivity) {
            return ((MainActivity) getActivity()).getCurrentTabIndex();
        }
        return -1;
    }

    /** Called by MainActivity with 1 when the tab this page registered for is shown, 0 when another is. */
    public void onUserVisibilityChanged(int userVisible) {
    }

    /** Called by MainActivity each time the tab this page registered for is shown. */
    public void loadPageData(int loadCode) {
    }

}
