package com.prisatix.socialassistant.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.prisatix.socialassistant.R;
import com.prisatix.socialassistant.aaad.AssistiveAds;
import com.prisatix.socialassistant.db.installedapp.InstalledAppDAO;

/**
 * Started by a tap in the floating panel, with the extra "app" (a FreeApp) or "pkgName" (an
 * installed app): shows the panel's interstitial, then opens the app and finishes.
 */
public class InterstitialAdsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app opens and this activity finishes only when the callback runs, so nothing happens
        // here until then.
        AssistiveAds.showInterstitialAfterThreeTimes((entity, position) -> {
            openApp();
            finish();
        });
    }

    private void openApp() {
        String pkgName = getIntent().getStringExtra("pkgName");
        // An empty password means none, so only an installed app without one is launched directly.
        if (pkgName != null && new InstalledAppDAO(this).getPassword(pkgName).equals("")) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(pkgName);
            if (intent != null) {
                // NEW_TASK starts the other app in its own task instead of on top of this one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                // getLaunchIntentForPackage gives null when the package has no launcher activity.
                Toast.makeText(this, R.string.cant_open_app, Toast.LENGTH_SHORT).show();
            }
        } else {
            // A free app, or an installed app that asks for its password first, opens in
            // MainActivity.
            Intent intent = new Intent(this, MainActivity.class);
            // Copies "app" or "pkgName" across, so MainActivity can tell what to open.
            intent.putExtras(getIntent());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
}
