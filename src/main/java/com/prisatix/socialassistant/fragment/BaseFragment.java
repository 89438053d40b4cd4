/*
 * Template for fragments hosted by MainActivity. onCreateView inflates the layout that a subclass
 * names in layout(), stores the host in activity, and then passes the inflated root to initViews.
 */
package com.prisatix.socialassistant.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prisatix.socialassistant.activity.MainActivity;

public abstract class BaseFragment extends Fragment {
    protected MainActivity activity;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(layout(), container, false);
        // The cast throws ClassCastException if the host is not a MainActivity. It runs before
        // initViews, so subclasses can already use activity there.
        this.activity = (MainActivity) getActivity();
        initViews(view);
        return view;
    }

    protected abstract int layout();

    protected abstract void initViews(View view);
}
