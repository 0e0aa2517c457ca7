package wellanor.download;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import wellanor.ZipUtils;

/**
 * Downloads a zip to zipPath and, when asked, unpacks it into unzipDir. The handler then gets one
 * message: what 0 on success, else what 1 with the reason as a String in obj.
 */
public class Async_download extends AsyncTask<String, Integer, String> {
    private static final long NEEDED_SPACE = 50L * 1024 * 1024;

    private String zipPath;
    private String unzipDir;
    private boolean unzip;
    private Handler handler;

    public Async_download(Activity activity, String zipPath, String unzipDir, boolean unzip, Handler handler) {
        this.zipPath = zipPath;
        this.unzipDir = unzipDir;
        this.unzip = unzip;
        this.handler = handler;
    }

    /** False when the save folder has less than 50 MB free. */
    public boolean prepare_download() {
        File dir = new File(zipPath).getParentFile();
        dir.mkdirs();
        return dir.getUsableSpace() >= NEEDED_SPACE;
    }

    /** Returns null on success, else the reason. */
    @Override
    protected String doInBackground(String... urls) {
        File zip = new File(zipPath);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() != 200) return "下载失败,服务器没有这个课程包";
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(zip);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) out.write(buffer, 0, len);
            out.close();
            in.close();
            if (unzip) {
                ZipUtils.upZipFile(zip, unzipDir);
                zip.delete();
            }
            return null;
        } catch (Exception e) {
            zip.delete();
            return "下载失败,请检查网络";
        }
    }

    @Override
    protected void onPostExecute(String reason) {
        Message msg = new Message();
        msg.what = reason == null ? 0 : 1;
        msg.obj = reason;
        handler.sendMessage(msg);
    }
}
