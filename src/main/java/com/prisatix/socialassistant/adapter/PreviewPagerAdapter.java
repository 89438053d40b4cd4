/*
 * Splits the shared list into pages of eight and builds a new four-column grid each time the pager
 * asks for a page; nothing is recycled, and destroyItem just removes the grid. Each item is filled
 * according to its concrete type: installed apps through the package manager, free apps through a
 * drawable looked up by name. A tap hands the AllApp to the listener.
 */
package com.prisatix.socialassistant.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.prisatix.socialassistant.R;
import com.prisatix.socialassistant.model.AllApp;
import com.prisatix.socialassistant.model.FreeApp;
import com.prisatix.socialassistant.model.InstalledApp;
import com.prisatix.socialassistant.util.Utils;

import java.util.List;

/**
 * Pages of apps in a grid, each with its icon and name. The list is read, not copied, so filling
 * it and calling notifyDataSetChanged shows the new apps.
 */
public class PreviewPagerAdapter extends PagerAdapter {
    /**
     * Four columns and eight items per page give two rows per page.
     */
    private static final int COLUMNS = 4;
    private static final int PAGE_SIZE = 8;

    private Context context;
    private List<AllApp> allApps;
    private AppClickListener listener;

    public interface AppClickListener {
        void onClick(AllApp app);
    }

    public PreviewPagerAdapter(Context context, List<AllApp> allApps, AppClickListener listener) {
        this.context = context;
        this.allApps = allApps;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Ceiling division: 0 apps give 0 pages, 8 give 1, 9 give 2.
        return (allApps.size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The object that instantiateItem returns is the grid view itself, so identity is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        GridLayout page = new GridLayout(context);
        page.setColumnCount(COLUMNS);
        PackageManager pm = context.getPackageManager();
        // The last page may be short: with 10 apps, page 1 covers indexes 8 and 9.
        int end = Math.min(allApps.size(), (position + 1) * PAGE_SIZE);
        for (AllApp app : allApps.subList(position * PAGE_SIZE, end)) {
            View item = LayoutInflater.from(context).inflate(R.layout.item_preview, page, false);
            ImageView imgIcon = item.findViewById(R.id.imgIcon);
            TextView tvName = item.findViewById(R.id.tvName);
            // Items of any other AllApp subtype keep the icon and name the layout starts with, but
            // still report taps.
            if (app instanceof InstalledApp) {
                imgIcon.setImageDrawable(((InstalledApp) app).getIcon(pm));
                tvName.setText(((InstalledApp) app).getName(pm));
            } else if (app instanceof FreeApp) {
                Utils.glideLoadIconApp(context, ((FreeApp) app).getIc(), imgIcon);
                tvName.setText(((FreeApp) app).getName());
            }
            // Each lambda captures the app from its own loop pass, so each tap reports its own
            // entry.
            item.setOnClickListener(v -> listener.onClick(app));
            page.addView(item);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
