/*
 * Hosts a pager of followed-market pages under a row of tabs for product kinds. onCreate reads the
 * screen width, builds the views, then requests the kinds. setupTabs adds one equally weighted tab
 * per kind and calls setupPager, which builds a single OptionalMarketFragment for the first kind
 * only. Tab clicks and page swipes keep the tab selection and the pager position in step, and
 * scrollToTab centres the chosen tab in the scroll view.
 */
package com.talrivex.magnifier.activity.optional;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.adapter.FragmentPagerAdapter;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.fragment.OptionalMarketFragment;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.ProductKinds;
import com.talrivex.magnifier.view.NavigationBarScrollView;
import com.talrivex.magnifier.view.UnderlineTextView;
import com.talrivex.magnifier.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApiUrls;
import unnamed.Callbacks;
import unnamed.CollectionUtil;
import unnamed.DisplayUtil;
import unnamed.RequestBuilder;
import unnamed.UserSession;
import unnamed.VolleyErrorListener;

public class OptionalMarketActivity extends BaseActivity {

    private LinearLayout radioContent;
    private ViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<>();
    private List<UnderlineTextView> underlineTextViews;
    private NavigationBarScrollView scrollView;
    private View arrowLeft;
    private View arrowRight;
    /**
     * Read in onCreate before any tab can be scrolled; scrollToTab centres tabs against it.
     */
    private int screenWidth = 0;
    private int tabWidth = 0;
    private int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenWidth = DisplayUtil.getScreenWidth();
        tabWidth = screenWidth / 5;
        initViews(R.layout.activity_market_optional);
        loadProductKinds();
        initData();
    }

    @Override
    public void initViews(View v) {
        super.initViews(v);
        radioContent = (LinearLayout) findViewById(R.id.mRadioGroup_content);
        viewPager = (ViewPager) findViewById(R.id.mViewPager);
        arrowLeft = findViewById(R.id.arrow_left);
        arrowRight = findViewById(R.id.arrow_right);
        ((TitleBar) findViewById(R.id.title)).setOnBackPressedListener(new TitleBar.OnBackPressedListener() {

            @Override
            public void onBackPressed(View backButton) {
                finish();
            }
        });
        scrollView = (NavigationBarScrollView) findViewById(R.id.horizontal_scrollview);
        // Hides the arrow at whichever end the strip reaches; reaching the centre changes nothing.
        scrollView.setOnNavigationBarScrollChangedListener(new NavigationBarScrollView.NavigationBarScrollListener() {

            @Override
            public void onScrollToRight() {
                arrowRight.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onScrollToLeft() {
                arrowLeft.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onScrollToCenter() {
            }
        });
    }

    private void scrollToTab(int index) {
        currentIndex = index;
        for (int i = 0; i < radioContent.getChildCount(); i++) {
            View child = radioContent.getChildAt(index);
            final int width = child.getMeasuredWidth();
            final int left = child.getLeft();
            // Scroll offset that puts the tab's centre at the screen's centre. Example: screen
            // 1080, tab left 432, width 216 give 432 + 108 - 540 = 0.
            final int scrollX = left + (width / 2) - screenWidth / 2;
            scrollView.smoothScrollTo(scrollX, 0);
        }
    }

    public void setupTabs(List<ProductKinds> list) {
        if (!CollectionUtil.isEmpty(list)) {
            // Keeps as many pages alive as there are kinds, so swiping does not rebuild them.
            viewPager.setOffscreenPageLimit(list.size());
            underlineTextViews = new ArrayList<>();
            setupPager(list);
            // Zero width with weight 1 splits the row equally between tabs; one params object is
            // shared by all of them.
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            for (int i = 0; i < list.size(); i++) {
                final UnderlineTextView stuff = new UnderlineTextView(this);
                stuff.setLayoutParams(params);
                stuff.setGravity(Gravity.CENTER_HORIZONTAL);
                stuff.setItemText(list.get(i).getName());
                stuff.setOnClickListener(tabClickListener);
                underlineTextViews.add(stuff);
                radioContent.addView(stuff);
            }
            // The tab row is filled but not shown; the first tab still starts selected, matching
            // the pager's first page.
            radioContent.setVisibility(View.GONE);
            underlineTextViews.get(0).setelected(true);
        }
    }

    /**
     * Moves the pager to the index of the tab marked SELECTED; tabClickListener calls it right
     * after selecting the clicked tab.
     */
    private void selectCurrentTab() {
        for (int i = 0; i < underlineTextViews.size(); i++) {
            if (underlineTextViews.get(i).getStatus() == UnderlineTextView.status.SELECTED) {
                viewPager.setCurrentItem(i);
            }
        }
    }

    private void clearSelection() {
        for (int i = 0; i < underlineTextViews.size(); i++) {
            underlineTextViews.get(i).setelected(false);
        }
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // All tabs are cleared first so exactly one stays selected.
            clearSelection();
            if (v instanceof UnderlineTextView) {
                UnderlineTextView tv = (UnderlineTextView) v;
                tv.setelected(true);
            }
            selectCurrentTab();
        }
    };

    private void setupPager(List<ProductKinds> list) {
        fragments.clear();
        // Only index 0 is built, so the pager has one page for the first kind no matter how many
        // kinds arrive; kinds_id carries that kind's id to the fragment.
        for (int i = 0; i < 1; i++) {
            final Bundle bundle = new Bundle();
            bundle.putInt("kinds_id", list.get(i).getId());
            final OptionalMarketFragment fragment = new OptionalMarketFragment();
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        // A swipe clears every tab, selects the one at the new position and scrolls it to the
        // centre.
        @Override
        public void onPageSelected(int position) {
            clearSelection();
            viewPager.setCurrentItem(position);
            underlineTextViews.get(position).setelected(true);
            scrollToTab(position);
        }

        @Override
        public void onPageScrolled(int arg0, float v, int value) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public void loadProductKinds() {
        new RequestBuilder().url(ApiUrls.buildUrl("/lt-interface/api/product/getProductKinds"))
                .param("token", (Object) UserSession.getInstance().getToken())
                .responseType(new TypeToken<ListResponse<ProductKinds>>() {
                }.getType())
                .listener(new Callbacks.ResponseListener<ListResponse<ProductKinds>>() {

                    @Override
                    public void onResponse(ListResponse<ProductKinds> response) {
                        // Tabs are built only from a successful response with data; otherwise the
                        // screen stays empty.
                        if (response.isSuccess() && response.hasData()) {
                            final List<ProductKinds> tabs = response.getData();
                            setupTabs(tabs);
                        }
                    }
                })
                .errorListener(new VolleyErrorListener(false) {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                    }
                })
                .build()
                .start(getRequestTag());
    }
}
