package usercenter;

import android.content.Context;
import android.util.Log;

/**
 * Starts the third-party SDKs of the channel, once the user has agreed to the privacy terms.
 * This build bundles none, so starting them records the app id and key they would be given.
 */
public class InitManyThirdSDK {
    public static String startedAppId;
    public static String startedAppKey;

    public void init(Context context, String appId, String appKey) {
        int agreed = context.getSharedPreferences("privacy_agree", Context.MODE_PRIVATE).getInt("privacy_agree", 0);
        if (agreed != 1 || startedAppId != null) return;
        startedAppId = appId;
        startedAppKey = appKey;
        Log.i("InitManyThirdSDK", "third-party SDKs started for " + appId);
    }
}
