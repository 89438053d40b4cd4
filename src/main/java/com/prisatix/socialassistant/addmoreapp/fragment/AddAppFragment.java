package com.prisatix.socialassistant.addmoreapp.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.prisatix.socialassistant.R;
import com.prisatix.socialassistant.addmoreapp.adapter.AddAppPagerAdapter;
import com.prisatix.socialassistant.fragment.BaseFragment;

/**
 * Tabs of free and installed apps to put in or out of the assistant.
 */
public class AddAppFragment extends BaseFragment {

    public static AddAppFragment getInstance() {
        AddAppFragment frm = new AddAppFragment();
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
        // The child fragment manager makes the tab fragments belong to this one and go when it
        // goes.
        viewPager.setAdapter(new AddAppPagerAdapter(getChildFragmentManager()));
    }

    /**
     * The home preview shows the apps chosen here once this screen is left.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.getMainFragment().updateAllApp();
        // Lets the drawer open again once this screen is gone.
        activity.unlockDrawer();
    }
}
