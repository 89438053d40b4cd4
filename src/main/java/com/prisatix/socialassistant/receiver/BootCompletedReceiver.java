/*
 * On any broadcast it receives, this starts AssistiveService if the service preference is enabled.
 * On Android M and later, overlay permission must also be granted.
 */
package com.prisatix.socialassistant.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.prisatix.socialassistant.preferences.ServicePref;
import com.prisatix.socialassistant.service.AssistiveService;

public class BootCompletedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ServicePref.isEnable()) {
            // Before M there is no runtime overlay grant to check, so the service starts without
            // checking.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(context))
                    startAssistive(context);
            }else startAssistive(context);
        }
    }

    private void startAssistive(Context context){
        Intent service = new Intent(context, AssistiveService.class);
        // From O on, a background start must use startForegroundService, and the service must then
        // call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(service);
        } else context.startService(service);
    }
}
