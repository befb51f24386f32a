package util;

import android.content.Context;
import android.webkit.WebSettings;

public class UserAgentUtil {

    /**
     * The system WebView's user agent with the app's name and version added.
     */
    public static String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context) + " GameHall/" + PackageUtils.getVersionName(context);
    }
}
