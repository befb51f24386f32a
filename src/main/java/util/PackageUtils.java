/*
 * Thin helpers that read the app's own package from its Context. getVersionName asks the
 * PackageManager for package info with no optional flags, which is enough to fill versionName.
 */
package util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {

    /**
     * The manifest's versionName, or "" when the package can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
