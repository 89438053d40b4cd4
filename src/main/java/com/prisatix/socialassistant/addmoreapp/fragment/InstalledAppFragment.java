/*
 * Shows installed apps with paged loading and search, but defers all loading until the page both
 * has a view and is visible in the pager. setUserVisibleHint and onViewCreated each set a flag and
 * call lazyLoad. Whichever call comes second runs loadData once and resets both flags. loadData
 * creates the DAO and PackageManager that the adapter and the tap handler rely on, then builds the
 * list. Tapping a row toggles the stored flag, or stores the package as YES if it is not yet in
 * the database. It then redraws the row and sends an "Assistive.Change" broadcast.
 */
package com.prisatix.socialassistant.addmoreapp.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisatix.socialassistant.R;
import com.prisatix.socialassistant.addmoreapp.adapter.InstalledAppAdapter;
import com.prisatix.socialassistant.asynctask.LoadInstalledApp;
import com.prisatix.socialassistant.asynctask.param.LoadAppParams;
import com.prisatix.socialassistant.db.DbConstant;
import com.prisatix.socialassistant.db.installedapp.InstalledAppDAO;
import com.prisatix.socialassistant.fragment.BaseFragment;
import com.prisatix.socialassistant.model.InstalledApp;
import com.prisatix.socialassistant.util.EndlessScrollListener;
import com.prisatix.socialassistant.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class InstalledAppFragment extends BaseFragment implements DbConstant {

    /**
     * These two flags gate lazyLoad. Both must be true at the same moment for data to load.
     */
    private boolean isUIVisible;
    private boolean isViewCreated;
    private EditText edtSearch;
    private PackageManager pm;
    private TextView tvClear;
    private ProgressBar prbLoading;
    private RecyclerView recyclerView;
    private InstalledAppDAO dao;
    private List<InstalledApp> installedApps;
    private InstalledAppAdapter adapter;
    private LinearLayoutManager lm;

    @Override
    protected int layout() {
        return R.layout.fragment_installed_app;
    }

    /**
     * The hint may arrive before or after the view exists. For example, a visible hint sent before
     * onViewCreated only sets isUIVisible, and the load then happens in onViewCreated.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isUIVisible = true;
            lazyLoad();
        } else {
            isUIVisible = false;
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // initActions expects initViews to have filled the views already. Setting isViewCreated
        // before calling lazyLoad lets an earlier visible hint trigger the load now.
        initActions();
        isViewCreated = true;
        lazyLoad();
        Log.e("TAG", "onViewCreated: ");
    }

    @Override
    protected void initViews(View view) {
        edtSearch = view.findViewById(R.id.edtSearch);
        tvClear = view.findViewById(R.id.tvClear);
        recyclerView = view.findViewById(R.id.recyclerView);
        prbLoading = view.findViewById(R.id.prbLoading);
    }

    private void initActions() {
        edtSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                SearchFragment fragment = SearchFragment.getInstance(InstalledAppFragment.class.getName(), v.getText().toString());
                fragment.setListener(() -> initRecyclerView());
                getChildFragmentManager().beginTransaction().add(R.id.containerFragment, fragment, SearchFragment.class.getName()).addToBackStack(SearchFragment.class.getName()).commit();
                Utils.hideKeyboard(activity);
                v.clearFocus();
                return true;
            }
            return false;
        });

        tvClear.setOnClickListener(v -> {
            if (edtSearch.isFocused()) edtSearch.clearFocus();
            edtSearch.setText("");
            Utils.hideKeyboard(activity);
            // popBackStack is queued, so the count stays fixed during the loop, and one pop is
            // queued per entry.
            for (int i = 0; i < getChildFragmentManager().getBackStackEntryCount(); i++) {
                getChildFragmentManager().popBackStack();
            }
        });
    }

    // Loads the data once, when the view exists and the page is visible.
    private void lazyLoad() {
        // Both flags are cleared after loading, so a later visible hint alone finds isViewCreated
        // false and loads nothing.
        if (isViewCreated && isUIVisible) {
            loadData();
            isViewCreated = false;
            isUIVisible = false;
        }
    }

    private void loadData() {
        // initRecyclerView passes pm to the adapter, and the tap handler uses dao, so both are set
        // before the list is built.
        dao = new InstalledAppDAO(activity);
        pm = activity.getPackageManager();
        initRecyclerView();
    }

    private void initRecyclerView() {
        installedApps = new ArrayList<>();
        adapter = new InstalledAppAdapter(activity, installedApps, pm, position -> {
            InstalledApp app = installedApps.get(position);
            // Apps already stored are toggled between YES and NO. An app not yet in the database
            // is inserted as YES, so the first tap on it always checks it.
            if (dao.isAppExist(app.getInfo().packageName)) {
                if (app.getAssistant() == YES) {
                    dao.updateAssistant(app.getInfo().packageName, NO);
                    app.setAssistant(NO);
                } else {
                    dao.updateAssistant(app.getInfo().packageName, YES);
                    app.setAssistant(YES);
                }
            } else {
                dao.addAppToDb(app.getInfo().packageName, "", YES);
                app.setAssistant(YES);
            }
            // The model already carries the new flag, so rebinding this single row shows the new
            // mark.
            adapter.notifyItemChanged(position);

            // The broadcast goes out on a separate thread, after the database and model are
            // already updated.
            new Thread(() -> {
                Intent intent = new Intent("Assistive.Change");
                activity.sendBroadcast(intent);
            }).start();
        });
        lm = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(adapter);
        // The previous list's listener would still ask for its next page, into this new list.
        recyclerView.clearOnScrollListeners();
        // A new listener replaces any earlier one. It requests pages after the first, which is
        // loaded explicitly below.
        recyclerView.addOnScrollListener(new EndlessScrollListener(lm) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadInstalledApps(page);
            }
        });
        loadInstalledApps(0);
    }

    private void loadInstalledApps(int page) {
        new LoadInstalledApp(list -> {
            // The spinner is hidden on the first result, and later pages find it already gone.
            if (prbLoading.getVisibility() == View.VISIBLE) {
                prbLoading.setVisibility(View.GONE);
            }
            // Results are appended to the list the adapter holds, and then every row rebinds.
            installedApps.addAll(list);
            adapter.notifyDataSetChanged();
        }).execute(new LoadAppParams(page, null));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both flags are cleared, so a visibility hint after destruction finds isViewCreated false
        // and does not start a load.
        isViewCreated = false;
        isUIVisible = false;
    }
}
