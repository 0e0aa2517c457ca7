package com;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The release channel (pub, mi or xtc) this build was made for, read from the manifest.
 */
public class Platconst {
    public static String platform = "pub";

    /** The application's meta-data value for key, or null when there is none. */
    public static String getAppMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Takes the channel; one that is not pub, mi or xtc counts as pub. */
    public static void initConfig(String channel) {
        if ("mi".equals(channel) || "xtc".equals(channel)) {
            platform = channel;
        } else {
            platform = "pub";
        }
    }
}
