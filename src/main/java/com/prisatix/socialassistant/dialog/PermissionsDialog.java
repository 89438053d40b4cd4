/*
 * Both permissions are read from the system each time they are needed. onResume refreshes the two
 * marks after the user comes back from a settings screen, and onDismiss reads both again so the
 * listener gets their state at closing. Tapping a row that is already granted does nothing.
 */
package com.prisatix.socialassistant.dialog;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.prisatix.socialassistant.R;

/**
 * One row for drawing over other apps and one for usage access, each marked granted or not and
 * opening its system screen when not. Closing tells the listener what is granted.
 */
public class PermissionsDialog extends DialogFragment {
    /**
     * setListener has to be called before the dialog closes, because onDismiss calls the listener
     * without checking it.
     */
    private PermissionsListener listener;
    private ImageView imgDrawOverlay, imgUsageStats;
    /**
     * Set in onCreateView and used by both checks, so the checks work only after the view exists.
     */
    private Context context;

    public interface PermissionsListener {
        void onClosed(boolean hasDrawOverlay, boolean hasUsageStats);
    }

    public void setListener(PermissionsListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = requireContext();
        View view = inflater.inflate(R.layout.dialog_permissions, container, false);
        imgDrawOverlay = view.findViewById(R.id.imgDrawOverlay);
        imgUsageStats = view.findViewById(R.id.imgUsageStats);
        view.findViewById(R.id.rowDrawOverlay).setOnClickListener(v -> {
            // The package: URI opens the overlay screen for this app itself rather than the full
            // list of apps.
            if (!hasDrawOverlay()) startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName())));
        });
        view.findViewById(R.id.rowUsageStats).setOnClickListener(v -> {
            // Opens the general usage-access list, where the user finds this app.
            if (!hasUsageStats()) startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        });
        view.findViewById(R.id.btnClose).setOnClickListener(v -> dismiss());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs on return from a settings screen, so a permission granted there updates its
        // mark without reopening the dialog.
        imgDrawOverlay.setImageResource(hasDrawOverlay() ? R.drawable.checked : R.drawable.uncheck);
        imgUsageStats.setImageResource(hasUsageStats() ? R.drawable.checked : R.drawable.uncheck);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        listener.onClosed(hasDrawOverlay(), hasUsageStats());
    }

    private boolean hasDrawOverlay() {
        return Settings.canDrawOverlays(context);
    }

    private boolean hasUsageStats() {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Only an exact MODE_ALLOWED counts as granted; checkOpNoThrow returns a mode instead of
        // throwing.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }
}
