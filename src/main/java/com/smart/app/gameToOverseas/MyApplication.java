/*
 * Process-wide setup and shared state. onCreate exposes the singleton and gives non-main processes
 * their own WebView data directory. It also initializes the SDKs and Fresco, loads the
 * notification config on a background task, and registers ControllCenterRecevier for screen,
 * Wi-Fi, connectivity and power broadcasts. As the activity-lifecycle listener, it tracks which
 * activity classes are currently resumed. markStarted and init are one-shot guards that either
 * onCreate (for an authorized user) or MainActivity may trigger first.
 */
package com.smart.app.gameToOverseas;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.webkit.WebView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.multidex.MultiDexApplication;

import data.NotificationConfig;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.analytics.FirebaseAnalytics;

import task.Task;
import task.TaskExecutor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import helper.AppInitializer;

import log.Logger;
import data.SharedPrefs;

public class MyApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {

    /**
     * Set at the start of onCreate; before that, getInstance returns null.
     */
    private static MyApplication instance;

    /**
     * Holds activities from creation until destruction.
     */
    private ArrayList<Activity> activities = new ArrayList<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds class names, not instances, so two live activities of the same class share one entry.
     * Pausing or stopping either one removes it.
     */
    private HashSet<String> activeActivityNames = new HashSet<>();
    private boolean mIsInit = false;
    private boolean mIsStarted = false;

    public FirebaseAnalytics firebaseAnalytics;
    private static Boolean sIsMainProgress;

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Finds the entry whose pid matches this process. It returns null when the context is null,
     * the process list is null, or no entry matches.
     */
    private String getCurrentProcessName(Context context) {
        if (context == null) {
            return null;
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The list is null when there are no running processes.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.pid == android.os.Process.myPid()) {
                return info.processName;
            }
        }
        return null;
    }

    /**
     * WebView设置DataDirectory独享
     */
    private void setWebViewDataDirectorySuffix(@NonNull Context context) {
        // setDataDirectorySuffix exists only from API 28. Every process except the main package
        // process gets its own WebView data directory, suffixed with the process name. A process
        // whose name is not found keeps the default directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 获取进程
            String processName = getCurrentProcessName(context);
            Log.d("MyApplication", "MyApplication.onCreate processName:" + processName);

            // A null process name leaves the default directory untouched, the same as for the main
            // process.
            if (processName != null && !"com.smart.app.game.gameHall".equals(processName)) {
                // 给要启动的进程的webview指定其他的目录
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    /**
     * 注册监听
     */
    private void registerScreenReceiver() {
        // Screen on/off broadcasts are delivered only to receivers registered at runtime, so these
        // actions are added to a filter here rather than declared statically.
        IntentFilter filter = new IntentFilter();
        //屏幕亮
        filter.addAction(Intent.ACTION_SCREEN_ON);
        //屏幕暗
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        //解锁界面
        filter.addAction(Intent.ACTION_USER_PRESENT);

        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        // Registered on the application, so the receiver lives as long as the process.
        registerReceiver(new ControllCenterRecevier(), filter);

    }


    @Keep
    public static void onCreate(Application application, String javaListener, String appId, String senderId) {

    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        return firebaseAnalytics;
    }

    /**
     * Idempotent: later calls return without changing anything. The first stores the launch time
     * that ActivitionNotification reads.
     */
    public void markStarted() {
        if (mIsStarted) {
            return;
        }
        mIsStarted = true;
        SharedPrefs.putLong("last_launch_time", System.currentTimeMillis());
    }

    /**
     * Only the first call flips mIsInit; later calls just log and return.
     */
    public void init() {

        Logger.d("MyApplication", "init --> mIsInit：" + mIsInit);

        if (mIsInit) {
            return;
        }
        mIsInit = true;
    }

    @Override
    public Context getApplicationContext() {
        return super.getApplicationContext();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger.d("MyApplication", "onActivityCreated " + activity.getClass().getName());
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
        activeActivityNames.remove(activity.getClass().getName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        activeActivityNames.remove(activity.getClass().getName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        activeActivityNames.add(activity.getClass().getName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    /**
     * After this activity's name is removed, an empty set means no tracked activity is in the
     * resumed state, and that is logged as background.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        activeActivityNames.remove(activity.getClass().getName());
        boolean isBackground = activeActivityNames.isEmpty();
        Logger.d("MyApplication", "isBackground:" + isBackground);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.d("MyApplication", "onConfigurationChanged " + newConfig);
    }

    @Override
    public void onCreate() {

        this.firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        instance = this;
        super.onCreate();
        final long elapsedRealtime = SystemClock.elapsedRealtime();

        // WebView.setDataDirectorySuffix has to be called before any WebView is created in the
        // process, which is why it runs this early.
        setWebViewDataDirectorySuffix(this);
        registerActivityLifecycleCallbacks(this);
        Logger.d("MyApplication", "MyApplication.onCreate" +
                " getBaseContext:" + getBaseContext() +
                ", sIsMainProgress:" + sIsMainProgress + ", elapsedRealtime:" + elapsedRealtime);

        AppInitializer.initSdks();


        // Fresco must be initialized before any SimpleDraweeView, such as MainActivity's
        // random-play animation, is used.
        Fresco.initialize(this);

        // For a user already marked as authorized, the start time and init flag are set here at
        // process start; otherwise MainActivity.onCreate sets them.
        boolean isAuthorized = SharedPrefs.getBoolean("user_auth", false);
        if (isAuthorized) {
            markStarted();
            init();
        }
        // The config is loaded off the main thread. ControllCenterRecevier loads it again itself
        // if a broadcast arrives while the list is still empty.
        TaskExecutor.getInstance().execute(new Task() {
            @Override
            protected void run() {
                // 加载广播文件
                NotificationConfig.init(MyApplication.getInstance().getApplicationContext());
            }
        });
        registerScreenReceiver();

    }

}
