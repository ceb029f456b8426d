/*
 * Supplies the three pages of a fragment pager. Position 0 yields the index fragment and position
 * 1 a placeholder fragment, each given its one-based page number (1 and 2). Any other position
 * yields the personal-centre fragment, which takes no number.
 */
package com.pelvano.expertfavor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelvano.expertfavor.fragment.MainIndexFragment;
import com.pelvano.expertfavor.fragment.PersonCenterFragment;
import com.pelvano.expertfavor.fragment.PlaceholderFragment;

/**
 * 主界面三页：首页、消息、我的（顺序与 MainActivity 的底部栏一致）
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    public SectionsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Since getCount is 3, the pager asks only for 0, 1 and 2, so the default branch serves
        // position 2. Adding a page means a new case here and a larger count.
        switch (position) {
            case 0:
                return MainIndexFragment.newInstance(position + 1);
            case 1:
                return PlaceholderFragment.newInstance(position + 1);
            default:
                return PersonCenterFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        // Must equal the number of pages getItem can build.
        return 3;
    }
}
