/*
 * The url and desktop flag travel in the arguments bundle that getInstance fills. onViewCreated
 * needs webView, which initViews stores, to set up and load the page. A back callback tied to the
 * view lifecycle steps back through the page history before back is allowed to pop the fragment.
 */
package com.prisatix.socialassistant.fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.prisatix.socialassistant.R;
import com.prisatix.socialassistant.db.DbConstant;

/**
 * Opens a free app's url in the app's own web view, as a desktop browser when the app requires
 * it. Back goes back in its pages first.
 */
public class OpenFreeAppFragment extends BaseFragment {
    private static final String DESKTOP_USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64) "
            + "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0.0.0 Safari/537.36";

    private WebView webView;

    public static OpenFreeAppFragment getInstance(String url, int requiredDesktop) {
        OpenFreeAppFragment fragment = new OpenFreeAppFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putInt("required_desktop", requiredDesktop);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int layout() {
        return R.layout.fragment_open_free_app;
    }

    @Override
    protected void initViews(View view) {
        webView = view.findViewById(R.id.webView);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Bundle bundle = requireArguments();
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Only a stored YES switches to desktop mode; any other value keeps the web view's default
        // mobile settings.
        if (bundle.getInt("required_desktop") == DbConstant.YES) {
            // The desktop agent, a wide viewport and overview mode lay the page out at desktop
            // width, zoomed out to fit the screen.
            settings.setUserAgentString(DESKTOP_USER_AGENT);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
        }
        // With a plain WebViewClient, links load inside this web view instead of being handed to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(bundle.getString("url"));

        // Tied to the view lifecycle, the callback is dropped when the fragment's view is
        // destroyed.
        activity.getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    // Removing itself first lets the back press sent again reach the next handler
                    // and pop this fragment, instead of coming back here.
                    remove();
                    activity.getOnBackPressedDispatcher().onBackPressed();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.unlockDrawer();
    }
}
