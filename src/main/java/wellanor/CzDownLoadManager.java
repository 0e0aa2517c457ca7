/*
 * Fetches a named zip pack from a server root into the app's files directory and reports the
 * outcome to a Handler the caller supplies. The constructor stores the Activity and sets the
 * static save directory. The caller then registers a Handler with setDownLoadMsgHandle and calls
 * downFileByName. That method checks connectivity and passes control to startDownload, which runs
 * an Async_download task and relays its result through sendMsg: 3 on success, -1 on failure, with
 * taskId in arg1. The threadProcessing flag stays set while a task runs and blocks a second start.
 */
package wellanor;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import wellanor.download.Async_download;
import wellanor.download.NetUtils;

public class CzDownLoadManager {
    private Activity baseContext;                 //上下文环境
    protected pyApp theApp;                     //全局变量
    private Handler handler;                    //消息处理器

    /**
     * Read once when the class loads. The system property cz.pack.url overrides the default, and
     * pack names are appended directly, so the value needs a trailing slash.
     */
    private static final String serverRoot = getServerRoot();
    /**
     * Static, so every manager shares one directory. It ends with a slash because names are
     * appended with no separator.
     */
    public static String saveDir = "";
    public long curDownFileSize = 0;
    public long curDownTotalSize = 0;
    public boolean isDownLoading = false;
    /**
     * Copied into arg1 of each message sendMsg posts, so one Handler can tell several managers
     * apart.
     */
    public int taskId = -1;
    public int packIndex = -1;              //用以标识下载包的索引
    /**
     * Set by startDownload and cleared when its task reports back or preparation fails.
     * downFileByName returns early while it is true.
     */
    boolean threadProcessing = false;

    public static String getServerRoot(){
        return System.getProperty("cz.pack.url", "http://downloads.example/packs/");
    }

    /**
     * 构造函数，需要带上context
     *
     * @param activity
     */
    public CzDownLoadManager(Activity activity) {
        setActivityPoint(activity);
        setSaveDir(activity);
    }

    /**
     * 初始化下载目录
     */
    public static void setSaveDir(Context context) {
        saveDir = "";
        saveDir = context.getFilesDir() + "/";
    }

    public static String getSaveDir() {
        return saveDir;
    }

    public void setActivityPoint(Activity activity) {
        baseContext = activity;
    }

    /**
     * 判断文件是否存在
     *
     * @param fileName 文件名
     * @return
     */
    public boolean isFileExist(String fileName) {
        boolean exists = false;

        // Tests the extraction path startDownload gives Async_download; e.g. pack1 gives saveDir +
        // pack1. java.io.File drops the trailing slash, so a plain file of that name also counts.
        File file = new File(saveDir + fileName + "/");
        if (file.exists())
            exists = true;
        return exists;
    }

    public void setDownLoadMsgHandle(Handler handler) {
        // Must be set before downFileByName, since sendMsg posts every result to this Handler.
        this.handler = handler;
    }

    /**
     * 判断网络状态
     *
     * @return 0:无网络连接 1:移动网络 2：其他网络
     */
    private int checkNetworkInfo() {
        int iConType = 0;
        // NetUtils code -1 becomes 0 and 4 becomes 1; every other code becomes 2.
        int netType = NetUtils.getNetworkType(baseContext);
        if (netType == -1) {
            iConType = 0;
        } else if (netType == 4) {
            iConType = 1;
        } else {
            iConType = 2;
        }
        return iConType;
    }

    /**
     * 通过文件名开始下载HTTP服务器上的zip压缩包
     *
     * @param fileName 下载包的名字
     */
    public void downFileByName(String fileName) {
        // A download of this manager still running takes no second one.
        if (isDownLoading || threadProcessing)
            return;
        // Without an Activity there can be no toasts or network check, so the call ends with only
        // a log line and nothing is sent to the handler.
        if (baseContext == null) {
            Log.e("DOWN_ERROR", "Error:Please Set Context...");
            return;
        }

        int iConType = checkNetworkInfo();
        if (iConType == 0) {
            Log.e("DOWN_ERROR", "Error:Please Check the Network...");
            Toast.makeText(baseContext.getApplicationContext(), "下载失败,请检查网络", Toast.LENGTH_LONG).show();
            // With no connection the caller's handler still receives failure code -1.
            sendMsg(-1);
        } else {
            if (iConType == 1) {
                Toast.makeText(baseContext.getApplicationContext(), "当前使用的是移动网络,请注意流量哦", Toast.LENGTH_LONG).show();
            }
            startDownload (fileName);
        }
    }

    private void startDownload(String fileName) {
        threadProcessing = true;
        // 构造下载路径
        final String filepath = saveDir + fileName + ".zip";
        // This local Handler shadows the field: it takes the task's result and forwards it through
        // sendMsg. The no-argument constructor binds it to the current thread's Looper, so
        // startDownload must run on a thread that has one, normally the UI thread.
        Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // 下载任务完成后提示下载结果
                if (msg.what == 0) {
                    // A what of 0 counts as success. Both branches clear threadProcessing so a new
                    // download can start.
                    threadProcessing = false;
                    Toast.makeText(baseContext, "下载成功", Toast.LENGTH_SHORT).show();
                    sendMsg(3);
                } else {
                    threadProcessing = false;
                    // On failure obj must be a String, which becomes the toast text.
                    String msgr = (String) msg.obj;
                    Toast.makeText(baseContext, msgr, Toast.LENGTH_SHORT).show();
                    sendMsg(-1);
                } // end if
            }// end handleMessage
        };
        Async_download task = new Async_download(baseContext, filepath, saveDir + fileName, true, handler);
        if (task.prepare_download()) {
            task.execute(serverRoot + fileName + ".zip");
        } else {
            // When prepare_download returns false, the flag is cleared here and no code reaches
            // the caller's handler.
            threadProcessing = false;
            Toast.makeText(baseContext, "下载失败 本机容量不足50MB", Toast.LENGTH_SHORT).show();
        } // end if
    }

    /**
     * 下载并解压资源包
     *
     * @param packageName
     */
    private void downLoadPackage(String packageName) {
        File file = new File(saveDir);
        if (!file.exists()) {
            file.mkdir();
        }

        File myTempFile = new File(saveDir + packageName
                + ".zip");
        if (!myTempFile.exists()) {
            try {
                myTempFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        sendMsg(0);
        String filePath = serverRoot + packageName + ".zip";
        int downValue = downloadFile(filePath, myTempFile);
        if (downValue != 1) {
            sendMsg(2);

            if (myTempFile.exists()) {
                try {
                    File dirFile = new File(saveDir + packageName + "/");
                    if (!dirFile.exists()) {
                        dirFile.mkdir();
                    }
                    ZipUtils.upZipFile(myTempFile, saveDir + packageName + "/");
                    myTempFile.delete();
                    sendMsg(3);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            sendMsg(-1);
        }
    }

    /**
     * 执行文件下载任务
     */
    private int downloadFile(String url, File file) {
        try {
            URL myURL = new URL(url);
            URLConnection conn = myURL.openConnection();
            HttpURLConnection httpConnection = (HttpURLConnection) conn;
            httpConnection.setDoInput(true);
            httpConnection.connect();
            int resCode = httpConnection.getResponseCode();

            if (resCode == 200) {
                InputStream input = httpConnection.getInputStream();

                FileOutputStream fos = new FileOutputStream(file);

                int len = 0;
                byte[] buffer = new byte[1024];
                curDownTotalSize = httpConnection.getContentLength();
                curDownFileSize = 0;

                while ((len = input.read(buffer)) > 0) {
                    fos.write(buffer, 0, len);
                    curDownFileSize += len;
                    sendMsg(1);
                }

                fos.flush();
                fos.close();
                input.close();
                curDownFileSize = curDownTotalSize;
                return 0;
            }
        } catch (IOException e) {
        }
        return 1;
    }

    private void sendMsg(int msg) {
        Message tMsg = new Message();
        tMsg.what = msg;
        tMsg.arg1 = taskId;
        handler.sendMessage(tMsg);
    }
}
