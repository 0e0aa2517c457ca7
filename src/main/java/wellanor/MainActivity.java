/*
 * Runs the whole app in one activity that shows one page at a time inside a container view and
 * swaps pages when a page posts a message to the shared handler. Pages receive that handler
 * through setContextHandler and send what=1 to change scene, 2 to download a package, 3 to control
 * background music and 1000 to play a sound effect. The activity also owns the sound pool, the
 * looping title music, a two-press back exit and a rest reminder that fires after a number of
 * 15-minute intervals stored in the "gameDatas" preferences. onPause and onResume pass pause and
 * resume on to the current page, except while CzPurchaseView.mMiPayProcessing is set.
 */
package wellanor;

import alipay.CzPurchaseView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Toast;

import cn.lanbedor.wellanor.R;

import usercenter.CzAppSafetyRecord;

@SuppressLint("HandlerLeak")
public class MainActivity extends Activity {
	/**
	 * Static so other classes can reach the application object; it stays null until onCreate
	 * assigns it from the application context.
	 */
	public static pyApp theApp = null;		         //唯一一个全局应用对象
	
	/**
	 * The one page now shown; replaceScene removes and deallocs it before building the next, and
	 * the lifecycle methods forward pause and resume to it.
	 */
	private pyBaseLayout curActiveLayout = null;     //当前活动的页面
	/**
	 * Container inside mainLayout; every page and the mask layer are added to and removed from
	 * this view, never from mainLayout directly.
	 */
	private pyBaseLayout self = null;                //管理所有页面的页面
	
	private AbsoluteLayout mainLayout = null;        //全局布局
	/**
	 * Built once in onCreate and reused; it is added above the page for scenes 16 and 18 and
	 * removed when a page whose hasMask is true is replaced.
	 */
	private pyMaskLayer masklayer = null;		     //所有子页面共享的遮罩层
	
	private SoundPool mainSoundPool = null;
	/**
	 * Slot order is the protocol for message 1000. Only slots 0 to 18 are loaded; index 17 is also
	 * played by alertIndulge.
	 */
	private int[] sndIds = new int[30];			     //音效ID
	
	//bgm
	private MediaPlayer bgmPlayer = null;
	
	/**
	 * Counts the 15-minute intervals since the last rest alert; it is reset to 0 when the alert is
	 * shown.
	 */
	private int mRestCount = 0;		                 //防沉迷计数
	/**
	 * Milliseconds: 15 × 60 × 1000 = 900000.
	 */
	public final static long restInterval = 900000;     //15分钟
	
	/**
	 * True for 2 seconds after a first back press; a second press inside that window exits.
	 */
	private boolean bShowToast = false;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        CzDownLoadManager.setSaveDir(this);
		
		//初始化音效池
		mainSoundPool = new SoundPool( 4, AudioManager.STREAM_MUSIC, 100);
		sndIds[0] = mainSoundPool.load(this, R.raw.py_buttonclick, 1);
		sndIds[1] = mainSoundPool.load(this, R.raw.py_gameright, 1);
		sndIds[2] = mainSoundPool.load(this, R.raw.py_gamewrong, 1);
		sndIds[3] = mainSoundPool.load(this, R.raw.py_lesson2adv, 1);
		sndIds[4] = mainSoundPool.load(this, R.raw.pyad_buysuc, 1);
		sndIds[5] = mainSoundPool.load(this, R.raw.pyad_changerole, 1);
		sndIds[6] = mainSoundPool.load(this, R.raw.pyad_man_lostsnd, 1);
		sndIds[7] = mainSoundPool.load(this, R.raw.pyad_man_nosnd, 1);
		sndIds[8] = mainSoundPool.load(this, R.raw.pyad_man_winsnd, 1);
		sndIds[9] = mainSoundPool.load(this, R.raw.pyad_rollshop, 1);
		sndIds[10] = mainSoundPool.load(this, R.raw.pyad_shopnomore, 1);
		sndIds[11] = mainSoundPool.load(this, R.raw.pyad_wear, 1);
		sndIds[12] = mainSoundPool.load(this, R.raw.pyad_gamesnd_win, 1);
		sndIds[13] = mainSoundPool.load(this, R.raw.pyad_gamesnd_lost, 1);
		sndIds[14] = mainSoundPool.load(this, R.raw.pyad_gamesnd_dhappy, 1);
		sndIds[15] = mainSoundPool.load(this, R.raw.pyad_gamesnd_rhappy, 1);
		sndIds[16] = mainSoundPool.load(this, R.raw.py_tomorrow, 1);
		sndIds[17] = mainSoundPool.load(this, R.raw.arc_effect_indulge, 1);
		sndIds[18] = mainSoundPool.load(this, R.raw.py_songunplay, 1);
		
		//初始化mainLayout
		mainLayout = new AbsoluteLayout(this);
		setContentView(mainLayout);
		
		//不开启休眠
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		self = new pyBaseLayout(this);
		mainLayout.addView(self);
		
		theApp = (pyApp) getApplicationContext();
		theApp.g_nScreenWidth = getWindowManager().getDefaultDisplay().getWidth();
		theApp.g_nScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
		
		theApp.g_nDensity = getResources().getDisplayMetrics().density;
		theApp.calcDeviceInfo();
		theApp.g_loading = new ProgressDialog(this);
		pyApp.g_iniInfos = new PYStructInfo(this);	
		theApp.g_dm = new pyDownloadManager();
		theApp.g_dm.theApp = theApp;
		theApp.g_dm.iniInfos = pyApp.g_iniInfos;
		
		// The first page is built here directly as GameStart; scene 1 in replaceScene builds
		// PYGameStart instead.
		GameStart gs = new GameStart(this);
		gs.setContextHandler(handler);
		gs.initData();
		self.addView(gs);
		
		
		masklayer = new pyMaskLayer(this);
		masklayer.initData();
		
		//首页
		curActiveLayout = gs;
		
		
		//启动防沉迷提示
		handler.postDelayed(restReminder, restInterval);
		
		//打开应用日志
		new CzAppSafetyRecord().sendOpenAppLog(this);
	}

	//处理指令协议
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler was created on the main thread, so handleMessage already runs there and
			// runOnUiThread runs the switch at once, before msg is reused.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// arg1 carries the scene, package number, music command or sound slot; arg2 is
					// used only by what=1. Any other what value is ignored.
					switch(msg.what)
					{
					case 1:              //切换场景
						replaceScene(msg.arg1, msg.arg2);
						break;
					case 2:              //下载包
						downPack(msg.arg1);
						break;
					case 3:              //背景音乐控制
						bgmProc(msg.arg1);
						break;
					case 1000:		     //播放音效
						// arg1 indexes sndIds directly, so a value outside 0 to 29 throws
						// ArrayIndexOutOfBoundsException.
						mainSoundPool.play(sndIds[msg.arg1], 1, 1, 0, 0, 1);
						break;
					}
							
				}
				
			});
		}
	};
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	//下载包
	private void downPack(int n)
	{
		// Stored so downHandler knows which package flag to write when the download reports
		// completion.
		theApp.g_curPackage = n;
		CzDownLoadManager mdm = new CzDownLoadManager(this);	
		mdm.setDownLoadMsgHandle(downHandler);
		// For n = 3 the requested name is "hz_3_w".
		String filename = "hz_"+n+"_w";
		mdm.downFileByName(filename);
		
		//死等
		theApp.g_loading.setMessage("loading...");
		theApp.g_loading.setCancelable(false);
		theApp.g_loading.setIndeterminate(true);
		// The dialog cannot be cancelled by the user; only downHandler closes it, on message -1 or
		// 3.
		theApp.g_loading.show();
	}
	
	@SuppressLint("NewApi")
	private Handler downHandler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
            if (!Thread.currentThread().isInterrupted()) {  
         	// what=3 records the finished package, e.g. key "isDownLoad3" = "1" for package 3,
         	// then closes the dialog; -1 closes it without recording; other codes leave it
         	// showing.
         	switch (msg.what)  
            {  
            case -1:  
         	  theApp.g_loading.dismiss();
         	  break;
            case 3: 
         	  //记录写入已下载标志  
         	   dm_write("isDownLoad" + theApp.g_curPackage, "1");
         	   theApp.g_loading.dismiss();  
         	   break;  
            default:  
        	  break; 
            }          
            }  
        }  
          
    };
	
	
	private void replaceScene(int sceneIndex,int m_fromPage)   //切换场景
	{
		// The mask is removed before the page, and dealloc runs after the page leaves the view
		// tree.
		if(curActiveLayout!=null)  //从旧场景移除
		{
			if(curActiveLayout.hasMask)
				self.removeView(masklayer);
			self.removeView(curActiveLayout);
			curActiveLayout.dealloc();
			curActiveLayout = null;
		}
	
		// m_fromPage means a different thing per scene: the page came from for 2, a song index for
		// 4 and 5, a page for 7 to 9, a word for 10, a jump page for 17 and a game index for 18.
		// An unknown index leaves curActiveLayout null.
		switch (sceneIndex) {

		case 1:    //首页
			PYGameStart go = new PYGameStart(this);
			go.setContextHandler(handler);
			go.initData();
			self.addView(go);
			curActiveLayout = go;
			break;
		case 2:   //上课页
			PYLessonPlayer lp = new PYLessonPlayer(this);
			lp.m_fromPage = m_fromPage;
			lp.setContextHandler(handler);
			lp.initData(); 
			self.addView(lp);
			curActiveLayout = lp;
			break;
		case 3:   //课程列表页
			PYLessonList ll = new PYLessonList(this);
			ll.setContextHandler(handler);
			ll.initData();
			self.addView(ll);
			curActiveLayout = ll;
			break;
		case 4:  //歌曲列表页
			PYSongList sl = new PYSongList(this);
			sl.setContextHandler(handler);
			sl.initData();
			sl.setSongIndex(m_fromPage);
			self.addView(sl);
			curActiveLayout = sl;
			break;
		case 5:  //演唱页
			PYSongPlayer sp = new PYSongPlayer(this);
			sp.m_songIndex = m_fromPage;
			sp.setContextHandler(handler);
			sp.initData();
			self.addView(sp);
			curActiveLayout = sp;
			break;
		case 6:  //DYM列表页
			PYDYMList dyml = new PYDYMList(this);
			dyml.setContextHandler(handler);
			dyml.initData();
			self.addView(dyml);
			curActiveLayout = dyml;
			break;
		case 7:  //SM列表页
			PYSMList sml = new PYSMList(this);
			sml.setContextHandler(handler);
			sml.initData();
			sml.setPage(m_fromPage);
			self.addView(sml);
			curActiveLayout = sml;
			break;
		case 8:  //FYM列表页
			PYFYMList fyml = new PYFYMList(this);
			fyml.setContextHandler(handler);
			fyml.initData();
			fyml.setPage(m_fromPage);
			self.addView(fyml);
			curActiveLayout = fyml;
			break;
		case 9:  //ZTRD列表页
			PYZTRDList ztrdl = new PYZTRDList(this);
			ztrdl.setContextHandler(handler);
			ztrdl.initData();
			ztrdl.setPage(m_fromPage);
			self.addView(ztrdl);
			curActiveLayout = ztrdl;
			break;
		case 10: //临摹板
			PYTracingBoard tb = new PYTracingBoard(this);
			tb.setContextHandler(handler);
			tb.setWord(m_fromPage);
			tb.initData();
			self.addView(tb);
			curActiveLayout = tb;
			break;
		case 11: //家长首页
			ParentsHomePage php = new ParentsHomePage(this);
			php.setContextHandler(handler);			
			self.addView(php);	
			curActiveLayout = php;
			php.initData();
			break;
		case 12: //家长课程
			ParentsCoursePagePro pcp = new ParentsCoursePagePro(this);
			pcp.setContextHandler(handler);
			pcp.initData();	
			self.addView(pcp);
			curActiveLayout = pcp;
			break;					
		case 13: //统计
			ParentsStatisticsPage psp = new ParentsStatisticsPage(this);
			psp.setContextHandler(handler);
			psp.initData();			
			self.addView(psp);
			curActiveLayout = psp;
			break;		
		case 14: //设置
			ParentsSettingPage ptp = new ParentsSettingPage(this);
			ptp.setContextHandler(handler);
			ptp.initData();
			self.addView(ptp);	
			curActiveLayout = ptp;
			break;	
		case 15: //推荐页
			ParentsRecommendPage prp = new ParentsRecommendPage(this);
			prp.setContextHandler(handler);
			prp.initData();
			self.addView(prp);	
			curActiveLayout = prp;
			break; 
		case 16: //角色乐园
			AdvMain adv = new AdvMain(this);
			adv.setContextHandler(handler);
			adv.initData();			
			self.addView(adv);
			curActiveLayout = adv;
			
			//启用蒙板
			adv.hasMask = true;
			// Added after the page so it draws above it; hasMask makes the next replaceScene
			// remove it.
			self.addView(masklayer);
			break;
		case 17: //角色乐园地图
		    AdvMap map = new AdvMap(this);
		    map.nNeedJumpPage = m_fromPage;
		    map.setContextHandler(handler);
			map.initData();
			self.addView(map);
			curActiveLayout = map;
			break;
		case 18: //角色乐园中的游戏
			AdvGame ag = new AdvGame(this);
			ag.m_nGameIndex = m_fromPage;
			ag.setContextHandler(handler);
			ag.initData();
			self.addView(ag);
			curActiveLayout = ag;
			
			//启用蒙板
			ag.hasMask = true;
			self.addView(masklayer);
			break;
			
		}

	}
	
	private void bgmProc(int bgmid)
	{
		// 1 restarts the title music from the beginning and 2 stops it; any other value does
		// nothing.
		switch (bgmid) {
		
		case 1:   
			playTitleBgm();
			break;
		
		case 2:  
			stopTitleBgm();
			break;
		
		}
	}
	
	private void playTitleBgm()
	{
		// The old player is released first so only one looping instance ever plays.
		if(bgmPlayer!=null)
		{
			bgmPlayer.stop();
			bgmPlayer.release();
			bgmPlayer = null;
		}
		bgmPlayer = MediaPlayer.create(this, R.raw.py_titlebgm);
		bgmPlayer.setLooping(true);
		bgmPlayer.start();
	}
	
	private void stopTitleBgm()
	{
		if(bgmPlayer!=null)
		{
			bgmPlayer.stop();
			bgmPlayer.release();
			bgmPlayer = null;
		}
	}
	
	/**
	 * commit writes synchronously, so the value is stored when this returns.
	 */
	public void dm_write(String key, String value) {  
        SharedPreferences sp = getSharedPreferences("gameDatas",  
                MODE_PRIVATE);  
        SharedPreferences.Editor editor = sp.edit();  
        editor.putString(key, value);  
        editor.commit();  
    } 
	
	/**
	 * A missing key is stored as "0" and read as 0; a stored value that is not an integer makes
	 * parseInt throw NumberFormatException.
	 */
	public int dm_readasint(String key)  
	{  	
	  SharedPreferences sp = getSharedPreferences( "gameDatas",MODE_PRIVATE ); 	  
      String value = sp.getString(key, "");  
      if(value.equals(""))  
      {  
    	  dm_write(key, "0");  
    	  return 0;  
      }  
     return Integer.parseInt(value);  
	}  
	
	private Runnable restReminder = new Runnable() {
		public void run() {
			mRestCount++;
			// With KEY_IndulgeLV 0 the alert fires after the first interval (15 minutes); with 2
			// it fires after the third (45 minutes). After an alert nothing is rescheduled here;
			// the dialog button does that.
			if(dm_readasint("KEY_IndulgeLV")+1 <= mRestCount)
			{
				//提醒
				mRestCount = 0;
				alertIndulge();
			}else{
				handler.postDelayed(restReminder, restInterval);
			}
			
		}
	};
	

	@Override
	public void onBackPressed(){
		if(bShowToast)
		{
			try{
			if(curActiveLayout!=null)  //从旧场景移除
			{
				self.removeView(curActiveLayout);
				curActiveLayout.dealloc();
				curActiveLayout = null;
			}			
			finish();
			// finish alone would leave the process alive; System.exit ends it.
			System.exit(0);
			}catch(Exception e){}
			
		}else{
			Toast.makeText(this, "再按一次,退出应用", Toast.LENGTH_SHORT).show();
			bShowToast = true;
			// Clears the flag after 2000 ms, so a later back press only shows the toast again.
			handler.postDelayed(new Runnable()
			{
				public void run()
				{
					bShowToast = false;
				}
			}, 2000);
		}
		
		return;
	}
	
	private void alertIndulge()
	{
		// The page stays paused while the dialog is open and resumes only from the button handler.
		curActiveLayout.pause();
		mainSoundPool.play(sndIds[17], 1, 1, 0, 0, 1);
		new AlertDialog.Builder(this).setTitle("休息一下吧")  
        .setMessage("小朋友，今天学习很久了，该让眼睛休息一下啦！")  
        .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {            
            @Override  
            public void onClick(DialogInterface dialog, int which) { 
            	// Removing first keeps at most one reminder pending before the 15-minute count
            	// restarts.
            	handler.removeCallbacks(restReminder);
            	handler.postDelayed(restReminder, restInterval);
            	curActiveLayout.resume();
            }  
        })  
        .show(); 
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// During a payment the activity keeps the reminder, music and page running; the matching
		// branch in onResume only redraws the page.
		if(CzPurchaseView.mMiPayProcessing)return;
		
		// The rest reminder counts only while the app is in use; onResume starts it again.
		handler.removeCallbacks(restReminder);
		if(bgmPlayer!=null)
		{
			bgmPlayer.pause();
		}
		
		if(curActiveLayout!=null)
		{
			curActiveLayout.pause();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Checked before anything else so a finish request wins over the payment and resume steps.
		if(pyApp.isWantFinishMainAct)
		{
			finish();
			System.exit(0);
			return;
		}
		
		if(CzPurchaseView.mMiPayProcessing)
		{
			curActiveLayout.invalidate();
			return;
		}
		
		// Each resume restarts a full interval and leaves at most one reminder pending; mRestCount
		// keeps its value across pauses.
		handler.removeCallbacks(restReminder);
		handler.postDelayed(restReminder, restInterval);
		if(bgmPlayer!=null)
		{
			bgmPlayer.start();
		}
		
		if(curActiveLayout!=null)
		{
			curActiveLayout.resume();
		}
	}
	
	@Override
	protected void onDestroy() {
		// The reminder is cancelled and both audio players are released before the activity is
		// torn down.
		handler.removeCallbacks(restReminder);
		stopTitleBgm();
		mainSoundPool.release();
		GameStart.videoView = null;
		super.onDestroy();
	}
	
	private void showPayUi()
	{
	}

}
