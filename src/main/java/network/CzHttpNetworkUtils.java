package network;

import android.content.Context;

import java.security.MessageDigest;

import wellanor.download.NetUtils;

public class CzHttpNetworkUtils {

    /** -1 when there is no network, else the type NetUtils gives. */
    public static int checkNetworkInfo(Context context) {
        return NetUtils.getNetworkType(context);
    }

    /** Lower-case hex MD5 of the UTF-8 bytes. */
    public static String md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Seconds since the epoch, as the server's time stamps. */
    public static String ts() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
