/*
 * Shows a three-page intro pager and then hands off to the login screen. onCreate records an app
 * start, then setupViewPager builds three GuideFragment pages and puts them on a GuideViewPager,
 * which is told the page count before a GuideFragmentPagerAdapter is attached. Each page gets a
 * drawable and a flag. A tap on the tv_guide view clears the show-guide preference, opens
 * LoginActivity and finishes, so Back from the login screen does not return here.
 */
package com.talrivex.magnifier.activity.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.adapter.GuideFragmentPagerAdapter;
import com.talrivex.magnifier.fragment.guide.GuideFragment;
import com.talrivex.magnifier.view.GuideViewPager;

import java.util.ArrayList;

import unnamed.HolidayPrefs;
import unnamed.UmengHelper;

public class GuideActivity extends FragmentActivity implements View.OnClickListener {

    private GuideViewPager viewPager;
    private GuideFragmentPagerAdapter pagerAdapter;

    /**
     * Holds the same three fragments as the fields below, in page order; the adapter pages through
     * this list.
     */
    private ArrayList<Fragment> fragments;
    private GuideFragment firstFragment;
    private GuideFragment secondFragment;
    private GuideFragment thirdFragment;
    private int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide);
        UmengHelper.trackAppStart(this);

        setupViewPager();

        findViewById(R.id.tv_guide).setOnClickListener(this);

    }

    private void setupViewPager() {
        firstFragment = new GuideFragment();
        secondFragment = new GuideFragment();
        thirdFragment = new GuideFragment();
        // Of the three pages, only the second is given true as the second setGuide argument.
        firstFragment.setGuide(R.drawable.guide_1, false);
        secondFragment.setGuide(R.drawable.guide_2, true);
        thirdFragment.setGuide(R.drawable.guide_3, false);

        fragments = new ArrayList<Fragment>();
        fragments.add(firstFragment);
        fragments.add(secondFragment);
        fragments.add(thirdFragment);
        viewPager = (GuideViewPager) findViewById(R.id.viewpager);
        // The page count is set from the list size (3 here) before the adapter goes on.
        viewPager.setPagesize(fragments.size());
        pagerAdapter = new GuideFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentPage);
        currentPage = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengHelper.trackResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengHelper.trackPause(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.tv_guide:
                // The preference is written before LoginActivity starts and this activity
                // finishes.
                HolidayPrefs.getInstance().setShowGuide(false);
                LoginActivity.start(this);
                finish();
                break;
        }
    }
}
