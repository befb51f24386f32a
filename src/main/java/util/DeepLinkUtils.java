package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import log.Logger;

public class DeepLinkUtils {

    /**
     * Starts the activity that the link (an intent: or app-scheme uri) resolves to. Returns
     * whether one was started.
     */
    public static boolean handleDeepLink(Context context, String link) {
        try {
            Intent intent = Intent.parseUri(link, Intent.URI_INTENT_SCHEME);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                return false;
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.error("DeepLinkUtils", "handleDeepLink " + link, e);
            return false;
        }
    }
}
