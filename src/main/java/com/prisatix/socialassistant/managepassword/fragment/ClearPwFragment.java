/*
 * Asks the user to retype an app's stored password; on a match it notifies a ClearPwListener and
 * closes the screen. getInstance puts the app into the arguments as a Parcelable. onViewCreated
 * reads it back and, for a FreeApp or an InstalledApp, loads the icon and wires both the keyboard
 * Done action and the confirm button to clearPassword with that app's password. It reuses the
 * password-entry layout, with a new title and the show-password toggle hidden.
 */
package com.prisatix.socialassistant.managepassword.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.prisatix.socialassistant.R;
import com.prisatix.socialassistant.fragment.BaseFragment;
import com.prisatix.socialassistant.model.AllApp;
import com.prisatix.socialassistant.model.FreeApp;
import com.prisatix.socialassistant.model.InstalledApp;
import com.prisatix.socialassistant.util.Utils;

public class ClearPwFragment extends BaseFragment {

    private TextView tvTitle;
    private ImageView imgLeft, imgIcon, imgShowPassword;
    TextView tvPassword;
    private EditText edtPassword;
    private Button btnConfirm;

    /**
     * Optional. When it is unset, clearPassword skips the callback but still closes the screen.
     */
    private ClearPwListener listener;

    public interface ClearPwListener {
        void onCleared();
    }

    public static ClearPwFragment getInstance(AllApp app) {
        ClearPwFragment fragment = new ClearPwFragment();
        Bundle bundle = new Bundle();
        // Stored under the key "app", which onViewCreated reads back; only a FreeApp or an
        // InstalledApp gets an icon and handlers.
        bundle.putParcelable("app", app);
        fragment.setArguments(bundle);

        return fragment;
    }

    public void setListener(ClearPwListener clearPwListener) {
        listener = clearPwListener;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // These views are used at once, so initViews must already have run.
        tvTitle.setText(getString(R.string.clear_password));
        btnConfirm.setText(getString(R.string.clear));
        imgShowPassword.setVisibility(View.GONE);
        Utils.focusAndShowKeyboard(activity, edtPassword);

        Bundle bundle = getArguments();
        if (bundle != null) {
            AllApp app = bundle.getParcelable("app");
            // Missing arguments, or any other AllApp subtype, leave the icon empty and the Done
            // key and button without handlers, so only the back arrow responds.
            if (app instanceof FreeApp) {
                FreeApp freeApp = (FreeApp) app;
                Utils.glideLoadIconApp(activity, freeApp.getIc(), imgIcon);

                edtPassword.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        clearPassword(v.getText().toString(), freeApp.getPassword());
                        return true;
                    }

                    return false;
                });

                btnConfirm.setOnClickListener(v -> clearPassword(edtPassword.getText().toString(),
                        freeApp.getPassword()));
            } else if (app instanceof InstalledApp) {
                InstalledApp installedApp = (InstalledApp) app;
                // Glide shows the pass drawable if the icon load fails.
                Glide.with(activity)
                        .load(installedApp.getIcon(activity.getPackageManager()))
                        .error(R.drawable.pass).into(imgIcon);

                edtPassword.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        clearPassword(v.getText().toString(), installedApp.getPassword());
                        return true;
                    }

                    return false;
                });

                btnConfirm.setOnClickListener(v -> clearPassword(edtPassword.getText().toString(),
                        installedApp.getPassword()));
            }
        }

        initActions();
    }

    @Override
    protected int layout() {
        return R.layout.fragment_enter_pw;
    }

    @Override
    protected void initViews(View view) {
        tvTitle = view.findViewById(R.id.tvTitle);
        imgLeft = view.findViewById(R.id.imgLeft);
        imgIcon = view.findViewById(R.id.imgIcon);
        tvPassword = view.findViewById(R.id.tvPassword);
        edtPassword = view.findViewById(R.id.edtPassword);
        imgShowPassword = view.findViewById(R.id.imgShowPassword);
        btnConfirm = view.findViewById(R.id.btnConfirm);
    }

    private void initActions() {
        imgLeft.setOnClickListener(v -> {
            Utils.hideKeyboard(activity);
            activity.onBackPressed();
        });
    }

    /**
     * Compares the strings exactly. For example, stored "1234" and entered "1234 " do not match.
     * On a match the listener runs first, then the keyboard is hidden and the back press leaves
     * this screen.
     */
    private void clearPassword(String enteredPassword, String actualPassword) {
        if (enteredPassword.equals(actualPassword)) {
            if (listener != null) {
                listener.onCleared();
            }

            Utils.hideKeyboard(activity);
            activity.onBackPressed();
        } else {
            tvPassword.setText(R.string.wrong_password);
            tvPassword.setTextColor(Color.RED);
            // After 1000 ms the red warning fades out over 500 ms and then reverses. At the single
            // repeat point the text switches back to the black prompt, so the prompt fades in and
            // the cycle ends about 2000 ms after the miss.
            new Handler().postDelayed(() -> {
                ObjectAnimator outAnimator = ObjectAnimator.ofFloat(tvPassword, "alpha", 1f, 0f);
                outAnimator.setDuration(500);
                outAnimator.setRepeatMode(ObjectAnimator.REVERSE);
                outAnimator.setRepeatCount(1);
                outAnimator.start();

                // The listener is attached just after start. Only onAnimationRepeat does any work,
                // and setRepeatCount(1) makes it fire exactly once.
                outAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        tvPassword.setText(R.string.your_password);
                        tvPassword.setTextColor(Color.BLACK);
                    }
                });
            }, 1000);
        }
    }
}
