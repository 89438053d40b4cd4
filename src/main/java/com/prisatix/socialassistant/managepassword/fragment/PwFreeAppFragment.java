/*
 * Lists free apps page by page and lets the user set or clear a password for each one. Pages come
 * from LoadFreeApp and are appended to a list shared with PwFreeAppAdapter;
 * EndlessScrollListener's onLoadMore passes its page number on. Tapping a row with an empty
 * password leads to EnterPwFragment, and any other row leads to ClearPwFragment, each added
 * through the activity inside the action handed to AAAds.showInterstitialBeforeDoAction. Their
 * callback writes through FreeAppDAO, updates the in-memory app, refreshes that row and calls the
 * main fragment's updateFreeApp.
 */
package com.prisatix.socialassistant.managepassword.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisatix.socialassistant.R;
import com.prisatix.socialassistant.aaad.AAAds;
import com.prisatix.socialassistant.asynctask.LoadFreeApp;
import com.prisatix.socialassistant.asynctask.param.LoadAppParams;
import com.prisatix.socialassistant.db.freeapp.FreeAppDAO;
import com.prisatix.socialassistant.fragment.BaseFragment;
import com.prisatix.socialassistant.managepassword.adapter.PwFreeAppAdapter;
import com.prisatix.socialassistant.model.FreeApp;
import com.prisatix.socialassistant.util.EndlessScrollListener;

import java.util.ArrayList;
import java.util.List;

public class PwFreeAppFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private ProgressBar prbLoading;

    private FreeAppDAO dao;
    private PwFreeAppAdapter adapter;
    private List<FreeApp> freeApps;
    private LinearLayoutManager lm;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initActions();

        dao = new FreeAppDAO(activity);
        // This is the same list the adapter reads, so loadFreeApps only has to append and notify.
        freeApps = new ArrayList<>();
        adapter = new PwFreeAppAdapter(activity, freeApps, position -> {
            FreeApp app = freeApps.get(position);
            // An empty stored password selects the set flow; any other value selects the clear
            // flow.
            if (app.getPassword().equals("")) {
                AAAds.showInterstitialBeforeDoAction((entity, entityPosition) -> {
                    EnterPwFragment fragment = EnterPwFragment.getInstance(app.getIc(), null);
                    fragment.setListener(password -> {
                        // The database is written first, then the in-memory copy so the rebind
                        // shows the lock icon, then only that row is refreshed.
                        dao.setPassword(app.getId(), password);
                        app.setPassword(password);
                        adapter.notifyItemChanged(position);

                        activity.getMainFragment().updateFreeApp();
                    });
                    activity.addFragment(fragment, EnterPwFragment.class.getName(),
                            EnterPwFragment.class.getName());
                });
            } else {
                AAAds.showInterstitialBeforeDoAction((entity, entityPosition) -> {
                    ClearPwFragment fragment = ClearPwFragment.getInstance(app);
                    fragment.setListener(() -> {
                        // Clearing stores an empty string, which both adapters and the check above
                        // treat as no password.
                        dao.setPassword(app.getId(), "");
                        app.setPassword("");
                        adapter.notifyItemChanged(position);

                        activity.getMainFragment().updateFreeApp();
                    });
                    activity.addFragment(fragment, EnterPwFragment.class.getName(),
                            EnterPwFragment.class.getName());
                });
            }
        });
        lm = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(adapter);

        // Pages requested while scrolling go straight to loadFreeApps; page 0 is requested
        // directly below.
        recyclerView.addOnScrollListener(new EndlessScrollListener(lm) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadFreeApps(page);
            }
        });

        loadFreeApps(0);
    }

    @Override
    protected int layout() {
        return R.layout.fragment_free_app;
    }

    @Override
    protected void initViews(View view) {
        view.findViewById(R.id.cvSearch).setVisibility(View.GONE);
        recyclerView = view.findViewById(R.id.recyclerView);
        prbLoading = view.findViewById(R.id.prbLoading);
    }

    private void initActions() {}

    private void loadFreeApps(int page) {
        new LoadFreeApp(apps -> {
            // The spinner is hidden on the first result only; later pages find it already gone.
            if (prbLoading.getVisibility() == View.VISIBLE) prbLoading.setVisibility(View.GONE);
            // Each page is appended after the earlier ones, and then the whole list is refreshed.
            freeApps.addAll(apps);
            adapter.notifyDataSetChanged();
        }).execute(new LoadAppParams(page, null));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
