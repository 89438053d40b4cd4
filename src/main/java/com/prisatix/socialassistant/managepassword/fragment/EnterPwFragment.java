/*
 * Collects a new password in two steps. The user types it, the input panel slides out and back in
 * asking for it again, and only an identical second entry is passed to SetPwListener.onFinished
 * before the screen closes. getInstance stores an icon string and a package name in the arguments;
 * onViewCreated shows the icon from the first when present, otherwise from the installed package.
 * The Done key and the confirm button both call confirmPassword, whose step is held in isNextStep,
 * and a toggle switches the field between masked and visible text.
 */
package com.prisatix.socialassistant.managepassword.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.prisatix.socialassistant.R;
import com.prisatix.socialassistant.fragment.BaseFragment;
import com.prisatix.socialassistant.util.Utils;

public class EnterPwFragment extends BaseFragment {

    private ImageView imgIcon, imgLeft, imgShowPassword;
    private TextView tvPassword;
    private EditText edtPassword;
    private LinearLayout container;
    private Button btnConfirm;

    /**
     * Starts false, so the first tap of the toggle makes the text visible.
     */
    private boolean isShowPw = false;
    /**
     * False while the first entry is awaited and true once it is accepted. It never returns to
     * false, so after a mismatch the screen keeps asking for the second entry.
     */
    private boolean isNextStep = false;
    /**
     * The accepted first entry, which the second entry is compared against.
     */
    private String password;

    private SetPwListener listener;

    public interface SetPwListener {
        void onFinished(String password);
    }

    /**
     * Either value may be null; when both are given, icon takes precedence.
     */
    public static EnterPwFragment getInstance(String icon, String pkgName) {
        EnterPwFragment enterPwFragment = new EnterPwFragment();
        Bundle bundle = new Bundle();
        bundle.putString("icon", icon);
        bundle.putString("pkgName", pkgName);
        enterPwFragment.setArguments(bundle);

        return enterPwFragment;
    }

    public void setListener(SetPwListener setPwListener) {
        listener = setPwListener;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Listeners are wired before the arguments are read, and every view must already be bound
        // by initViews.
        initActions();

        Bundle bundle = getArguments();
        if (bundle != null) {
            String icon = bundle.getString("icon");
            String pkgName = bundle.getString("pkgName");

            if (icon != null) {
                Utils.glideLoadIconApp(activity, icon, imgIcon);
            } else if (pkgName != null) {
                // A package that is not installed only logs the error and leaves the icon unset.
                try {
                    Glide.with(activity).load(activity.getPackageManager()
                            .getApplicationIcon(pkgName)).error(R.drawable.pass).into(imgIcon);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e("TAG", "PackageManager.NameNotFoundException: " + e.getMessage());
                }
            }
        }
    }

    @Override
    protected int layout() {
        return R.layout.fragment_enter_pw;
    }

    @Override
    protected void initViews(View view) {
        imgIcon = view.findViewById(R.id.imgIcon);
        imgLeft = view.findViewById(R.id.imgLeft);
        container = view.findViewById(R.id.container);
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

        imgShowPassword.setOnClickListener(v -> {
            if (isShowPw) {
                isShowPw = false;
                // Both branches move the cursor back to the end after the input type changes, and
                // swap the image to match the new state.
                edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                edtPassword.setSelection(edtPassword.length());
                imgShowPassword.setImageResource(R.drawable.hide_pass);
            } else {
                isShowPw = true;
                edtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                edtPassword.setSelection(edtPassword.length());
                imgShowPassword.setImageResource(R.drawable.show_pass);
            }
        });

        edtPassword.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                confirmPassword();

                return true;
            }
            return false;
        });

        btnConfirm.setOnClickListener(v -> confirmPassword());
    }

    private void confirmPassword() {
        if (!isNextStep) {
            // An empty first entry is rejected with a toast, and the step does not advance.
            if (TextUtils.isEmpty(edtPassword.getText())) {
                Toast.makeText(activity, getString(R.string.edt_empty),
                        Toast.LENGTH_SHORT).show();
            } else {
                // The step and the password are recorded before the animation starts, so a confirm
                // during the slide is already treated as the second entry.
                isNextStep = true;
                password = edtPassword.getText().toString();

                Animation outAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_out);
                container.startAnimation(outAnimation);
                outAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    // The prompt, the cleared field and the OK label are swapped in while the
                    // panel is out of view, and then slide_in_2 brings it back.
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        tvPassword.setText(getString(R.string.reenter_password));
                        edtPassword.setText("");
                        btnConfirm.setText(android.R.string.ok);
                        Animation inAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_in_2);
                        container.startAnimation(inAnimation);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        } else {
            // Compares the strings exactly. For example, a first entry "abc" followed by "abc"
            // finishes, while "Abc" only shows the mismatch toast and leaves the typed text in
            // place.
            if (!edtPassword.getText().toString().equals(password)) {
                Toast.makeText(activity, getString(R.string.pw_not_match), Toast.LENGTH_SHORT).show();
            } else {
                if (listener != null) listener.onFinished(password);

                Utils.hideKeyboard(activity);
                activity.onBackPressed();
            }
        }
    }
}
