/*
 * Shows a paged list of search results from one of two app lists, picked by the "tag" argument:
 * free apps read from the database, or launchable installed apps. getInstance packs the tag and
 * keyword into the arguments. onViewCreated reads them, creates both DAOs and calls one search
 * method, which builds a backing list and adapter, adds an endless scroll listener and loads page
 * 0. Each background load appends its page to the shared list and refreshes the adapter. Tapping a
 * row flips that app's assistant flag in the database and on the in-memory item, then sends an
 * "Assistive.Change" broadcast.
 */
package com.prisatix.socialassistant.addmoreapp.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisatix.socialassistant.R;
import com.prisatix.socialassistant.addmoreapp.adapter.FreeAppAdapter;
import com.prisatix.socialassistant.addmoreapp.adapter.InstalledAppAdapter;
import com.prisatix.socialassistant.asynctask.LoadFreeApp;
import com.prisatix.socialassistant.asynctask.LoadInstalledApp;
import com.prisatix.socialassistant.asynctask.param.LoadAppParams;
import com.prisatix.socialassistant.db.DbConstant;
import com.prisatix.socialassistant.db.freeapp.FreeAppDAO;
import com.prisatix.socialassistant.db.installedapp.InstalledAppDAO;
import com.prisatix.socialassistant.fragment.BaseFragment;
import com.prisatix.socialassistant.model.FreeApp;
import com.prisatix.socialassistant.model.InstalledApp;
import com.prisatix.socialassistant.util.EndlessScrollListener;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends BaseFragment implements DbConstant {

    private FreeAppDAO freeAppDao;
    private InstalledAppDAO installedAppDao;
    private FreeAppAdapter freeAppAdapter;
    private List<FreeApp> freeApps;
    private InstalledAppAdapter installedAppAdapter;
    private List<InstalledApp> installedApps;
    private RecyclerView recyclerView;
    private ProgressBar prbLoading;
    private SearchListener listener;

    /**
     * The tag is compared with the fully qualified names of FreeAppFragment and
     * InstalledAppFragment, so any other tag leaves the list empty.
     */
    public static SearchFragment getInstance(String tag, String keyword) {
        SearchFragment fragment = new SearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);
        bundle.putString("keyword", keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Set this before the fragment is destroyed, because onDestroy calls onChange on it with no
     * null check.
     */
    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        initActions();
        Bundle bundle = getArguments();
        if (bundle != null) {
            String tag = bundle.getString("tag");
            String keyword = bundle.getString("keyword");
            // Both DAOs are created before either search starts because the row tap handlers use
            // them.
            freeAppDao = new FreeAppDAO(activity);
            installedAppDao = new InstalledAppDAO(activity);
            // A null tag, or one matching neither class name, means no adapter is ever attached to
            // the RecyclerView.
            if (tag != null && tag.equals(FreeAppFragment.class.getName())) {
                searchFreeApp(keyword);
            } else if (tag != null && tag.equals(InstalledAppFragment.class.getName())) {
                searchInstalledApp(keyword);
            }
        }
    }

    @Override
    protected void initViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        prbLoading = view.findViewById(R.id.prbLoading);
    }

    private void initActions() {

    }

    /**
     * The adapter keeps a reference to this freeApps list, so the later addAll calls in
     * loadFreeApps show up once notifyDataSetChanged runs.
     */
    private void searchFreeApp(String keyword) {
        if (prbLoading.getVisibility() == View.GONE) prbLoading.setVisibility(View.VISIBLE);
        freeApps = new ArrayList<>();
        freeAppAdapter = new FreeAppAdapter(activity, freeApps, position -> {
            FreeApp freeApp = freeApps.get(position);
            // An item marked YES becomes NO and anything else becomes YES. The change is written
            // to the database and then copied onto the object, so the row redraws without a
            // reload.
            if (freeApp.getAssistant() == YES) {
                freeAppDao.setAssistant(freeApp.getId(), NO);
                freeApp.setAssistant(NO);
            } else {
                freeAppDao.setAssistant(freeApp.getId(), YES);
                freeApp.setAssistant(YES);
            }
            freeAppAdapter.notifyItemChanged(position);
            // The broadcast is sent only after the database row and the list item are both
            // updated.
            new Thread(() -> {
                Intent intent = new Intent("Assistive.Change");
                activity.sendBroadcast(intent);
            }).start();
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(freeAppAdapter);
        // The page number from the scroll listener is passed straight to the loader, which uses
        // pages of 20, so page 2 starts at row offset 40.
        recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadFreeApps(page, keyword);
            }
        });
        // The first page is requested here rather than waiting for a scroll.
        loadFreeApps(0, keyword);
    }

    private void searchInstalledApp(String keyword) {
        if (prbLoading.getVisibility() == View.GONE) prbLoading.setVisibility(View.VISIBLE);
        installedApps = new ArrayList<>();
        PackageManager packageManager = activity.getPackageManager();
        installedAppAdapter = new InstalledAppAdapter(activity, installedApps, packageManager, position -> {
            InstalledApp installedApp = installedApps.get(position);
            // An installed app may not have a database row yet. The first tap inserts one with an
            // empty second value and YES, and later taps flip the stored flag.
            if (installedAppDao.isAppExist(installedApp.getInfo().packageName)) {
                if (installedApp.getAssistant() == YES) {
                    installedAppDao.updateAssistant(installedApp.getInfo().packageName, NO);
                    installedApp.setAssistant(NO);
                } else {
                    installedAppDao.updateAssistant(installedApp.getInfo().packageName, YES);
                    installedApp.setAssistant(YES);
                }
            } else {
                installedAppDao.addAppToDb(installedApp.getInfo().packageName, "", YES);
                installedApp.setAssistant(YES);
            }
            installedAppAdapter.notifyItemChanged(position);
            new Thread(() -> {
                Intent intent = new Intent("Assistive.Change");
                activity.sendBroadcast(intent);
            }).start();
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(installedAppAdapter);
        recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadInstalledApps(page, keyword);
            }
        });
        loadInstalledApps(0, keyword);
    }

    /**
     * Hides the progress bar when a result arrives and appends the page to installedApps. The
     * adapter shares that list, so notifyDataSetChanged redraws every row loaded so far.
     */
    private void loadInstalledApps(int page, String keyword) {
        new LoadInstalledApp(apps -> {
            if (prbLoading.getVisibility() == View.VISIBLE) prbLoading.setVisibility(View.GONE);
            installedApps.addAll(apps);
            installedAppAdapter.notifyDataSetChanged();
        }).execute(new LoadAppParams(page, keyword));
    }

    /**
     * Works the same way as loadInstalledApps but for the free-app list. A null keyword makes
     * LoadFreeApp fetch the plain list instead of running a search.
     */
    private void loadFreeApps(int page, String keyword) {
        new LoadFreeApp(apps -> {
            if (prbLoading.getVisibility() == View.VISIBLE) prbLoading.setVisibility(View.GONE);
            freeApps.addAll(apps);
            freeAppAdapter.notifyDataSetChanged();
        }).execute(new LoadAppParams(page, keyword));
    }

    @Override
    protected int layout() {
        return R.layout.fragment_search;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Notifies the host once when the search view closes, after any assistant flags may have
        // been toggled here.
        listener.onChange();
    }

    /**
     * Callback for the host, fired from onDestroy.
     */
    public interface SearchListener {
        void onChange();
    }
}
