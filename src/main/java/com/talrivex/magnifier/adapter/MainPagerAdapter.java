/*
 * Supplies the four pages of the main ViewPager and remembers where the FragmentManager put each
 * one. FragmentPagerAdapter calls getItem only when no fragment for a position is already
 * attached, and getItem builds a new fragment for positions 0 to 3. instantiateItem records the
 * tag the manager gave each page, and getFragmentByPosition uses that tag to find the live
 * fragment. A position can be found only after it has been instantiated at least once.
 */
package com.talrivex.magnifier.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.talrivex.magnifier.fragment.BaseFragment;
import com.talrivex.magnifier.fragment.NewAccountFragment;
import com.talrivex.magnifier.fragment.NewsHomeFragment;
import com.talrivex.magnifier.fragment.PositionHomeFragment;
import com.talrivex.magnifier.fragment.QuotationHomeFragment;

import java.util.HashMap;
import java.util.Map;

public class MainPagerAdapter extends FragmentPagerAdapter
{
    // 用来管理Fragment，位置对应
    private FragmentManager fragmentManager;

    /**
     * Keyed by page position and filled only by instantiateItem.
     */
    private Map<Integer, String> fragmentTags;// 保存Tag，方便找到已经添加的Fragment

    public MainPagerAdapter(FragmentManager fragmentManager)
    {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.fragmentTags = new HashMap<Integer, String>();
    }

    @Override
    public Fragment getItem(int position)
    {
        // Stays null for any position outside 0 to 3; getCount keeps the pager within that range.
        BaseFragment fragment = null;
        switch (position)
        {
            case 0: {
                fragment = QuotationHomeFragment.newInstance(0);
                break;
            }
            case 1: {
                fragment = PositionHomeFragment.newInstance(0);
                break;
            }
            case 2: {
                fragment = NewsHomeFragment.onCloseAll();
                break;
            }
            case 3: {
                fragment = new NewAccountFragment();
                break;
            }
        }
        return fragment;
    }

    /*
    * 记录每个位置上的Fragment对应的Tag
    * */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // 获取该Fragment对应的Tag,通过Object转型成Fragment,再调用getTag()获得
        Object obj = super.instantiateItem(container, position);
        // The super call may return a fragment it re-attached from the manager rather than a new
        // one from getItem. Recording the tag in both cases keeps the map pointing at the instance
        // that is attached now.
        if (obj instanceof Fragment) {
            Fragment f = (Fragment) obj;
            String tag = f.getTag();
            fragmentTags.put(position, tag);
        }
        return obj;
    }

    @Override
    public int getCount()
    {
        return 4;
    }

    public Fragment getFragmentByPosition(int position) {
        String tag = fragmentTags.get(position);
        // Null means this position has not been instantiated yet, so callers must handle a null
        // result.
        if (tag == null) {
            return null;
        }
        return fragmentManager.findFragmentByTag(tag);
    }

}
