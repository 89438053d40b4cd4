/*
 * Static helpers for icons, dp sizes and the soft keyboard. Both icon loaders look up a drawable
 * by its resource name and pass the resulting id to Glide.
 */
package com.prisatix.socialassistant.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class Utils {

    /**
     * A free app's icon is the drawable named by its "ic" column.
     */
    public static void glideLoadIconApp(Context context, String ic, ImageView imageView) {
        // Looks up the name at run time, so it has to match the name of a drawable in this
        // package.
        int icon = context.getResources().getIdentifier(ic, "drawable", context.getPackageName());
        Glide.with(context).load(icon).into(imageView);
    }

    /**
     * A touch icon is the drawable named as TouchPref keeps it ("a1" and so on).
     */
    public static void glideLoadIconTouch(Context context, String icon, ImageView imageView) {
        glideLoadIconApp(context, icon, imageView);
    }

    public static int dpToPx(int dp) {
        // Uses the system display density: 72dp at a density of 2.75 gives 198px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // When nothing has focus, the decor view still supplies a window token for hiding the
        // keyboard.
        if (view == null) view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void focusAndShowKeyboard(Context context, EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Posted so that the request runs after the focus change has been handled.
        editText.post(() -> imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT));
    }
}
