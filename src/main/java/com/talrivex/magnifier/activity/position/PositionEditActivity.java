/*
 * Hosts a two-page ViewPager for one position order: page 0 is a PositionOrderEditFragment, page 1
 * a PositionOrderDetailFragment, and a RadioGroup acts as tabs with two indicator views marking
 * the chosen page. start passes the order, product, fundType and starting page as intent extras.
 * parserIntent reads them in onCreate before initViews builds the adapter, because getItem copies
 * them into each fragment's arguments. Tab taps move the pager and page changes re-check the tab,
 * so the two stay in step. The soft keyboard is hidden when leaving page 0 or starting a drag, and
 * keyboard show and hide events toggle the edit fragment's footer.
 */
package com.talrivex.magnifier.activity.position;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioGroup;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.fragment.position.PositionOrderDetailFragment;
import com.talrivex.magnifier.fragment.position.PositionOrderEditFragment;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.position.PositionOrder;

import java.util.HashMap;
import java.util.Map;

import unnamed.SoftKeyboardListener;

public class PositionEditActivity extends BaseActivity implements SoftKeyboardListener {

    private static final int DEFAULT_PAGE = 1;

    private ViewPager viewPager;
    private RadioGroup tabGroup;
    private View pageOneView;
    private View pageTwoView;
    private InputMethodManager inputMethodManager;
    private PositionPagerAdapter pagerAdapter;

    private int fundType = 0;
    private PositionOrder order;
    private int startPage;

    /**
     * Extras are keyed by the simple class names of PositionOrder and Product, and parserIntent
     * and getItem read them back with the same keys. page should be 0 or 1, since selectTab checks
     * no tab for any other value.
     */
    public static void start(Context context, PositionOrder order, Product product, int fundType, int page) {
        context.startActivity(new Intent(context, PositionEditActivity.class)
                .putExtra(PositionOrder.class.getSimpleName(), order)
                .putExtra(Product.class.getSimpleName(), product)
                .putExtra("fundType", fundType)
                .putExtra("page", page));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_position_edit);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        parserIntent(getIntent());
        initViews();

        // Registered after initViews, so keyboard callbacks already find pagerAdapter and reach
        // page 0's fragment through it.
        registerSoftKeyboardListener(this);
    }

    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
        // Product is not kept in a field; getItem reads it from the intent each time it builds a
        // fragment. Missing fundType and page extras default to 0.
        order = (PositionOrder) intent.getSerializableExtra(PositionOrder.class.getSimpleName());
        fundType = intent.getIntExtra("fundType", 0);
        startPage = intent.getIntExtra("page", 0);
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        pageOneView = findViewById(R.id.view1);
        pageTwoView = findViewById(R.id.view2);
        pagerAdapter = new PositionPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // With only two pages, a limit of 2 keeps both fragments alive, so findFragment can reach
        // page 0 for keyboard events while page 1 is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(startPage);
        tabGroup = (RadioGroup) findViewById(R.id.radioGroup);
        // Runs before the checked-change listener is attached, so this first check only sets the
        // radio button and indicator views and does not go through hideKeyboardIfNeeded.
        selectTab(startPage);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_0:
                        // The pager is still on the previous page here; the keyboard is closed
                        // only when leaving page 0, where it can be open.
                        hideKeyboardIfNeeded();
                        viewPager.setCurrentItem(0);
                        pageOneView.setVisibility(View.VISIBLE);
                        pageTwoView.setVisibility(View.INVISIBLE);
                        break;
                    case R.id.radio_1:
                        hideKeyboardIfNeeded();
                        viewPager.setCurrentItem(1);
                        pageTwoView.setVisibility(View.VISIBLE);
                        pageOneView.setVisibility(View.INVISIBLE);

                        break;
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe re-checks the matching radio button, and RadioGroup then calls the
                // listener above, whose setCurrentItem targets the page already shown.
                selectTab(position);
                refreshDetailFragment();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // State 1 is ViewPager.SCROLL_STATE_DRAGGING, so the keyboard is dismissed as soon
                // as the user starts to drag, from either page.
                if (i == 1) {
                    View view = getWindow().peekDecorView();
                    if (view != null) {
                        inputMethodManager.hideSoftInputFromWindow(
                                view.getWindowToken(), 0);
                    }
                }
            }
        });

    }

    /**
     * Runs on each page selection. It calls resetItems only when a fragment has been recorded for
     * position 1 and that fragment is a PositionOrderEditFragment; otherwise it does nothing.
     */
    private void refreshDetailFragment() {
        Fragment fragment = pagerAdapter.findFragment(1);
        if (fragment != null && fragment instanceof PositionOrderEditFragment) {
            PositionOrderEditFragment detailFragment = (PositionOrderEditFragment) fragment;
            detailFragment.resetItems();
        }
    }

    /**
     * Reads the page the pager is on before it moves, so it closes the keyboard only when leaving
     * page 0. peekDecorView returns null if the window has no decor yet, and then nothing is done.
     */
    private void hideKeyboardIfNeeded(){
        if (viewPager.getCurrentItem() == 0) {
            View view = getWindow().peekDecorView();
            if (view != null) {
                inputMethodManager.hideSoftInputFromWindow(
                        view.getWindowToken(), 0);
            }
        }
    }
    /**
     * Syncs the radio button and the two indicator views with a page index; values other than 0
     * and 1 change nothing.
     */
    private void selectTab(int page) {
        switch (page){
            case 0:
                tabGroup.check(R.id.radio_0);
                pageOneView.setVisibility(View.VISIBLE);
                pageTwoView.setVisibility(View.INVISIBLE);
                break;
            case 1:
                tabGroup.check(R.id.radio_1);
                pageTwoView.setVisibility(View.VISIBLE);
                pageOneView.setVisibility(View.INVISIBLE);
                break;
            default:break;
        }
    }

    /**
     * Keyboard events always target page 0's fragment, found through its recorded tag.
     * findFragment returns null before page 0 is instantiated, which fails the instanceof check
     * and skips the call.
     */
    @Override
    public void onKeyboardShown() {
        if (pagerAdapter!=null && pagerAdapter.findFragment(0) instanceof PositionOrderEditFragment){
            ((PositionOrderEditFragment) pagerAdapter.findFragment(0)).hideFooter();
        }
    }

    @Override
    public void onKeyboardHidden() {
        if (pagerAdapter!=null && pagerAdapter.findFragment(0) instanceof PositionOrderEditFragment){
            ((PositionOrderEditFragment) pagerAdapter.findFragment(0)).restoreLayout();
        }
    }

    /**
     * Inner class, so getItem can read fundType, order and the activity's intent. It records the
     * FragmentManager tag of each page as it is instantiated, because FragmentPagerAdapter builds
     * those tags itself and does not call getItem again for fragments the manager already holds.
     */
    class PositionPagerAdapter extends FragmentPagerAdapter {

        private FragmentManager fragmentManager;
        private Map<Integer, String> fragmentTags;

        public PositionPagerAdapter(FragmentManager fm) {
            super(fm);
            fragmentManager = fm;
            fragmentTags = new HashMap<>();
        }

        /**
         * Both pages receive the same argument bundle. A position outside 0..1 would return null,
         * and getCount keeps positions inside that range.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            Bundle bundle = new Bundle();
            bundle.putInt("fundType", fundType);
            bundle.putSerializable(PositionOrder.class.getSimpleName(), order);
            bundle.putSerializable(Product.class.getSimpleName(), getIntent().getSerializableExtra(Product.class.getSimpleName()));
            switch (position) {
                case 0:
                    fragment = new PositionOrderEditFragment();
                    break;
                case 1:
                    fragment = new PositionOrderDetailFragment();
                    break;
            }
            if (fragment != null) {
                fragment.setArguments(bundle);
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns either a fragment the FragmentManager already holds, for example after
            // the activity is recreated, or one newly built by getItem. The tag is recorded in
            // both cases, and a later call for the same position overwrites it.
            Object obj = super.instantiateItem(container, position);
            if (obj instanceof Fragment) {
                String tag = ((Fragment) obj).getTag();
                fragmentTags.put(position, tag);
            }
            return obj;
        }

        @Override
        public int getCount() {
            return 2;
        }

        /**
         * Returns null when the position was never instantiated, or when the manager no longer
         * holds a fragment with that tag.
         */
        public Fragment findFragment(int position) {
            String tag = fragmentTags.get(position);
            if (tag == null) {
                return null;
            } else {
                return fragmentManager.findFragmentByTag(tag);
            }
        }
    }


}
