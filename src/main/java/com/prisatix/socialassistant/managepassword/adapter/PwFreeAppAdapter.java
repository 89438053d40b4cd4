/*
 * Binds a list of FreeApp records into item_manage_pw rows, each showing the app's icon, its name,
 * and a lock or unlock image depending on whether a password is stored. The list is held by
 * reference, so the owning fragment appends to it and then calls the notify methods. A tap on a
 * row reports that row's position to the ClickPositionListener.
 */
package com.prisatix.socialassistant.managepassword.adapter;

import android.content.Context;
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
import com.prisatix.socialassistant.model.FreeApp;
import com.prisatix.socialassistant.util.Utils;

import java.util.List;

public class PwFreeAppAdapter extends RecyclerView.Adapter<PwFreeAppAdapter.FreeAppHolder> {

    private Context context;
    /**
     * Kept as the caller's own list, not a copy; getItemCount and onBindViewHolder read it live,
     * so every change must be followed by a notify call.
     */
    private List<FreeApp> freeApps;
    private ClickPositionListener listener;

    public PwFreeAppAdapter(Context context, List<FreeApp> freeApps, ClickPositionListener listener) {
        this.context = context;
        this.freeApps = freeApps;
        this.listener = listener;
    }

    @NonNull
    @Override
    public FreeAppHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_manage_pw, parent, false);

        return new FreeAppHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FreeAppHolder holder, int position) {

        FreeApp freeApp = freeApps.get(position);
        Utils.glideLoadIconApp(context, freeApp.getIc(), holder.imgIcon);

        holder.tvName.setText(freeApp.getName());

        // An empty string means no password, so the row shows unlock. Because equals is called on
        // getPassword, every FreeApp must carry a non-null string.
        if (!freeApp.getPassword().equals("")) {
            Glide.with(context).load(R.drawable.lock).into(holder.imgLock);
        } else {
            Glide.with(context).load(R.drawable.unlock).into(holder.imgLock);
        }

        // The lambda captures the position from bind time, so the listener receives the index the
        // row had when it was last bound.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onClick(position);
        });
    }

    @Override
    public int getItemCount() {
        return freeApps.size();
    }

    class FreeAppHolder extends RecyclerView.ViewHolder {

        private ImageView imgIcon, imgLock;
        private TextView tvName;

        FreeAppHolder(@NonNull View itemView) {
            super(itemView);

            imgIcon = itemView.findViewById(R.id.imgIcon);
            tvName = itemView.findViewById(R.id.tvName);
            imgLock = itemView.findViewById(R.id.imgLock);
        }
    }
}
