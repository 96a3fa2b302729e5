/*
 * Hosts three child fragments in one container and switches between them with a radio group; each
 * switch hides all three and then shows one. Children are looked up by tag, so instances restored
 * by the child fragment manager are reused. Only when one is missing are all three created, added
 * and the first one shown. onCloseAll selects the third tab, and forwardArticle passes an article
 * chosen in a child up to a NewsHomeFragment parent.
 */
package com.talrivex.magnifier.fragment.news;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.fragment.BaseMainFragment;
import com.talrivex.magnifier.fragment.NewsHomeFragment;
import com.talrivex.magnifier.model.newmodel.information.Article;
import com.talrivex.magnifier.widget.TitleBar;

public class INFOFragment extends BaseMainFragment{
    private RadioGroup tabGroup;
    private RadioButton radioButton0, radioButton1, radioButton2;
    private GoldTenFragment goldTenFragment;
    private InfoPolicyFragment policyFragment;
    private InformationFragment informationFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info, container, false);

        FragmentManager fragmentManager = getChildFragmentManager();
        // On first creation the tag lookups return null, so the block below runs. If any single
        // lookup fails, three fresh instances are added under the same tags.
        goldTenFragment = (GoldTenFragment) fragmentManager.findFragmentByTag("goldTen");
        policyFragment = (InfoPolicyFragment) fragmentManager.findFragmentByTag("policy");
        informationFragment = (InformationFragment) fragmentManager.findFragmentByTag("information");
        if (goldTenFragment == null || policyFragment == null || informationFragment == null) {
            goldTenFragment = new GoldTenFragment();
            policyFragment = new InfoPolicyFragment();
            informationFragment = new InformationFragment();

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.layout_fragment_containter, goldTenFragment, "goldTen")
                    .add(R.id.layout_fragment_containter, policyFragment, "policy")
                    .add(R.id.layout_fragment_containter, informationFragment, "information");
            hideAllFragments(transaction);
            transaction.show(goldTenFragment).commit();
        }


        tabGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        radioButton0 = (RadioButton) view.findViewById(R.id.radio_0);
        radioButton1 = (RadioButton) view.findViewById(R.id.radio_1);
        radioButton2 = (RadioButton) view.findViewById(R.id.radio_2);
        // Each change of the checked button commits a new transaction that hides all children and
        // shows the one for the checked id. An unknown id leaves all of them hidden.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                FragmentManager fragmentManager = getChildFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                hideAllFragments(transaction);
                switch (checkedId) {
                    case R.id.radio_0:
                        transaction.show(goldTenFragment);
                        break;
                    case R.id.radio_1:
                        transaction.show(policyFragment);
                        break;
                    case R.id.radio_2:
                        transaction.show(informationFragment);
                        break;
                    default:
                        break;
                }
                transaction.commit();
            }
        });


        TitleBar titleBar = (TitleBar) view.findViewById(R.id.title_bar);
        titleBar.setRightText("", new TitleBar.OnRightTextClickListener() {
            @Override
            public void onRightTextClick(View view) {

            }
        });
        return view;
    }

    /**
     * Requires onCreateView to have run, because it uses the radio buttons and the child fields.
     * Checking radio_2 also fires the group's listener, which shows the same child in its own
     * transaction before this one commits.
     */
    public void  onCloseAll(){
        radioButton0.setChecked(false);
        radioButton1.setChecked(false);
        radioButton2.setChecked(true);
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllFragments(transaction);
        transaction.show(informationFragment).commit();
    }

    /**
     * All three child fields must be non-null. They are assigned in onCreateView before either
     * caller can use this method.
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        transaction.hide(goldTenFragment);
        transaction.hide(policyFragment);
        transaction.hide(informationFragment);
    }

    /**
     * Called from the strategy child's openArticle. Outside a NewsHomeFragment parent the article
     * is dropped; otherwise this fragment is passed along with the article.
     */
    public void forwardArticle(Article article) {
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof NewsHomeFragment) {
            ((NewsHomeFragment) parentFragment).showNewsDetail(this, article);
        }
    }
}
