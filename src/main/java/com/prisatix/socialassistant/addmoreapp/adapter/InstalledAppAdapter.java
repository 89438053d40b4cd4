/*
 * Binds installed apps into rows of the same item layout the free-app adapter uses. The name and
 * icon are resolved through the PackageManager handed in by the owner, and the check mark follows
 * the app's assistant flag. Unlike the free-app adapter, the click handler is attached on every
 * bind rather than once per holder. That handler reports the position captured at bind time to the
 * owner's listener, which toggles the flag and redraws the row.
 */
package com.prisatix.socialassistant.addmoreapp.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prisatix.socialassistant.R;
import com.prisatix.socialassistant.action.ClickPositionListener;
import com.prisatix.socialassistant.db.DbConstant;
import com.prisatix.socialassistant.model.InstalledApp;
import com.prisatix.socialassistant.util.Utils;

import java.util.List;

public class InstalledAppAdapter extends RecyclerView.Adapter<InstalledAppAdapter.InstalledAppHolder> {

    private Context context;
    private List<InstalledApp> installedApps;
    private PackageManager pm;
    private ClickPositionListener listener;

    public InstalledAppAdapter(Context context, List<InstalledApp> installedApps, PackageManager pm, ClickPositionListener listener) {
        this.context = context;
        this.installedApps = installedApps;
        this.pm = pm;
        this.listener = listener;
    }

    @NonNull
    @Override
    public InstalledAppHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_add_app, parent, false);
        return new InstalledAppHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull InstalledAppHolder holder, final int position) {
        InstalledApp app = installedApps.get(position);
        // Name and icon come from pm on every bind rather than being cached in the holder or the
        // model here.
        holder.tvName.setText(app.getName(pm));
        // With a single size, Glide's override fixes both width and height at the pixel value
        // Utils.dpToPx returns for 32dp, so large app icons are not decoded at full size.
        Glide.with(context).load(app.getIcon(pm)).override(Utils.dpToPx(32)).into(holder.imgIcon);
        if (app.getAssistant() == DbConstant.YES) {
            Glide.with(context).load(R.drawable.checked).into(holder.imgSelected);
        } else {
            Glide.with(context).load(R.drawable.uncheck).into(holder.imgSelected);
        }

        // Each bind replaces the previous listener. The captured position matches the row as long
        // as the owner changes the list only by appending and calling notifyDataSetChanged, or by
        // notifyItemChanged, since neither moves existing rows.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return installedApps.size();
    }

    /**
     * The held list is emptied and refilled in place, so the owner's reference to it stays valid,
     * and then all rows rebind.
     */
    public void refreshAdapter(List<InstalledApp> list) {
        installedApps.clear();
        installedApps.addAll(list);
        notifyDataSetChanged();
    }

    class InstalledAppHolder extends RecyclerView.ViewHolder {

        private ImageView imgIcon, imgSelected;
        private TextView tvName;

        /**
         * Only the views are looked up here, because click wiring happens in onBindViewHolder.
         */
        InstalledAppHolder(@NonNull View itemView) {
            super(itemView);
            imgIcon = itemView.findViewById(R.id.imgIcon);
            tvName = itemView.findViewById(R.id.tvName);
            imgSelected = itemView.findViewById(R.id.imgSelected);

        }
    }
}
