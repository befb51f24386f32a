package com.smart.app.gameToOverseas;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import task.Task;
import task.TaskExecutor;

/**
 * Shared by the tests: waits for the app's background tasks and reads the analytics stand-in's log.
 */
public class AppTestSupport {

    /**
     * Waits until every task given to TaskExecutor so far has run, then runs what they posted to
     * the main looper.
     */
    public static void drain() throws InterruptedException {
        CountDownLatch latch = new CountDownLatch(1);
        TaskExecutor.getInstance().execute(new Task() {
            @Override
            protected void run() {
                latch.countDown();
            }
        });
        latch.await(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The analytics events logged so far, each "name key=value ...".
     */
    public static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            events.add(item.msg);
        }
        return events;
    }
}
