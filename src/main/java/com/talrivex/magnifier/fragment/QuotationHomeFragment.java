/*
 * Hosts child pages in container_fragment_main: a hall page for fund type 0 or a simulation page
 * for fund type 1, with a product quotation page laid over either. Callers first call
 * removeQuotationFragment and then showQuotation with the base page they got from getHallFragment
 * or getSimulationFragment. After recreation, onViewCreated reads the restored children back into
 * the fields from the child fragment manager instead of adding new ones. Hidden changes are passed
 * on to the quotation and simulation children.
 */
package com.talrivex.magnifier.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.fragment.quotation.QuotationMainFragment;
import com.talrivex.magnifier.model.newmodel.Product;

public class QuotationHomeFragment extends BaseFragment {

    private static final String FUND_TYPE_KEY = "fund_type";
    /**
     * Read in onCreateView, so it is set before onViewCreated picks which base page to add; values
     * other than 0 and 1 add none.
     */
    private int fundType = 0;

    private SimulationPracticeFragment simulationFragment;
    private QuotationMainFragment quotationMainFragment;

    public static QuotationHomeFragment newInstance(int fundType) {
        QuotationHomeFragment fragment = new QuotationHomeFragment();
        Bundle args = new Bundle();
        args.putInt(FUND_TYPE_KEY, fundType);
        fragment.setArguments(args);
        return fragment;
    }

    public SimulationPracticeFragment getSimulationFragment() {
        return simulationFragment;
    }

    public QuotationMainFragment getQuotationMainFragment() {
        return quotationMainFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Requires the arguments that newInstance sets.
        fundType = args.getInt(FUND_TYPE_KEY);
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The quotation page receives onTabSelected(100) when this fragment is shown and
        // onTabSelected(1) when it is hidden.
        if (quotationMainFragment != null) {
            if (!hidden) {
                quotationMainFragment.onTabSelected(100);
            } else {
                quotationMainFragment.onTabSelected(1);
            }
        }

        if (simulationFragment != null) {
            simulationFragment.onHiddenChanged(hidden);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null) {
            // Child pages are restored by the child fragment manager; only the fields are re-linked.
            FragmentManager fm = getChildFragmentManager();
            simulationFragment = (SimulationPracticeFragment) fm.findFragmentByTag(SimulationPracticeFragment.class.getSimpleName());
            quotationMainFragment = (QuotationMainFragment) fm.findFragmentByTag(QuotationMainFragment.class.getSimpleName());
        } else if (fundType == 0) {
            addHallFragment();
        } else if (fundType == 1) {
            addSimulationFragment();
        }
    }

    public NewHallFragment getHallFragment() {
        // The hall page has no field, so it is found by tag; the result is null if it was never
        // added.
        return (NewHallFragment) getChildFragmentManager().findFragmentByTag(NewHallFragment.class.getSimpleName());
    }

    private void addHallFragment() {
        String tag = NewHallFragment.class.getSimpleName();
        NewHallFragment hallFragment = new NewHallFragment();
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.container_fragment_main, hallFragment, tag);
        // Each base page goes on the back stack under its tag. commitAllowingStateLoss commits
        // even after the state is saved, at the cost of possibly losing that commit on restore.
        transaction.addToBackStack(tag);
        transaction.commitAllowingStateLoss();
    }

    private void addSimulationFragment() {
        String tag = SimulationPracticeFragment.class.getSimpleName();
        // Kept in a field so getSimulationFragment and onHiddenChanged can reach it.
        simulationFragment = SimulationPracticeFragment.newInstance();
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.container_fragment_main, simulationFragment, tag);
        transaction.addToBackStack(tag);
        transaction.commitAllowingStateLoss();
    }

    public void showQuotation(Fragment parentFragment, Product product) {
        String tag = QuotationMainFragment.class.getSimpleName();
        // A new quotation page is made for each call. The parent is hidden, not removed, so
        // popping this back stack entry shows it again.
        quotationMainFragment = QuotationMainFragment.newInstance(product);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.container_fragment_main, quotationMainFragment, tag);
        transaction.hide(parentFragment);
        transaction.addToBackStack(tag);
        transaction.commitAllowingStateLoss();
    }

    public void removeQuotationFragment() {
        // Does nothing if no quotation page was ever shown. The removal is not added to the back
        // stack, and the field still refers to the removed page afterwards.
        if (quotationMainFragment != null) {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.remove(quotationMainFragment);
            transaction.commitAllowingStateLoss();
        }
    }
}
