/*
 * Maps the active network to a small int code for callers such as
 * CzHttpNetworkUtils.checkNetworkInfo.
 */
package wellanor.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

    /** -1: no network, 4: mobile network, 1: wifi or another network. */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that exists but is not connected yet also counts as none.
        if (info == null || !info.isConnected()) return -1;
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 4 : 1;
    }
}
