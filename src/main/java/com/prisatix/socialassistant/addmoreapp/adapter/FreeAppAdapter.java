/*
 * Binds free apps into rows of the shared item layout, each showing an icon, a name and a checked
 * or unchecked mark taken from the app's assistant flag. The adapter holds the caller's list
 * object itself. refreshAdapter therefore changes that list's contents in place rather than
 * swapping it. Row taps report only a position through the owner's listener, and the owner decides
 * what a tap changes and calls back to redraw.
 */
package com.prisatix.socialassistant.addmoreapp.adapter;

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
import com.prisatix.socialassistant.db.DbConstant;
import com.prisatix.socialassistant.model.FreeApp;
import com.prisatix.socialassistant.util.Utils;

import java.util.List;

public class FreeAppAdapter extends RecyclerView.Adapter<FreeAppAdapter.FreeAppHolder> {

    private Context context;
    /**
     * The constructor assigns the caller's list directly, so the owner's later additions to it
     * show up here once it calls a notify method.
     */
    private List<FreeApp> freeApps;
    private ClickPositionListener listener;

    public FreeAppAdapter(Context context, List<FreeApp> freeApps, ClickPositionListener listener) {
        this.context = context;
        this.freeApps = freeApps;
        this.listener = listener;
    }

    @NonNull
    @Override
    public FreeAppHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_add_app, parent, false);
        return new FreeAppHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FreeAppHolder holder, int position) {
        FreeApp app = freeApps.get(position);
        Utils.glideLoadIconApp(context, app.getIc(), holder.imgIcon);
        holder.tvName.setText(app.getName());
        // Only YES counts as checked; any other flag value shows the unchecked mark.
        if (app.getAssistant() == DbConstant.YES) {
            Glide.with(context).load(R.drawable.checked).into(holder.imgSelected);
        } else {
            Glide.with(context).load(R.drawable.uncheck).into(holder.imgSelected);
        }
    }

    @Override
    public int getItemCount() {
        return freeApps.size();
    }

    /**
     * The held list is emptied and refilled rather than replaced, so the owner's reference stays
     * valid, and every row is then rebound.
     */
    public void refreshAdapter(List<FreeApp> list) {
        freeApps.clear();
        freeApps.addAll(list);
        notifyDataSetChanged();
    }

    class FreeAppHolder extends RecyclerView.ViewHolder {

        private ImageView imgIcon, imgSelected;
        private TextView tvName;

        FreeAppHolder(@NonNull View itemView) {
            super(itemView);
            imgIcon = itemView.findViewById(R.id.imgIcon);
            tvName = itemView.findViewById(R.id.tvName);
            imgSelected = itemView.findViewById(R.id.imgSelected);
            // The listener is set once per holder and reads getLayoutPosition at tap time, so a
            // recycled holder reports the row it shows now, not the row it was created for.
            itemView.setOnClickListener(v -> {
                // With no listener, taps are simply ignored.
                if (listener != null) {
                    listener.onClick(getLayoutPosition());
                }
            });
        }
    }
}
