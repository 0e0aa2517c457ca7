/*
 * Plays one song's stretch of a downloaded lesson video and signals the owning context when that
 * stretch ends. initData stacks the video, the button layer self, the dialog layer dlgLayer and a
 * mask, seeks to the song's start and starts a logic timer whose message 888 ticks run
 * on_proc_time against the song's end time. A touch shows a home button for three seconds;
 * pressing it pauses the video and pops a leave dialog whose yes button ends the song and whose no
 * button resumes. m_songIndex must be set before initData, and dealloc cancels the timer.
 */
package wellanor;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;

import cn.lanbedor.wellanor.R;

import java.util.Timer;

public class PYSongPlayer extends pyBaseLayout {
	/**
	 * True while the home button is visible; touches only show it when false, and its click only
	 * acts when true.
	 */
	private boolean m_bIsShowHome=false;
	/**
	 * True while the leave dialog is up; it blocks the home button so the dialog cannot be
	 * reopened over itself.
	 */
	private boolean m_bIsPause=false;
	private CzVideoView movieView;
	/**
	 * Index into iniInfos.g_pySong that picks the lesson video and the start and end times in
	 * seconds.
	 */
	public int m_songIndex; 
    private PYStructInfo iniInfos =theApp.g_iniInfos;	
	private Timer logicTimer;
    public pyBaseLayout self;
    public pyBaseLayout dlgLayer;
    /**
     * Only this constructor creates self and dlgLayer, which initData, the listeners and touch
     * handling all dereference.
     */
    public PYSongPlayer(Context context) {
		super(context);
		self=new pyBaseLayout(context);
		dlgLayer=new pyBaseLayout(context);
	}

	public PYSongPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PYSongPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	/**
	 * Also carries hideHomeRunnable, so the home button is hidden on this handler's thread.
	 */
	final Handler timerhandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 888) {
					on_proc_time();
				}
			super.handleMessage(msg);
		}
	};
	private OnClickListener buttonEventListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int buttontag=v.getId();
			// Tag 1 (yes) sends 1000 and then the same two messages on_proc_time sends at the
			// song's end; tag 2 (no) sends 1000 and closes the dialog.
			if (buttontag == 1) {
				czTools.sendMsg(avContextHandler, 1000, 0, 0);
				czTools.sendMsg(avContextHandler, 3, 1, 0);
				czTools.sendMsg(avContextHandler, 1, 4, m_songIndex);
			}else if (buttontag == 2) {
				czTools.sendMsg(avContextHandler, 1000, 0, 0);
				hideLeave();
			}
			// While paused by the dialog, only tags 1 and 2 reach this point, so tag 14 is
			// ignored.
			if(m_bIsPause==true)
				return;
			if (buttontag == 14 && m_bIsShowHome) {
				czTools.sendMsg(avContextHandler, 1000, 0, 0);
				showLeave();
			}
		}
	};
   public void initData(){
        // For baseLesson 3 this gives the save directory plus "lqsl3/movie_class3.3gp".
        addVideo(CzDownLoadManager.getSaveDir()+"lqsl"+iniInfos.g_pySong[m_songIndex].baseLesson
        		+"/movie_class"+ iniInfos.g_pySong[m_songIndex].baseLesson+".3gp");
        // Children added later draw on top, so the buttons, dialog and mask sit above the video
        // added by addVideo.
        this.addView(self);
        this.addView(dlgLayer);
        pyMaskLayer mask=new pyMaskLayer(getContext());
        mask.initData();
        this.addView(mask);
    	// timeStart is in seconds: 2.5 becomes a seek to 2500 ms.
    	movieView.seekTo((int)(iniInfos.g_pySong[m_songIndex].timeStart*1000.0f));
    	{
    		View btn=czTools.createButton(getContext(), 950, 58,R.drawable.btnhome, R.drawable.btnhome2, 14, self, 0.5, 0.5);
    		btn.setOnClickListener(buttonEventListener);
    		View btnhome=self.getChildByTag(14);
    		btnhome.setVisibility(View.INVISIBLE);
    	}
    	// The dialog layer's tags are 4 for the backdrop, 3 for the panel, 1 for yes and 2 for no;
    	// the loops over tags 1 to 4 depend on this.
    	czTools.addPicF(getContext(), 0, 0, R.drawable.maskboard, 4, 1.0, 1.0, dlgLayer, 0.0, 0.0);
		czTools.addPicF(getContext(), 512, 384, R.drawable.py_song_dlg, 3, 1.0, 1.0, dlgLayer, 0.5, 0.5);
		{
			View btnYes=czTools.createButton(getContext(), 410, 453, R.drawable.py_lesson_btnyes, 
					R.drawable.py_lesson_btnyes2, 1, dlgLayer, 0.5, 0.5);
			btnYes.setOnClickListener(buttonEventListener);
			View btnNo=czTools.createButton(getContext(), 630, 453, R.drawable.py_lesson_btnno, 
					R.drawable.py_lesson_btnno2, 2, dlgLayer, 0.5, 0.5);
			btnNo.setOnClickListener(buttonEventListener);
		}
		for (int i=0; i<4; i++) {
			View p = dlgLayer.getChildByTag(i+1);
			if(p!=null)
				p.setVisibility(View.INVISIBLE);
		}
    	logicTimer = czTools.scheduleTimer(timerhandler, 888, 100);
   }
   private void showLeave()
   {
	   m_bIsPause=true;
	   movieView.pause();
	   for (int i=0; i<4; i++) {
			View p = dlgLayer.getChildByTag(i+1);
			if (p != null) {
				p.setVisibility(View.VISIBLE);
				
				// Tags 1 to 3 grow from 0 to 1.2 over 200 ms, and aniListenerScale1 then settles
				// each back to 1.0.
				if (i < 3) { // 不对最外层进行动画!!!
					Animation anim = czTools.createScaleAni(0, 0, 1.2f, 1.2f, 0, 200);
					anim.setAnimationListener(aniListenerScale1);
					p.startAnimation(anim);
				}
			}
		}
   }
   private void hideLeave()
   {
	   m_bIsPause=false;
	   movieView.start();
	   for (int i=0; i<4; i++) {
			View p = dlgLayer.getChildByTag(i+1);
			if (p != null) {
				p.setVisibility(View.INVISIBLE);
			}
		}
   }
   private void on_proc_time()
   {
	   // Position is in ms and timeEnd in seconds: at 12500 ms with timeEnd 12.0, 12.5 >= 12.0, so
	   // the video pauses.
	   if((float)(movieView.getCurrentPosition()/1000.0)>=iniInfos.g_pySong[m_songIndex].timeEnd){
		   if(movieView!=null)
			   movieView.pause();
		   czTools.sendMsg(avContextHandler, 3, 1, 0);
		   czTools.sendMsg(avContextHandler, 1, 4, m_songIndex);
	   }
   }
   
   public Animation.AnimationListener aniListenerScale1 = new Animation.AnimationListener() {

		public void onAnimationEnd(Animation animation) {
			for (int i=0; i<3; i++) {
				View p = dlgLayer.getChildByTag(i+1);
				// One listener is shared by three views, so the ended animation is matched to its
				// view to start that view's shrink.
				if (p != null && animation.equals(p.getAnimation())) {
					p.clearAnimation();
					p.startAnimation(czTools.createScaleAni(1.2f, 1.2f, 1.0f, 1.0f, 0, 100));
					break;
				}
			}
		}
		public void onAnimationRepeat(Animation animation) {
			System.out.println("onAnimationRepeat");
		}
		public void onAnimationStart(Animation animation) {
			
		}
		};
		public Animation.AnimationListener aniListenerTrans=new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				System.out.println("onAnimationRepeat");
			}
			
			// Hides the home button and clears m_bIsShowHome, like hideHome, for any animation
			// using this listener.
			@Override
			public void onAnimationEnd(Animation animation) {
				View btnhome=self.getChildByTag(14);
				if(btnhome!=null)
				{
					btnhome.setVisibility(View.INVISIBLE);
					btnhome.clearAnimation();
					m_bIsShowHome=false;
				}
			}
		};
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int Action = event.getAction();
		int sx = (int)event.getX();
		int sy = (int)event.getY();
		
		if (Action == MotionEvent.ACTION_DOWN) {
		ccTouchesBegan(sx, sy);
	}
		return true;
	}
	private void ccTouchesBegan(int x,int y)
	{
	     // Only a touch while hidden schedules the hide, so further touches within the three
	     // seconds do not extend it.
	     if(m_bIsShowHome==false){
	    	 m_bIsShowHome=true;
			View btnhome=self.getChildByTag(14);
			btnhome.setVisibility(View.VISIBLE);
			timerhandler.postDelayed(hideHomeRunnable, 3000);
		}
	}
	private Runnable hideHomeRunnable=new Runnable() {
		
		@Override
		public void run() {
		  hideHome();
		}
	};
	private void hideHome()
	{
		m_bIsShowHome=false;
		View btnhome=self.getChildByTag(14);
		btnhome.setVisibility(View.INVISIBLE);
	}

	private void addVideo(String path) {
		Uri uriMovie = Uri.parse(path);
		movieView = new CzVideoView(getContext()); 
		movieView.setVideoURI(uriMovie);
		movieView.setId(0);
		AbsoluteLayout.LayoutParams lpParams;
		// Equal ratio scales the 1024x768 design evenly: at g_nScale 1.25 the video is 1280x960,
		// shifted by the offsets.
		if (pyApp.g_appEqualRatio) 
			lpParams = 
			new AbsoluteLayout.
			LayoutParams((int)(theApp.g_nScale*1024), (int)(theApp.g_nScale*768), theApp.g_nWidthOffset, theApp.g_nHeightOffset);
		else 
			lpParams = 
			new AbsoluteLayout.
			LayoutParams((int)(theApp.g_nScaleX*1024), (int)(theApp.g_nScaleY*768), theApp.g_nWidthOffset, theApp.g_nHeightOffset);	
		addView(movieView, lpParams);
		movieView.start();
		movieView.setFocusable(false);
	}
	public void pause() {
		super.pause();
		// Saved before pausing so resume can seek back here after reloading the video.
		videoPt = movieView.getCurrentPosition();
		movieView.pause();
	}
	public void resume() {
		// After a stop the source is set again, started, then seeked to videoPt.
		if(this.m_bIsStop){
		  Uri uriMovie = Uri.parse(CzDownLoadManager.getSaveDir()+"lqsl"
				  		            +iniInfos.g_pySong[m_songIndex].baseLesson+"/movie_class"+iniInfos.g_pySong[m_songIndex].baseLesson+".3gp");
	      movieView.setVideoURI(uriMovie);
		  movieView.start();
		  movieView.seekTo(videoPt);
		}
		super.resume();
	}
	public void dealloc() {
		super.dealloc();
		if (logicTimer != null) {
			logicTimer.cancel();
			logicTimer = null;
		}
	}
	
}
