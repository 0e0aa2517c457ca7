package network;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET request to the maker's server; the listener, if any, gets the body on the main thread.
 */
public class CzAndHttpGet extends AsyncTask<Void, Void, String> {
    /** Requests are this address plus their query; the setting cz.api.url points it elsewhere. */
    public static String CzApiURL = System.getProperty("cz.api.url", "http://api.example/czapi.aspx?");

    private CzAsyncHttpListener listener;
    private String url;

    public CzAndHttpGet(Context context, CzAsyncHttpListener listener, String url) {
        this.listener = listener;
        this.url = url;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != 200) return null;
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) > 0) out.write(buffer, 0, len);
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String content) {
        if (listener != null) listener.onComplete(content);
    }
}
