/*
 * Feeds a view pager exactly two fixed pages: a storage summary built from the constructor's
 * counts and sizes, and a warning page. Both fragments are created once in the constructor and
 * kept in a list that getItem and getCount read.
 */
package com.velleto.Activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.velleto.storageui.StorageSummaryFragment;
import com.velleto.storageui.WarningFragment;

import java.util.ArrayList;
import java.util.List;

public class SummaryPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments = new ArrayList<>();

    public SummaryPagerAdapter(FragmentManager fm, int totalApps, long totalAppSize, long compressedApps, long compressedAppSize) {
        super(fm);
        StorageSummaryFragment summaryFragment = new StorageSummaryFragment();
        Bundle args = new Bundle();
        // Numbers are stored as strings (totalApps 12 becomes "12"), so the summary fragment has
        // to read them with getString.
        args.putString("total_apps", totalApps+"");
        args.putString("total_app_size", totalAppSize+"");
        args.putString("compressed_apps", compressedApps+"");
        args.putString("compressed_app_size", compressedAppSize+"");

        summaryFragment.setArguments(args);

        fragments.add(summaryFragment);
        fragments.add(new WarningFragment());

    }

    @Override
    public Fragment getItem(int position) {
        // Only positions 0 and 1 exist; any other position throws from the list lookup.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
