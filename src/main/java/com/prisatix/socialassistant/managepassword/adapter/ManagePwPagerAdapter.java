/*
 * Shows two password-management pages: position 0 is PwFreeAppFragment titled "Free App", and any
 * other position is PwInstalledAppFragment titled "Installed App".
 */
package com.prisatix.socialassistant.managepassword.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.prisatix.socialassistant.managepassword.fragment.PwFreeAppFragment;
import com.prisatix.socialassistant.managepassword.fragment.PwInstalledAppFragment;

public class ManagePwPagerAdapter extends FragmentPagerAdapter {

    public ManagePwPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // getCount returns 2, so only position 1 reaches the else branch. A new fragment is built
        // on each call, and FragmentPagerAdapter calls getItem only when it has no fragment stored
        // for that position.
        if (position == 0) {
            return new PwFreeAppFragment();
        } else {
            return new PwInstalledAppFragment();
        }
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? "Free App" : "Installed App";
    }
}
