/*
 * Application object that holds the screen size, scale factors and lesson state shared by the
 * views. At start-up it picks the channel configuration from manifest meta-data, then starts the
 * third-party SDKs. calcDeviceInfo turns the screen size into scales against a 1024 by 768 design.
 */
package wellanor;

import android.app.Application;
import android.app.ProgressDialog;

import com.Platconst;

import usercenter.InitManyThirdSDK;

public class pyApp extends Application 
{
	public  int  g_nScreenWidth;
	public int g_nScreenHeight;
	public float g_nDensity;
	public  double g_nScale;
	public  int g_nWidthOffset;
	public  int g_nHeightOffset;
	public  int g_curPackage = 1;
	public  int g_nCurIndexDay = -1;
	/**
	 * When true, layouts use one uniform scale and centre the design with offsets. Otherwise x and
	 * y scale separately.
	 */
	public static boolean g_appEqualRatio = false;
	public  double g_nScaleX;
	public  double g_nScaleY;
	public  ProgressDialog  g_loading;
	public  pyDownloadManager g_dm;
	public  int g_serverLessonCount = 30;
	public static PYStructInfo g_iniInfos;
	public static String MI_APP_ID = "YOUR_MI_APP_ID";  
	public static String MI_APP_KEY = "YOUR_MI_APP_KEY";
	public static boolean isWantFinishMainAct;
	@Override
	public void onCreate()
	{
		super.onCreate();
	    Platconst.platform = Platconst.getAppMetaData(getApplicationContext(), "MULT_CHANNEL");
	    Platconst.initConfig(Platconst.platform);
	    InitManyThirdSDK sdk = new InitManyThirdSDK();
	    sdk.init(getApplicationContext(), MI_APP_ID, MI_APP_KEY);
	}
	
	//当前的课程
	public int g_curLesson;
	public int g_curLessonIndex;
	public int curIndexDay = 0;
	public int g_playVideoIndex = 0;
	public boolean isfirstgo = true;
	
	/**
	 * g_nScreenWidth and g_nScreenHeight must be set first. The final g_nScale is the smaller
	 * ratio. For example, 1280 by 800 gives 1.25 and about 1.042, so g_nScale is about 1.042. With
	 * equal ratio the width offset is then (1280 - 1066.7) / 2, about 106, and the height offset
	 * is 0.
	 */
	public void calcDeviceInfo()
	{
		double xScale = (double)g_nScreenWidth / 1024;
		double yScale = (double)g_nScreenHeight / 768;
		g_nScaleX = xScale;
		g_nScaleY = yScale;
		if (xScale < yScale)
			g_nScale = xScale;
		else
			g_nScale = yScale;
		if (g_nScale >= 1)
			g_nScale = 1;
		if (g_nScaleX < g_nScaleY)
			g_nScale = g_nScaleX;
		else
			g_nScale = g_nScaleY;
		if (g_appEqualRatio)
		{
			g_nWidthOffset = (int)((1024 * g_nScaleX - 1024 * g_nScale) / 2);
			g_nHeightOffset = (int)((768 * g_nScaleY - 768 * g_nScale) / 2);
		}
		else
		{
			g_nWidthOffset = 0;
			g_nHeightOffset = 0;
		}
	}
}
