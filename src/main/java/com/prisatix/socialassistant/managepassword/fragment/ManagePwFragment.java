/*
 * Hosts a ViewPager whose tab pages are child fragments, which ManagePwPagerAdapter supplies
 * through the child fragment manager.
 */
package com.prisatix.socialassistant.managepassword.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.prisatix.socialassistant.R;
import com.prisatix.socialassistant.fragment.BaseFragment;
import com.prisatix.socialassistant.managepassword.adapter.ManagePwPagerAdapter;

/**
 * Tabs of free and installed apps to set or clear their passwords.
 */
public class ManagePwFragment extends BaseFragment {

    public static ManagePwFragment getInstance() {
        ManagePwFragment frm = new ManagePwFragment();
        frm.setArguments(new Bundle());
        return frm;
    }

    @Override
    protected int layout() {
        return R.layout.fragment_tabs;
    }

    @Override
    protected void initViews(View view) {
        ViewPager viewPager = view.findViewById(R.id.viewPager);
        // With the child fragment manager, the tab fragments belong to this fragment and are
        // removed along with it.
        viewPager.setAdapter(new ManagePwPagerAdapter(getChildFragmentManager()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The drawer can be opened again once this screen is gone.
        activity.unlockDrawer();
    }
}
