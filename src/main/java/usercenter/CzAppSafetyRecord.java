/*
 * Sends an open-app report (func 30) and ignores the answer. It runs only when the stored
 * privacy_agree value is 1, and carries the package, channel, version name, Android ID, a seconds
 * time stamp and an MD5 signature.
 */
package usercenter;

import android.content.Context;
import android.provider.Settings;

import com.Platconst;

import cn.lanbedor.wellanor.BuildConfig;
import network.CzAndHttpGet;
import network.CzHttpNetworkUtils;

/**
 * Tells the maker's server that the app was opened, once the user has agreed to the privacy terms.
 */
public class CzAppSafetyRecord {

    public void sendOpenAppLog(Context context) {
        int agreed = context.getSharedPreferences("privacy_agree", Context.MODE_PRIVATE).getInt("privacy_agree", 0);
        if (agreed != 1) return;
        String app = context.getPackageName();
        String mac = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String ts = CzHttpNetworkUtils.ts();
        // The signature hashes the salt, the package and the time stamp, joined with an
        // underscore; for example, app x at ts 100 signs the salt followed by "x_100".
        String vs = CzHttpNetworkUtils.md5("YOUR_APP_SALT" + app + "_" + ts);
        String url = CzAndHttpGet.CzApiURL + "func=30&app=" + app + "&ch=" + Platconst.platform
                + "&vn=" + BuildConfig.VERSION_NAME + "&mac=" + mac + "&ts=" + ts + "&vs=" + vs;
        // The null listener means the server's answer, or its failure, is dropped.
        new CzAndHttpGet(context, null, url).execute();
    }
}
