/*
 * Shows the free-app list with paged loading and a search box. initRecyclerView creates a fresh
 * list and adapter, attaches an endless-scroll listener that calls loadFreeApps for each further
 * page, and requests page 0. Each LoadFreeApp result is appended to that same list before the
 * adapter is told to redraw. Tapping a row flips the app's assistant flag in both the DAO and the
 * model, redraws that row, and sends an "Assistive.Change" broadcast. A search adds a
 * SearchFragment to the child back stack, and tvClear pops it again.
 */
package com.prisatix.socialassistant.addmoreapp.fragment;

import android.content.Intent;
import android.os.Bundle;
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
import com.prisatix.socialassistant.addmoreapp.adapter.FreeAppAdapter;
import com.prisatix.socialassistant.asynctask.LoadFreeApp;
import com.prisatix.socialassistant.asynctask.param.LoadAppParams;
import com.prisatix.socialassistant.db.DbConstant;
import com.prisatix.socialassistant.db.freeapp.FreeAppDAO;
import com.prisatix.socialassistant.fragment.BaseFragment;
import com.prisatix.socialassistant.model.FreeApp;
import com.prisatix.socialassistant.util.EndlessScrollListener;
import com.prisatix.socialassistant.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class FreeAppFragment extends BaseFragment {

    private TextView tvClear;
    private ProgressBar prbLoading;
    private RecyclerView recyclerView;
    private EditText edtSearch;
    private FreeAppDAO dao;
    private FreeAppAdapter adapter;
    private List<FreeApp> freeApps;
    private LinearLayoutManager lm;

    @Override
    protected int layout() {
        return R.layout.fragment_free_app;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // initActions uses edtSearch and tvClear, so initViews must already have filled them. dao
        // is created before the list is built so that it exists before any row can be tapped.
        initActions();
        dao = new FreeAppDAO(activity);
        initRecyclerView();
    }

    @Override
    protected void initViews(View view) {
        edtSearch = view.findViewById(R.id.edtSearch);
        tvClear = view.findViewById(R.id.tvClear);
        recyclerView = view.findViewById(R.id.recyclerView);
        prbLoading = view.findViewById(R.id.prbLoading);
    }

    private void initActions() {
        // Only the search action is consumed. Returning false for any other action leaves the
        // EditText's default handling in place.
        edtSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                SearchFragment fragment = SearchFragment.getInstance(FreeAppFragment.class.getName(), v.getText().toString());
                // When SearchFragment calls this listener, the whole list is discarded and
                // reloaded from page 0.
                fragment.setListener(() -> initRecyclerView());
                // The search page is added over containerFragment instead of replacing it, and it
                // goes on the back stack, so Back or tvClear removes it.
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
            // popBackStack only queues the pop, so the entry count does not fall during the loop.
            // With 2 entries, the loop queues 2 pops and empties the stack.
            for (int i = 0; i < getChildFragmentManager().getBackStackEntryCount(); i++) {
                getChildFragmentManager().popBackStack();
            }
        });
    }

    private void initRecyclerView() {
        // This creates a new list on every rebuild. The tap handler and the load callback read the
        // field, so they always act on the current list.
        freeApps = new ArrayList<>();
        adapter = new FreeAppAdapter(activity, freeApps, position -> {
            FreeApp app = freeApps.get(position);
            // Only YES counts as checked. So YES becomes NO, and any other value becomes YES.
            if (app.getAssistant() == DbConstant.YES) {
                dao.setAssistant(app.getId(), DbConstant.NO);
                app.setAssistant(DbConstant.NO);
            } else {
                dao.setAssistant(app.getId(), DbConstant.YES);
                app.setAssistant(DbConstant.YES);
            }
            // The model already holds the new flag, so rebinding just this row shows the new mark.
            adapter.notifyItemChanged(position);

            // The broadcast is sent off the main thread, after the local update, so the row redraw
            // does not wait on it.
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
        // The endless-scroll listener fires only on scrolling, which is why page 0 is requested
        // explicitly below.
        recyclerView.addOnScrollListener(new EndlessScrollListener(lm) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadFreeApps(page);
            }
        });
        loadFreeApps(0);
    }

    private void loadFreeApps(int page) {
        new LoadFreeApp(list -> {
            // Only the first result hides the spinner. Later pages find it already gone.
            if (prbLoading.getVisibility() == View.VISIBLE) {
                prbLoading.setVisibility(View.GONE);
            }
            // Pages are appended in the order their results arrive, and the full
            // notifyDataSetChanged rebinds every row.
            freeApps.addAll(list);
            adapter.notifyDataSetChanged();
        }).execute(new LoadAppParams(page, null));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
