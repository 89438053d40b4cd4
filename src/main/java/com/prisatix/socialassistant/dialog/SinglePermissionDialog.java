/*
 * isAsked tells apart the first onResume, when the dialog appears, from the one after the user
 * comes back from the overlay settings screen. Only the second one reports a result and closes the
 * dialog.
 */
package com.prisatix.socialassistant.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.prisatix.socialassistant.R;

/**
 * Asks for drawing over other apps: its button opens the system's screen for it, and coming back
 * tells the listener whether it is now granted. Cancelling tells it false.
 */
public class SinglePermissionDialog extends DialogFragment {
    private PermissionListener listener;
    /**
     * Set when the settings screen is launched, so a result is reported only after the user has
     * actually gone there.
     */
    private boolean isAsked;

    public interface PermissionListener {
        void onResult(boolean isGranted);
    }

    public void setListener(PermissionListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_single_permission, container, false);
        view.findViewById(R.id.btnAllow).setOnClickListener(v -> {
            isAsked = true;
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + requireContext().getPackageName())));
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isAsked) {
            // Reads the permission again, because the user may leave the settings screen without
            // granting it.
            listener.onResult(Settings.canDrawOverlays(requireContext()));
            dismiss();
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Back or a tap outside reports false. dismiss() in onResume does not trigger onCancel, so
        // each path reports only once.
        listener.onResult(false);
    }
}
