/*
 * Supplies the two pages of the add-app tab pager: position 0 is the free-app list and every other
 * position is the installed-app list. getItem builds a new fragment on each call, and getCount and
 * getPageTitle use the same split of positions.
 */
package com.prisatix.socialassistant.addmoreapp.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.prisatix.socialassistant.addmoreapp.fragment.FreeAppFragment;
import com.prisatix.socialassistant.addmoreapp.fragment.InstalledAppFragment;

public class AddAppPagerAdapter extends FragmentPagerAdapter {

    public AddAppPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new FreeAppFragment();
        }
        return new InstalledAppFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // This title check uses the same rule as getItem, so the tab label and the page shown stay
        // paired.
        if (position == 0) return "Free App";
        return "Installed App";
    }
}
