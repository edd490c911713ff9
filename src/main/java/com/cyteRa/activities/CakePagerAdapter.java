/*
 * Feeds the saved-cakes ViewPager one CakesFragment per image path. The constructor stores the
 * given list in a static field that each fragment reads by index, so it is the same list object
 * the activity edits. Titles are null and icons 0.
 */
package com.cyteRa.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.viewpagerindicator.IconPagerAdapter;

import java.util.List;

class CakePagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter
{

    public static List<String> cakePaths = null;
    public boolean notifyPending = false;


    public CakePagerAdapter(FragmentManager fm, List<String> cakePaths)
    {
        super(fm);
        CakePagerAdapter.cakePaths = cakePaths;
    }

    @Override
    public Fragment getItem(int position) {
        return CakesFragment.newInstance(position);
    }

    @Override
    public int getCount() {

        // A delete sets this flag; the next count query clears it and posts one data change.
        if(notifyPending)
        {
            notifyPending = false;
            this.notifyDataSetChanged();
        }

        return cakePaths.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    @Override
    public int getIconResId(int index) {
        return 0;
    }
}
