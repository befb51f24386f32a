/*
 * Sends each event and its parameters to the FirebaseAnalytics instance that MyApplication holds.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;

import com.smart.app.gameToOverseas.MyApplication;

/**
 * Hands each event to the application's FirebaseAnalytics.
 */
public class Analytics {

    public static void onEvent(Context context, String event, Bundle params) {
        MyApplication.getInstance().getFirebaseAnalytics().logEvent(event, params);
    }
}
