/*
 * Turns device-state broadcasts into attempts to schedule the activation notification. The
 * broadcasts are screen on/off and unlock, closing of system dialogs, Wi-Fi and connectivity
 * changes, boot, power connection and battery changes. Every matched action except a non-charging
 * battery change makes the same call on the ActivitionNotification singleton. Before dispatching,
 * the receiver makes sure the notification config has been loaded.
 */
package com.smart.app.gameToOverseas;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;

import data.NotificationConfig;

import com.smart.app.gameToOverseas.notification.ActivitionNotification;

import log.Logger;

public class ControllCenterRecevier extends BroadcastReceiver {

    public static String TAG = "ControllCenterReceiver";

    @Override public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        // MyApplication.onCreate loads the config on a background task, so a broadcast can arrive
        // before that load has filled the list. In that case the config is loaded again here,
        // synchronously, on the receiver's thread.
        if (NotificationConfig.instance.getNoti().size() == 0) {
            // 加载广播文件
            NotificationConfig.init(MyApplication.getInstance().getApplicationContext());
        }

        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            Logger.d(TAG, "screen on");
            ActivitionNotification.getInstance().scheduleActivitionNotification(context);
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            Logger.d(TAG, "screen off");
            ActivitionNotification.getInstance().scheduleActivitionNotification(context);
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            Logger.d(TAG, "screen unlock");
            ActivitionNotification.getInstance().scheduleActivitionNotification(context);
        } else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            Logger.w(TAG, " receive Intent.ACTION_CLOSE_SYSTEM_DIALOGS");
            ActivitionNotification.getInstance().scheduleActivitionNotification(context);
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action) || WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action) || ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            Logger.d(TAG, "监听wifi广播");
            ActivitionNotification.getInstance().scheduleActivitionNotification(context);

        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            Logger.d(TAG, "开机广播");
            ActivitionNotification.getInstance().scheduleActivitionNotification(context);
        } else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
            Logger.d(TAG, "插入电源");
            ActivitionNotification.getInstance().scheduleActivitionNotification(context);

        } else if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            Logger.d(TAG, "拔出电源");
            // A missing status extra falls back to 0, which is not BATTERY_STATUS_CHARGING, so
            // nothing is scheduled.
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;
            if (isCharging) {
                Logger.d(TAG, "充电中");
                ActivitionNotification.getInstance().scheduleActivitionNotification(context);
            }
        }
    }

}
