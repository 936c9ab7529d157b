/* Stand-in for the maker's base library (not served): pager adapter over a list of fragments. */
package com.bravivio.android.base.extend.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BravivioPageFragmentAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();

    public BravivioPageFragmentAdapter(FragmentManager fm) { super(fm); }

    public List<Fragment> getFragments() { return fragments; }

    @Override
    public Fragment getItem(int position) { return fragments.get(position); }

    @Override
    public int getCount() { return fragments.size(); }
}
