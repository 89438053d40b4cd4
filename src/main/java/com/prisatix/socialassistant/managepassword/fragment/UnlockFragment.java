/*
 * Asks for the password of a locked app, passed in as an AllApp that is either a FreeApp with a
 * URL or an InstalledApp. onViewCreated picks a branch from the runtime type and wires the
 * keyboard Done action and the unlock button to the matching check. A correct password for a free
 * app shows an interstitial, pops this screen and then opens OpenFreeAppFragment. For an installed
 * app it launches the app's launch intent. A wrong password turns the label red, fades it out and
 * back, and swaps the prompt text back in while the label is hidden.
 */
package com.prisatix.socialassistant.managepassword.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.prisatix.socialassistant.R;
import com.prisatix.socialassistant.aaad.AAAds;
import com.prisatix.socialassistant.fragment.BaseFragment;
import com.prisatix.socialassistant.fragment.OpenFreeAppFragment;
import com.prisatix.socialassistant.model.AllApp;
import com.prisatix.socialassistant.model.FreeApp;
import com.prisatix.socialassistant.model.InstalledApp;
import com.prisatix.socialassistant.util.Utils;

public class UnlockFragment extends BaseFragment {
    private EditText edtPassword;
    private ImageView imgIcon;
    private Button btnUnlock;
    /**
     * This label shows the prompt normally and the wrong-password message after a failed attempt.
     */
    TextView tvPassword;

    @Override
    protected int layout() {
        return R.layout.fragment_unlock;
    }

    /**
     * The app is stored under "app", the key onViewCreated reads, so AllApp must be Parcelable.
     */
    public static UnlockFragment getInstance(AllApp app) {
        UnlockFragment fragment = new UnlockFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("app", app);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null){
            // If the argument is null or another AllApp subtype, neither branch runs and no
            // listeners are attached, so the unlock button does nothing.
            AllApp app = bundle.getParcelable("app");
            if (app instanceof FreeApp)
                openFreeApp((FreeApp) app);
            else if (app instanceof InstalledApp)
                openInstalledApp((InstalledApp) app);
        }

        Utils.focusAndShowKeyboard(activity, edtPassword);
    }

    @Override
    protected void initViews(View view) {
        edtPassword = view.findViewById(R.id.edtPassword);
        tvPassword = view.findViewById(R.id.tvPassword);
        imgIcon = view.findViewById(R.id.imgIcon);
        btnUnlock = view.findViewById(R.id.btnUnlock);
    }

    private void openFreeApp(final FreeApp app) {
        Utils.glideLoadIconApp(activity, app.getIc(), imgIcon);
        // Done and the button run the same check; returning true consumes Done, while other editor
        // actions return false and keep their default handling.
        edtPassword.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                unlockFreeApp(v.getText().toString(), app);
                return true;
            }
            return false;
        });
        btnUnlock.setOnClickListener(v -> unlockFreeApp(edtPassword.getText().toString(), app));
    }

    private void unlockFreeApp(String password, FreeApp app) {
        // A plain string comparison; if the stored password is null, equals returns false and the
        // wrong-password path runs.
        if (password.equals(app.getPassword())) {
            AAAds.showInterstitialBeforeDoAction((entity, position) -> {
                // popBackStack only queues the pop, and OpenFreeAppFragment is added 300 ms later.
                activity.getSupportFragmentManager().popBackStack();
                new Handler().postDelayed(() -> {
                    OpenFreeAppFragment openFreeAppFragment = OpenFreeAppFragment.getInstance(
                            app.getUrl(), app.getRequired_desktop());
                    activity.addFragment(openFreeAppFragment, OpenFreeAppFragment.class.getName(), OpenFreeAppFragment.class.getName());
                }, 300);
                Utils.hideKeyboard(activity);
            });
        } else {
            // Timeline: the text turns red at once; at 1000 ms alpha fades from 1 to 0 over 500
            // ms, then reverses once back to 1. At the repeat point, 1500 ms, the label is
            // invisible, so the swap back to the black prompt text is not seen; it is fully
            // visible again at 2000 ms.
            tvPassword.setText(R.string.wrong_password);
            tvPassword.setTextColor(Color.RED);
            new Handler().postDelayed(() -> {
                ObjectAnimator anim = ObjectAnimator.ofFloat(tvPassword, "alpha", 1, 0);
                anim.setDuration(500);
                anim.setRepeatMode(ObjectAnimator.REVERSE);
                anim.setRepeatCount(1);
                anim.start();
                // The listener is attached after start(), but it still catches the repeat, which
                // comes 500 ms later.
                anim.addListener(new Animator.AnimatorListener() {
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

    /**
     * The icon Drawable comes from the app's ApplicationInfo through PackageManager and is then
     * handed to Glide.
     */
    private void openInstalledApp(final InstalledApp app) {
        PackageManager pm = activity.getPackageManager();
        Glide
                .with(activity)
                .load(app.getInfo().loadIcon(pm))
                .into(imgIcon);
        edtPassword.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                unlockInstalledApp(v.getText().toString(), app);
                return true;
            }
            return false;
        });
        btnUnlock.setOnClickListener(v -> unlockInstalledApp(edtPassword.getText().toString(), app));
    }

    private void unlockInstalledApp(String password, InstalledApp app) {
        if (password.equals(app.getPassword())) {
            // getLaunchIntentForPackage returns null for a package with no launchable activity;
            // the user then gets a toast and stays on this screen.
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage(app.getInfo().packageName);
            if (intent != null) {
                // NEW_TASK opens the target app in its own task rather than on top of this
                // activity's task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                activity.getSupportFragmentManager().popBackStack();
            } else
                Toast.makeText(activity, getString(R.string.cant_open_app), Toast.LENGTH_SHORT).show();
        } else {
            // A failed attempt gives the same red-message and fade feedback as the free-app path.
            tvPassword.setText(R.string.wrong_password);
            tvPassword.setTextColor(Color.RED);
            new Handler().postDelayed(() -> {
                ObjectAnimator anim = ObjectAnimator.ofFloat(tvPassword, "alpha", 1, 0);
                anim.setDuration(500);
                anim.setRepeatMode(ObjectAnimator.REVERSE);
                anim.setRepeatCount(1);
                anim.start();
                anim.addListener(new Animator.AnimatorListener() {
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

    /**
     * unlockDrawer runs on every destruction, whether the user unlocked or left the prompt.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.unlockDrawer();
    }
}
