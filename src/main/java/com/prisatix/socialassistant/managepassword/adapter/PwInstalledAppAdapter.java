/*
 * Binds InstalledApp records into item_manage_pw rows. Each row's label and icon come from the
 * app's info through the PackageManager passed to the constructor. A lock image is shown when a
 * non-empty password is stored, and an unlock image otherwise. The list is shared by reference
 * with its owner, and a tap reports the row's position to the ClickPositionListener, which the
 * owner uses to index back into the same list.
 */
package com.prisatix.socialassistant.managepassword.adapter;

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
import com.prisatix.socialassistant.model.InstalledApp;
import com.prisatix.socialassistant.util.Utils;

import java.util.List;

public class PwInstalledAppAdapter extends RecyclerView.Adapter<PwInstalledAppAdapter.InstalledAppHolder> {

    private Context context;
    private List<InstalledApp> installedApps;
    private PackageManager pm;
    private ClickPositionListener listener;

    public PwInstalledAppAdapter(Context context,
                                 List<InstalledApp> installedApps, PackageManager pm,
                                 ClickPositionListener listener) {
        this.context = context;
        this.installedApps = installedApps;
        this.pm = pm;
        this.listener = listener;
    }

    @NonNull
    @Override
    public InstalledAppHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_manage_pw, parent, false);

        return new InstalledAppHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull InstalledAppHolder holder, int position) {
        InstalledApp installedApp = installedApps.get(position);
        // The label and icon are fetched again on every bind. Glide sizes the icon to 32 dp,
        // converted to pixels by Utils.dpToPx.
        holder.tvName.setText(installedApp.getInfo().loadLabel(pm));
        Glide.with(context).load(installedApp.getInfo().loadIcon(pm))
                .override(Utils.dpToPx(32)).into(holder.imgIcon);

        // An empty string marks an app without a password. Because equals is called on the value,
        // getPassword must not return null.
        if (!installedApp.getPassword().equals("")) {
            Glide.with(context).load(R.drawable.lock).into(holder.imgLock);
        } else {
            Glide.with(context).load(R.drawable.unlock).into(holder.imgLock);
        }

        // A tap does nothing when no listener was supplied.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onClick(position);
        });
    }

    @Override
    public int getItemCount() {
        return installedApps.size();
    }

    class InstalledAppHolder extends RecyclerView.ViewHolder {

        private ImageView imgIcon, imgLock;
        private TextView tvName;

        InstalledAppHolder(@NonNull View itemView) {
            super(itemView);

            imgIcon = itemView.findViewById(R.id.imgIcon);
            tvName = itemView.findViewById(R.id.tvName);
            imgLock = itemView.findViewById(R.id.imgLock);
        }
    }
}
