/*
 * Builds the grid in code: three columns, so the six names fill two rows, with each image loaded
 * by name through Utils. Picking an icon does not close the dialog; the listener only receives the
 * name.
 */
package com.prisatix.socialassistant.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.prisatix.socialassistant.util.Utils;

/**
 * Shows the touch icons that TouchPref can hold; a tap hands the icon's name to the listener.
 */
public class TouchIconDialog extends DialogFragment {
    private static final String[] ICONS = {"a1", "a2", "a3", "a4", "a5", "a6"};

    private TouchIconListener listener;

    public interface TouchIconListener {
        void onSelected(String icon);
    }

    public void setListener(TouchIconListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        GridLayout grid = new GridLayout(getContext());
        grid.setColumnCount(3);
        // Cells of 72dp with 12dp padding on every side leave 48dp for each icon.
        int size = Utils.dpToPx(72);
        int padding = Utils.dpToPx(12);
        for (String icon : ICONS) {
            ImageView imageView = new ImageView(getContext());
            imageView.setPadding(padding, padding, padding, padding);
            Utils.glideLoadIconTouch(getContext(), icon, imageView);
            // Each lambda captures its own icon name from the loop.
            imageView.setOnClickListener(v -> listener.onSelected(icon));
            grid.addView(imageView, size, size);
        }
        return grid;
    }
}
