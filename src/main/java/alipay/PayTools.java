/*
 * Static helpers for the payment flow. They show a single reusable toast on the UI thread and keep
 * per-lesson purchase flags in the gameDatas SharedPreferences, mirrored in pyApp.g_iniInfos. They
 * also hold a restart flag and a parser that splits a text block into lines. Buy records are the
 * strings "1" or "0" under keys BUY_PACK0, BUY_PACK1 and so on.
 */
package alipay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import wellanor.PYStructInfo;
import wellanor.ParentsCoursePagePro;
import wellanor.pyApp;

public class PayTools {
	
	public static String DOWNLOAD_SERVER_ROOT = "http://ipdl.example/hlxpyhd/";
	
	public static double DEV_SCALE_W;
	public static double DEV_SCALE_H;
	
	/**
	 * Toast state is static and the posted runnable reads these fields only when it runs, so if
	 * two calls queue before it runs, both runs use the later call's values.
	 */
	public static Toast toast_obj;
	public static String toast_msg;
	public static Context toast_act;
	public static boolean toast_short;

	/**
	 * The context must be an Activity; the previous toast is cancelled first, so only the newest
	 * message stays on screen.
	 */
	public static void showAToast(Context act, String msg, boolean isShort) {
		toast_short = isShort;
		toast_msg = msg;
		toast_act = act;

		((Activity) act).runOnUiThread(new Runnable() {
			public void run() {

				if (toast_obj != null) {
					toast_obj.cancel();
				}
				if (toast_short) {
					toast_obj = Toast.makeText(toast_act, toast_msg,
							Toast.LENGTH_SHORT);
				} else {
					toast_obj = Toast.makeText(toast_act, toast_msg,
							Toast.LENGTH_LONG);
				}
				toast_obj.show();
			}
		});
	}

	/**
	 * Marks lessons 0 to g_serverLessonCount-1 as bought both in preferences and in memory, then
	 * refreshes the course page when parent is a ParentsCoursePagePro.
	 */
	public static void writeAllBuyRecord(pyApp mApp,ViewGroup parent){
		
		PYStructInfo g_iniInfos = pyApp.g_iniInfos;
		Context context = mApp.getApplicationContext();
		
		for (int i = 0; i < mApp.g_serverLessonCount; i++) {
			dm_write(context, "BUY_PACK"+i, "1");
			g_iniInfos.g_pyLesson[i].hasBought = true;
		}
		// The user center pays from its own view; only the course page shows the lessons.
		if (parent instanceof ParentsCoursePagePro)
			((ParentsCoursePagePro)parent).setFiveCoverflowPageAndCurrentItem();

	}
	
	/**
	 * Reads only BUY_PACK5 as the marker for the whole purchase.
	 */
	public static int readAllBuyRecord(Context context){
		return dm_readasint(context, "BUY_PACK5");
	}
	
	public static void writeAllBuyRecord(pyApp mApp){
		
		PYStructInfo g_iniInfos = pyApp.g_iniInfos;
		Context context = mApp.getApplicationContext();
		
		for (int i = 0; i < mApp.g_serverLessonCount; i++) {
			dm_write(context, "BUY_PACK"+i, "1");
			g_iniInfos.g_pyLesson[i].hasBought = true;
		}

	}
	
	/**
	 * Starts at 3, so lessons 0 to 2 keep their state; with 6 lessons it resets BUY_PACK3 to
	 * BUY_PACK5.
	 */
	public static void clearAllBuyRecord(pyApp mApp) {

		PYStructInfo g_iniInfos = pyApp.g_iniInfos;
		Context context = mApp.getApplicationContext();

		for (int i = 3; i < mApp.g_serverLessonCount; i++) {
			dm_write(context, "BUY_PACK" + i, "0");
			g_iniInfos.g_pyLesson[i].hasBought = false;
		}

	}
	
	public static void dm_write(Context c, String key, String value) {
		// Mode 0 is MODE_PRIVATE, and commit writes synchronously before returning.
		SharedPreferences userInfo = c.getSharedPreferences("gameDatas", 0);
		SharedPreferences.Editor editor = userInfo.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public static int dm_readasint(Context c, String key) {
		SharedPreferences userInfo = c.getSharedPreferences("gameDatas", 0);
		String rst = userInfo.getString(key, "");
		// A missing key yields "", and Integer.parseInt then throws NumberFormatException.
		int out = Integer.parseInt(rst);
		return out;
	}

	public static void setRestartActivity(Context c){
		
		setIntValueByKey(c,"restart_act",1);
	}
	
	public static void clearRestartActivity(Context c){
		
		setIntValueByKey(c,"restart_act",0);
	}
	
	public static int getRestartActivity(Context c){
		
		return getIntValueByKey(c,"restart_act",0);
		
	}
	
	public static void setIntValueByKey(Context c, String key, int value){
		
		// The key also serves as the preferences file name, so each flag lives in its own file.
		SharedPreferences userInfo = c.getSharedPreferences(key, 0);
		SharedPreferences.Editor editor = userInfo.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public static int getIntValueByKey(Context c,String key,int defValue){
		
		SharedPreferences userInfo = c.getSharedPreferences(key, 0);
		return userInfo.getInt(key,defValue);
	}
	
	/**
	 * Returns the lines of text, skipping lines that contain # and empty lines; with
	 * deleteNameHeader, the part up to the first = is removed, e.g. "title=a=b" becomes "a=b".
	 */
	public static String[] readLongText(String text,boolean deleteNameHeader) {

		InputStream fis = new ByteArrayInputStream(text.getBytes());
		BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
		StringBuffer sb = new StringBuffer();
		String[] rst = null;
		int lines = 0;

		try {

			String s = null;

			try {
				while ((s = reader.readLine()) != null) {
					if (s.contains("#") || s.equals("\n") || s.equals("\r") || s.equals("")) {
						continue;// 含#的行为注解，不读入缓冲区
					}
					if (deleteNameHeader && s.contains("=")) {
						s = s.substring(s.indexOf("=") + 1);// 删除等号及其前面的名称
					}
					sb.append(s + "\n");	//换行作为分隔符
					lines++;
				}

				rst = new String[lines];
				// Splitting on the added newlines replaces the array sized above; trailing empty
				// strings are dropped, so input with no kept lines gives a one-element array
				// holding "".
				rst = sb.toString().split("\n");

			} catch (IOException e1) {
				e1.printStackTrace();
			}

		} finally {
			try {
				reader.close();
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Null only when reading throws IOException.
		return rst;
	}
	
}
