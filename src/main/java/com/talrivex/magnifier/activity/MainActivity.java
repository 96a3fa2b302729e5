package com.talrivex.magnifier.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.adapter.MainPagerAdapter;
import com.talrivex.magnifier.base.BaseActivity;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.fragment.BaseMainFragment;
import com.talrivex.magnifier.fragment.NewAccountFragment;
import com.talrivex.magnifier.fragment.NewHallFragment;
import com.talrivex.magnifier.fragment.QuotationHomeFragment;
import com.talrivex.magnifier.model.account.Advertisement;
import com.talrivex.magnifier.model.newmodel.Product;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AdvertisementBannerView;
import unnamed.QuotaManager;
import unnamed.ToastHelper;
import unnamed.UserSession;

/**
 * The main shell: the four tabs of MainPagerAdapter (0 hall, 1 positions, 2 news, 3 account) over
 * a tab bar. Extras: "position" (tab), "product" (opened over the hall), "ACC_OPEN_SUCCESS",
 * "RESET_PASSWORD_SUCCESS", "REGISTER_SUCCESS" (message). Tab pages register through
 * BaseMainFragment.switchTab and hear of each tab change.
 */
public class MainActivity extends BaseActivity {

    public interface OnTabSelectedListener {
        void onTabSelected(int tabIndex);
    }

    private static final int[] TAB_IDS = {R.id.tab_hall, R.id.tab_position, R.id.tab_news, R.id.tab_account};

    private ViewPager viewPager;
    private RadioGroup tabBar;
    private MainPagerAdapter pagerAdapter;
    /** Pages registered by BaseMainFragment.switchTab, under the code they passed. */
    private Map<Integer, BaseMainFragment> tabPages = new HashMap<>();
    private List<Advertisement> advertisements;

    public static void start(Context context, int tab) {
        start(context, tab, null);
    }

    public static void start(Context context, int tab, Product product) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("position", tab);
        intent.putExtra("product", product);
        context.startActivity(intent);
    }

    public static void launch(Context context, int tab) {
        start(context, tab);
    }

    public static void startWithTab(Context context, int tab) {
        start(context, tab);
    }

    public static void openWithProduct(Context context, int tab, Product product) {
        start(context, tab, product);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabBar = (RadioGroup) findViewById(R.id.tab_bar);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        // All four tabs stay alive, so their child pages are kept across tab switches.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabBar.check(TAB_IDS[position]);
                if (getHall() != null) {
                    // The hall polls only while its tab is shown.
                    getHall().switchTab(position);
                }
                for (Map.Entry<Integer, BaseMainFragment> page : new HashMap<>(tabPages).entrySet()) {
                    notifyPage(page.getKey(), page.getValue());
                }
            }
        });
        tabBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                for (int i = 0; i < TAB_IDS.length; i++) {
                    if (TAB_IDS[i] == checkedId && viewPager.getCurrentItem() != i) {
                        viewPager.setCurrentItem(i, false);
                    }
                }
            }
        });
        tabBar.check(TAB_IDS[0]);
        IntentFilter filter = new IntentFilter("com.talrivex.magnifier.action.logout");
        filter.addAction("com.talrivex.magnifier.action.update_portrait");
        registerReceiver(sessionReceiver, filter);
        handleIntent(getIntent());
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                if (getHall() != null) {
                    // The hall hears the first tab as it hears each later one (user data, polling).
                    getHall().switchTab(getCurrentTabIndex());
                }
            }
        });
        if (UserSession.getInstance().isLoggedIn()) {
            // The quote feed the hall, positions and quote pages subscribe to; the network receiver restarts it.
            QuotaManager.getInstance().start();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        selectTab(intent.getIntExtra("position", getCurrentTabIndex()), false);
        final Product product = (Product) intent.getSerializableExtra("product");
        if (product != null) {
            // The hall lives in tab 0's child manager, which is ready once the page is shown.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    if (getHall() != null) {
                        QuotationHomeFragment home = (QuotationHomeFragment) getTabFragment(0);
                        home.removeQuotationFragment();
                        home.showQuotation(getHall(), product);
                    }
                }
            });
        }
        String registered = intent.getStringExtra("REGISTER_SUCCESS");
        if (!TextUtils.isEmpty(registered)) {
            ToastHelper.showGravityToast(registered);
        }
        if (intent.getBooleanExtra("RESET_PASSWORD_SUCCESS", false)) {
            ToastHelper.showGravityToastRes(R.string.reset_password_success);
        }
        if (intent.getBooleanExtra("ACC_OPEN_SUCCESS", false)) {
            selectTab(3, false);
            ToastHelper.showGravityToastRes(R.string.acc_open_success);
        }
    }

    /**
     * Tells a registered page whether its tab is the current one: a shown page hears its own code. A page
     * code outside 0..3 (the quote page, 100) is shown over the hall, tab 0.
     */
    private void notifyPage(int code, BaseMainFragment page) {
        int current = getCurrentTabIndex();
        boolean shown = code == current || (code >= TAB_IDS.length && current == 0);
        page.onTabSelected(shown ? code : current);
        page.onUserVisibilityChanged(shown ? 1 : 0);
        if (shown) {
            page.loadPageData(code);
        }
    }

    /** Registers the caller as the page of the given tab; it hears of the current tab once its view is made. */
    public void switchTab(final int tabIndex, final BaseMainFragment caller) {
        tabPages.put(tabIndex, caller);
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                if (tabPages.get(tabIndex) == caller && caller.isAdded()) {
                    notifyPage(tabIndex, caller);
                }
            }
        });
    }

    /** The counterpart of switchTab: the page registered under this code is dropped. */
    public void selectTab(int tabIndex) {
        tabPages.remove(tabIndex);
    }

    public void selectTab(int tabIndex, boolean smoothScroll) {
        if (tabIndex >= 0 && tabIndex < TAB_IDS.length) {
            viewPager.setCurrentItem(tabIndex, smoothScroll);
        }
    }

    public int getCurrentTabIndex() {
        return viewPager.getCurrentItem();
    }

    public Fragment getTabFragment(int tabIndex) {
        return pagerAdapter.getFragmentByPosition(tabIndex);
    }

    /** The hall in tab 0, once its view is made. */
    private NewHallFragment getHall() {
        Fragment home = getTabFragment(0);
        NewHallFragment hall = home instanceof QuotationHomeFragment ? ((QuotationHomeFragment) home).getHallFragment() : null;
        return hall != null && hall.getView() != null ? hall : null;
    }

    public void setAdvertisements(List<Advertisement> advertisements) {
        this.advertisements = advertisements;
    }

    public void setPopupAds(List<Advertisement> advertisements) {
        setAdvertisements(advertisements);
    }

    public void showAdDialog(List<Advertisement> advertisements) {
        showAdvertisements(advertisements);
    }

    public void showAdvertisementDialog(List<Advertisement> advertisements) {
        showAdvertisements(advertisements);
    }

    /** Shows the first pop-up ad of the list; a tap on it opens its page. */
    public void showAdvertisements(List<Advertisement> advertisements) {
        List<Advertisement> ads = advertisements != null ? advertisements : this.advertisements;
        if (ads == null || ads.isEmpty() || isFinishing()) {
            return;
        }
        AdvertisementBannerView holder = new AdvertisementBannerView();
        View view = holder.createView(this);
        holder.updateUI(this, 0, ads.get(0));
        new AlertDialog.AlertDialogBuilder(this).setCustomView(view).setCanceledOnTouchOutside(true).create().show();
    }

    /** Back first pops the current tab's child pages, keeping each tab's first page. */
    @Override
    public void onBackPressed() {
        Fragment tab = getTabFragment(getCurrentTabIndex());
        if (tab != null && tab.isAdded()) {
            FragmentManager children = tab.getChildFragmentManager();
            if (children.getBackStackEntryCount() > 1) {
                children.popBackStack();
                return;
            }
        }
        super.onBackPressed();
    }

    private BroadcastReceiver sessionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.talrivex.magnifier.action.logout".equals(intent.getAction())) {
                // The sender has opened the login page; a new login opens a fresh shell.
                finish();
            } else {
                if (getHall() != null) {
                    getHall().onCloseAll();
                }
                Fragment account = getTabFragment(3);
                if (account instanceof NewAccountFragment && account.isAdded()) {
                    ((NewAccountFragment) account).refreshHeadPicture();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(sessionReceiver);
        super.onDestroy();
    }
}
