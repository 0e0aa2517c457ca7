/*
 * Plays one downloaded lesson video and steps through that lesson's list of timed actions
 * (pinyinActs) as the video position passes each action's times. Message 888, which initData hands
 * to the timer it schedules, runs on_proc_time. That method awards gold at five points in the
 * video and handles the action at m_curActIndex: it pauses the video for a tap, pins it for a tap,
 * runs a game through procGameLogic, or ends the lesson with a board. Taps reach ccTouchesBegan,
 * which advances m_curActIndex on a hit or passes game taps to procGameTouch, which moves
 * m_curGameActIndex between game frames. All buttons share one click listener that dispatches on
 * view id, and m_bIsPause, set while the leave dialog is up, blocks taps and most buttons.
 */
package wellanor;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsoluteLayout;

import cn.lanbedor.wellanor.R;

import java.io.IOException;
import java.util.Timer;

/**
 * Holds the video view first, then self, dlgLayer, goldLayer and a mask layer, stacked in the
 * order initData adds them.
 */
public class PYLessonPlayer extends pyBaseLayout
{
	/**
	 * self holds the home button (tag 14) and the end-of-lesson board (tags 20 to 23); dlgLayer
	 * holds the leave dialog (tags 1 to 4); goldLayer holds the gold icon and counter.
	 */
	public pyBaseLayout	self;
	public pyBaseLayout	dlgLayer;
	public pyBaseLayout goldLayer;
	/**
	 * Chooses where leaving goes: 0 sends message 1 with argument 1, any other value sends
	 * argument 3.
	 */
	public int			m_fromPage;
	
	/**
	 * Index into pinyinActs that only grows; a null entry means no further actions.
	 */
	private int			m_curActIndex = 0;
	private CzVideoView 	movieView;
	/**
	 * Frame index inside the running game; reset to 0 when a type 3 frame ends the game.
	 */
	private int				m_curGameActIndex	= 0;
	private MediaPlayer		bgmPlayer;
	/**
	 * Set on a game's first tick so its music, button and home-button change happen once per game.
	 */
	private boolean			m_bPlayGameBGM		= false;
	private boolean			m_bIsPause			= false;
	/**
	 * m_bOver and m_bShowAdv split a type 4 action into two ticks: first a seek to timeEnd, then
	 * the end board.
	 */
	private boolean			m_bOver				= false;
	private boolean			m_bShowAdv			= false;
	private czImageNumber	goldCounter;
	private boolean			m_bIsShowHome		= false;
	/**
	 * The user's mute toggle for game music, flipped by button 200 and kept across games and
	 * resume.
	 */
	private boolean bPauseAdvBGM = false;
	private PYStructInfo	iniInfos	= pyApp.g_iniInfos;
	
	/**
	 * m_aNeedCreateGold holds five video times in seconds; m_curCreateGold counts how many have
	 * paid out.
	 */
	private boolean m_bIsGetVideoInfo = false;
	private int m_curCreateGold = 0;
	private long[] m_aNeedCreateGold = new long[5];
	
	private Timer logicTimer;
	/**
	 * Runs on the main thread, so on_proc_time may touch views and the video directly.
	 */
	final Handler timerhandler = new Handler(){
		public void handleMessage(Message msg){
			if (msg.what==888)
				on_proc_time();
			super.handleMessage(msg);
		}
	};
	
	private OnClickListener buttonEventListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			// Tags 1 and 2 (Yes and No in the leave dialog) are handled before the pause check,
			// because the dialog sets m_bIsPause while it is up.
			int tag = v.getId();
			if (tag==1)
			{
				czTools.sendMsg(avContextHandler, 1000, 0, 0);
				removeAllViews();
				// Leaving waits 100 ms after clearing the views; the m_bIsDie check drops the
				// navigation if this layer was torn down during that wait.
				timerhandler.postDelayed(new Runnable(){
					public void run(){
						if (!m_bIsDie){
							czTools.sendMsg(avContextHandler, 3, 1, 0);
							if (m_fromPage==0)
								czTools.sendMsg(avContextHandler, 1, 1, 0);
							else
								czTools.sendMsg(avContextHandler, 1, 3, 0);
						}
					}
				}, 100);
			}
			else if (tag==2)
			{
				czTools.sendMsg(avContextHandler, 1000, 0, 0);
				hideLeave();
			}
			if (m_bIsPause)
				return;
			
			if (tag==14)
			{
				// The home button acts only while visible, since hiding it leaves it in the
				// layout.
				if (self.getChildByTag(14).getVisibility()==View.VISIBLE)
				{
					czTools.sendMsg(avContextHandler, 1000, 0, 0);
					showLeave();
				}
			}
			else if (tag==22)
			{
				czTools.sendMsg(avContextHandler, 1000, 0, 0);
				removeAllViews();
				timerhandler.postDelayed(new Runnable(){
					public void run(){
						if (!m_bIsDie){
							// Sets g_bAvdMapR, then navigates with message 1, argument 17 and the
							// current video index.
							iniInfos.g_bAvdMapR = true;
							czTools.sendMsg(avContextHandler, 3, 1, 0);
							czTools.sendMsg(avContextHandler, 1, 17, theApp.g_playVideoIndex);
						}
					}
				}, 100);
			}
			else if (tag==23)
			{
				czTools.sendMsg(avContextHandler, 1000, 0, 0);
				removeAllViews();
				timerhandler.postDelayed(new Runnable(){
					public void run(){
						if (!m_bIsDie){
							czTools.sendMsg(avContextHandler, 3, 1, 0);
							if (m_fromPage==0)
								czTools.sendMsg(avContextHandler, 1, 1, 0);
							else
								czTools.sendMsg(avContextHandler, 1, 3, 0);
						}
					}
				}, 100);
			}
			else if (tag==200)
			{
				czTools.sendMsg(avContextHandler, 1000, 0, 0);
				// Toggles the mute state, pausing or resuming the player if one exists, and
				// redraws button 200 to match.
				if (bPauseAdvBGM) {
					bPauseAdvBGM = false;
					if (bgmPlayer!=null)
						bgmPlayer.start();
				}
				else {
					bPauseAdvBGM = true;
					if (bgmPlayer!=null)
						bgmPlayer.pause();
				}
				refreshBgmBtn();
			}
			else if (tag==999)
			{
				// Skips 25 s ahead but not past the next action's start: at 40000 ms with a start
				// of 50 s, 65000 exceeds 50000, so it seeks to 50000; with no action left it skips
				// the full 25 s.
				int time = movieView.getCurrentPosition();
				if (iniInfos.g_pyLesson[theApp.g_playVideoIndex].pinyinActs[m_curActIndex]!=null)
				{
					if (time + 25000 < iniInfos.g_pyLesson[theApp.g_playVideoIndex].pinyinActs[m_curActIndex].timeStart*1000)
						movieView.seekTo(time+25000);
					else
						movieView.seekTo((int)(iniInfos.g_pyLesson[theApp.g_playVideoIndex].pinyinActs[m_curActIndex].timeStart*1000));
				}
				else
				{
					movieView.seekTo(time+25000);
				}
			}
		}
	};

	public PYLessonPlayer(Context context,AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public PYLessonPlayer(Context context,AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	/**
	 * Only this constructor creates the three sublayers, and initData adds and fills them, so
	 * initData needs an instance built here.
	 */
	public PYLessonPlayer(Context context)
	{
		super(context);
		self = new pyBaseLayout(context);
		dlgLayer = new pyBaseLayout(context);
		goldLayer = new pyBaseLayout(context);
	}
	
	@Override
	public void initData()
	{
		// Day checks and file names use the index plus one: index 0 plays lqsl1/movie_class1.3gp.
		if (iniInfos.checkdayneedReload(theApp.g_playVideoIndex + 1))
		{
			iniInfos.reloadDayByIndex(theApp.g_playVideoIndex + 1);
		}
		addVideo(CzDownLoadManager.getSaveDir()+"lqsl"+(theApp.g_playVideoIndex+1)+"/movie_class"+(theApp.g_playVideoIndex+1)+".3gp" );
		
		// The video was added in addVideo, so these layers draw over it and the mask draws over
		// everything.
		addView(self);
		addView(dlgLayer);
		addView(goldLayer);
		pyMaskLayer maskLayer = new pyMaskLayer(getContext());
		maskLayer.initData();
		addView(maskLayer);
		
		View leaveBtn = czTools.createButton(getContext(), 950, 58, R.drawable.btnhome, R.drawable.btnhome2, 14, self, 0.5, 0.5);
		leaveBtn.setOnClickListener(buttonEventListener);
		// The home button stays hidden until a tap shows it for a few seconds.
		self.getChildByTag(14).setVisibility(View.INVISIBLE);
		
		// The dialog pieces get tags 4 (mask board), 3 (panel), 1 (Yes) and 2 (No); the loop below
		// hides all four until showLeave.
		czTools.addPicF(getContext(), 0, 0, R.drawable.maskboard, 4, 1.0, 1.0, dlgLayer, 0, 0);
		czTools.addPicF(getContext(), 512, 384, R.drawable.py_lesson_dlg, 3, 1.0, 1.0, dlgLayer, 0.5, 0.5);
		View btnYes = czTools.createButton(getContext(), 410, 453, R.drawable.py_lesson_btnyes, R.drawable.py_lesson_btnyes2, 1, dlgLayer, 0.5, 0.5);
		btnYes.setOnClickListener(buttonEventListener);
		View btnNo = czTools.createButton(getContext(), 630, 453, R.drawable.py_lesson_btnno, R.drawable.py_lesson_btnno2, 2, dlgLayer, 0.5, 0.5);
		btnNo.setOnClickListener(buttonEventListener);
		
		
		czTools.addPicF(getContext(), 50, 48, R.drawable.py_gold_icon, -1, 1.0, 1.0, goldLayer, 0.5, 0.5);
		czTools.addPicF(getContext(), 100, 58, R.drawable.py_gold1_x, -1, 1.0, 1.0, goldLayer, 0.5, 0.5);
		goldCounter = new czImageNumber(getContext());
		// The counter starts from the saved gold total.
		goldCounter.setNumber(iniInfos.g_nCurGold, "py_gold1_n", -2);
		goldCounter.setId(12000);
		pyBaseLayout.setViewPos(goldCounter, 130, 55, getContext(), 0.0f, 0.5f);
		goldLayer.addView( goldCounter);
		
		for (int ii=0;ii<4;ii++)
		{
			View tmpView = dlgLayer.getChildByTag(ii + 1);
			if (tmpView!=null)
			{
				tmpView.setVisibility(View.INVISIBLE);
			}
		}
		
		// Marks the lesson learned and stores that before playback logic starts.
		iniInfos.g_pyLesson[theApp.g_playVideoIndex].hasLearn = true;
		dm_write("DM_IS_PLAYED_2_WEEK_DAY"+theApp.g_playVideoIndex, "1");
		// From here on, ticks call on_proc_time until dealloc, or until the end board cancels the
		// timer.
		logicTimer = czTools.scheduleTimer(timerhandler, 888, 100);
	}

	
	private void ccTouchesMoved(int x, int y)
	{
		
	}

	private void ccTouchesEnded(int x, int y)
	{
		
	}

	private void ccTouchesBegan(int x, int y)
	{
		// The leave dialog takes the touches while it is up.
		if (m_bIsPause)
			return;
		PYAction tmpAct = iniInfos.g_pyLesson[theApp.g_playVideoIndex].pinyinActs[m_curActIndex];
		float time = (float)(movieView.getCurrentPosition()/1000.0);
		
		// A null entry ends the action list; a touch then only shows the home button.
		switch (tmpAct==null ? 0 : tmpAct.type)
		{
			case 1:
			{
				// Type 1: on_proc_time has paused the video at timeStart. A tap counts only when
				// canTouch is set and the position is at or past timeEnd. The design rectangle is
				// mapped to the screen, so a width of 100 at scale 1.5 becomes 150 px. A hit moves
				// to the next action and restarts the video.
				if (tmpAct.canTouch&&time>=tmpAct.timeEnd)
				{
					Rect rect = new Rect();
					rect.left = czTools.getTransPosX(getContext(), tmpAct.left, theApp.g_nScreenWidth, 0.0);
					rect.top = czTools.getTransPosY(getContext(), tmpAct.top, theApp.g_nScreenHeight, 0.0);
					if (pyApp.g_appEqualRatio)
					{
						rect.right = (int)(rect.left +  tmpAct.width * theApp.g_nScale);
						rect.bottom = (int)(rect.top +  tmpAct.height * theApp.g_nScale);
					}
					else
					{
						rect.right = (int)(rect.left +  tmpAct.width * theApp.g_nScaleX);
						rect.bottom = (int)(rect.top +  tmpAct.height * theApp.g_nScaleY);
					}
					if (rect.contains(x, y))
					{
						m_curActIndex++;
						movieView.start();
					}
				}
			}
				break;
			case 2:
			{
				// Type 2: each tick past timeStart seeks to timeEnd, holding the video there; a
				// hit in the same mapped rectangle advances the index, which ends that hold.
				if (tmpAct.canTouch&&time>=tmpAct.timeEnd)
				{
					Rect rect = new Rect();
					rect.left = czTools.getTransPosX(getContext(), tmpAct.left, theApp.g_nScreenWidth, 0.0);
					rect.top = czTools.getTransPosY(getContext(), tmpAct.top, theApp.g_nScreenHeight, 0.0);
					if (pyApp.g_appEqualRatio)
					{
						rect.right = (int)(rect.left +  tmpAct.width * theApp.g_nScale);
						rect.bottom = (int)(rect.top +  tmpAct.height * theApp.g_nScale);
					}
					else
					{
						rect.right = (int)(rect.left +  tmpAct.width * theApp.g_nScaleX);
						rect.bottom = (int)(rect.top +  tmpAct.height * theApp.g_nScaleY);
					}
					if (rect.contains(x, y))
					{
						m_curActIndex++;
					}
				}
			}
				break;
			case 3:
			{
				// Game taps count only once the game action has started; procGameLogic handles the
				// frames over time.
				if (time>=tmpAct.timeStart)
				{
					procGameTouch(x, y);
				}
			}
				break;
			case 4:
				break;
			case 5:
				break;
			default:
				break;
		}
		
		// Any tap not handled as a game tap shows the home button, if it is not already up, and
		// schedules hideHomeTask to hide it 3 s later.
		if (tmpAct==null||tmpAct.type!=3||!(time>=tmpAct.timeStart))
		{
			if (!m_bIsPause)
			{
				if (!m_bIsShowHome)
				{
					m_bIsShowHome = true;
					self.getChildByTag(14).setVisibility(View.VISIBLE);
					timerhandler.postDelayed(hideHomeTask, 3000);
				}
			}
		}
	}
	
	/**
	 * One shared Runnable, so each show posts the same hide task.
	 */
	private Runnable hideHomeTask = new Runnable(){
		public void run(){
			if (!m_bIsDie){
				hideHome();
			}
		}
	};
	
	private void procGameTouch(int x,int y)
	{
		PYAction tmpAct = iniInfos.g_pyLesson[theApp.g_playVideoIndex].pinyinActs[m_curActIndex];
		// For a game action, timeEnd holds the game number counted from 1: a timeEnd of 2.0
		// selects games[1].
		PYGameInfo tmpGame = iniInfos.g_pyLesson[theApp.g_playVideoIndex].games[(int)(tmpAct.timeEnd-1)];
		PYGameFrameInfo tmpFrame = tmpGame.frames[m_curGameActIndex];
		
		
		switch (tmpFrame.type)
		{
			case 1:
			case 2:
			case 4:
			case 5:
			{
				// Only frames with a positive rightJump take taps. Every area is tested in raw,
				// unscaled coordinates, and if the tap lies in both the right area and a wrong
				// one, the right answer wins.
				if (tmpFrame.rightJump>0)
				{
					boolean isRight = false;
					boolean isWrong = false;
					for (int ii = 0;ii<tmpGame.areaCount;ii++)
					{
						Rect rect = new Rect();
						rect.left = tmpGame.rects[ii].left;
						rect.top = tmpGame.rects[ii].top;
						rect.right = tmpGame.rects[ii].right;
						rect.bottom = tmpGame.rects[ii].bottom;
						
						if (rect.contains(x, y))
						{
							if (ii==tmpFrame.rightIndex)
							{
								czTools.addParticleOut(getContext(), "zhanfang", 8, 0.5f, -1, self, rect.left+rect.width()/2, rect.top+rect.height()/2);
								isRight = true;
							}
							else
							{
								isWrong = true;
							}
						}
					}
					if (isRight)
					{
						// A right answer jumps rightJump frames ahead and seeks to that frame's
						// start, then sends message 1000 with argument 1.
						m_curGameActIndex += tmpFrame.rightJump;
						movieView.seekTo((int)(tmpGame.frames[m_curGameActIndex].timeStart*1000));
						czTools.sendMsg(avContextHandler, 1000, 1, 0);
					}
					else if (isWrong)
					{
						//wrong
						if (tmpFrame.type!=5)
						{
							// Type 5 frames stay put after a wrong answer, so their segment keeps
							// looping; other types jump wrongJump frames. Every wrong answer sends
							// message 1000 with argument 2.
							m_curGameActIndex += tmpFrame.wrongJump;
							movieView.seekTo((int)(tmpGame.frames[m_curGameActIndex].timeStart*1000));
						}
						czTools.sendMsg(avContextHandler, 1000, 2, 0);
					}
				}
			}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Returns true to receive the whole gesture, though only the down event drives any logic.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				ccTouchesBegan(x, y);
				break;

			case MotionEvent.ACTION_MOVE:
				ccTouchesMoved(x, y);
				break;

			case MotionEvent.ACTION_UP:
				ccTouchesEnded(x, y);
				break;
		}
		return true;
	}
	
	/**
	 * Pauses the video, shows dialog tags 1 to 4, and pops tags 1 to 3 from scale 0 to 1.2 over
	 * 200 ms; aniListenerScale1 then settles them to 1.0. The mask board (tag 4) appears without
	 * animation.
	 */
	private void showLeave()
	{
		m_bIsPause = true;
		movieView.pause();
		for (int ii=0;ii<4;ii++)
		{
			View tmpView = dlgLayer.getChildByTag(ii + 1);
			if (tmpView!=null)
			{
				tmpView.setVisibility(View.VISIBLE);
				if (ii<3)
				{
					Animation tmpAni = czTools.createScaleAni(0.0f, 0.0f, 1.2f, 1.2f, 0, 200);
					tmpAni.setAnimationListener(aniListenerScale1);
					tmpView.startAnimation(tmpAni);
				}
			}
		}
	}
	
	/**
	 * Clears the pause, restarts the video and hides the four dialog pieces.
	 */
	private void hideLeave()
	{
		m_bIsPause = false;
		movieView.start();
		for (int ii=0;ii<4;ii++)
		{
			View tmpView = dlgLayer.getChildByTag(ii + 1);
			if (tmpView!=null)
			{
				tmpView.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Shared by the dialog and the end board. On end it finds the view whose animation finished by
	 * comparing it to getAnimation, checking self tags 20 to 24 and then dialog tags 1 to 3, and
	 * plays a shrink from 1.2 to 1.0 (200 ms for the board, 100 ms for the dialog).
	 */
	public Animation.AnimationListener aniListenerScale1 = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
		}
		public void onAnimationRepeat(Animation animation) {
			System.out.println("onAnimationRepeat");
		}
		public void onAnimationEnd(Animation animation) {	
			for (int ii=0;ii<5;ii++)
			{
				View tmpView = self.getChildByTag(ii + 20);
				if (tmpView!=null)
				{
					if (animation.equals(tmpView.getAnimation())){
						tmpView.clearAnimation();
						Animation tmpAni = czTools.createScaleAni(1.2f, 1.2f, 1.0f, 1.0f, 0, 200);
						tmpView.startAnimation(tmpAni);
						break;
					}
				}
			}
			for (int ii=0;ii<3;ii++)
			{
				View tmpView = dlgLayer.getChildByTag(ii + 1);
				if (tmpView!=null)
				{
					if (animation.equals(tmpView.getAnimation())){
						tmpView.clearAnimation();
						Animation tmpAni = czTools.createScaleAni(1.2f, 1.2f, 1.0f, 1.0f, 0, 100);
						tmpView.startAnimation(tmpAni);
						break;
					}
				}
			}
		}
	};
	
	public Animation.AnimationListener aniListenerTrans = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
		}
		public void onAnimationRepeat(Animation animation) {
			System.out.println("onAnimationRepeat");
		}
		public void onAnimationEnd(Animation animation) {	
			// When the animation ends with the home button hidden, it moves the button to x 1300.
			View tmpView = self.getChildByTag(14);
			if (tmpView!=null)
			{
				if (animation.equals(tmpView.getAnimation())){
					tmpView.clearAnimation();
					if (!m_bIsShowHome)
					{
						pyBaseLayout.setViewPos(tmpView, 1300, 58, getContext());
					}
				}
			}	
		}
	};
	
	/**
	 * Sizes the video to the 1024x768 design area scaled to the screen: a g_nScale of 1.25 gives
	 * 1280x960 at the screen offsets. Playback starts at once.
	 */
	private void addVideo(String strPath)
	{
		Uri vUri;
		vUri = Uri.parse(strPath);
		movieView = new CzVideoView(getContext());
		movieView.setVideoURI(vUri);
		movieView.setId(0);
		AbsoluteLayout.LayoutParams outParams;
		if (pyApp.g_appEqualRatio)
		{
			outParams = new AbsoluteLayout.LayoutParams(
					(int) (theApp.g_nScale * 1024.0), 
					(int)(theApp.g_nScale * 768.0), 
					theApp.g_nWidthOffset, 
					theApp.g_nHeightOffset);
		}
		else
		{
			outParams = new AbsoluteLayout.LayoutParams(
					(int) (theApp.g_nScaleX * 1024.0), 
					(int) (theApp.g_nScaleY * 768.0), 
					theApp.g_nWidthOffset, 
					theApp.g_nHeightOffset);
		}
		addView(movieView,outParams);
		movieView.start();
		movieView.setFocusable(false);
	}
	
	@Override
	public void pause()
	{
		super.pause();
		// Saves the position so resume can seek back to it after reloading.
		videoPt = movieView.getCurrentPosition();
		movieView.pause();
		// The game music plays only during a game; afterwards its player is stopped.
		if (bgmPlayer!=null&&m_bPlayGameBGM)
			bgmPlayer.pause();
	}
	
	@Override
	public void resume()
	{
		// When m_bIsStop is set, it reloads the same path and seeks to the saved position.
		if (m_bIsStop)
		{
			Uri vUri;
			vUri = Uri.parse(CzDownLoadManager.getSaveDir()+"lqsl"+(theApp.g_playVideoIndex+1)+"/movie_class"+(theApp.g_playVideoIndex+1)+".3gp" );
			movieView.setVideoURI(vUri);
			movieView.start();
			movieView.seekTo(videoPt);
		}
		// Music the user muted stays muted.
		if (bgmPlayer!=null&&m_bPlayGameBGM&&!bPauseAdvBGM)
			bgmPlayer.start();
		super.resume();
	}
	
	/**
	 * Cancels the timer so no tick runs after teardown, then stops and releases the music player.
	 */
	@Override
	public void dealloc()
	{
		self.dealloc();
		dlgLayer.dealloc();
		super.dealloc();
		if (logicTimer!=null){
			logicTimer.cancel();
			logicTimer = null;
		}
		if (bgmPlayer != null)
		{
			bgmPlayer.stop();
			bgmPlayer.release();
			bgmPlayer = null;
		}
	}
	
	/**
	 * Replaces button 200 with the image for the current mute state; procGameLogic builds the same
	 * button when a game starts.
	 */
	private void refreshBgmBtn()
	{
		View tmpView = getChildByTag(200);
		if (tmpView!=null)
			this.removeView(tmpView);
		if (bPauseAdvBGM==false)
			tmpView = czTools.addPicF(getContext(), 850, 63, R.drawable.py_closebgm_btn, 200, 1.0, 1.0, this, 0.5, 0.5);
		else
			tmpView = czTools.addPicF(getContext(), 850, 63, R.drawable.py_closebgm_btn2, 200, 1.0, 1.0, this, 0.5, 0.5);
		tmpView.setFocusable(true);
		tmpView.setClickable(true);
		tmpView.setOnClickListener(buttonEventListener);
	}
	
	/**
	 * Drives the current game frame on each tick. Frame types 1 and 4 move to the next frame at
	 * timeEnd, types 2 and 5 loop from timeStart to timeEnd until a tap moves on, and type 3 ends
	 * the game.
	 */
	private void procGameLogic()
	{
		PYAction tmpAct = iniInfos.g_pyLesson[theApp.g_playVideoIndex].pinyinActs[m_curActIndex];
		PYGameInfo tmpGame = iniInfos.g_pyLesson[theApp.g_playVideoIndex].games[(int)(tmpAct.timeEnd-1)];
		PYGameFrameInfo tmpFrame = tmpGame.frames[m_curGameActIndex];
		// On a game's first tick it adds the mute button and starts looping music, pausing it at
		// once if muted. Clearing m_bIsShowHome keeps hideHome from hiding the now-visible home
		// button during the game, and the gold display is hidden.
		if (m_bPlayGameBGM == false)
		{
			m_bPlayGameBGM = true;
			
			View tmpBtn;
			if (bPauseAdvBGM==false)
				tmpBtn = czTools.addPicF(getContext(), 850, 63, R.drawable.py_closebgm_btn, 200, 1.0, 1.0, this, 0.5, 0.5);
			else
				tmpBtn = czTools.addPicF(getContext(), 850, 63, R.drawable.py_closebgm_btn2, 200, 1.0, 1.0, this, 0.5, 0.5);
			tmpBtn.setFocusable(true);
			tmpBtn.setClickable(true);
			tmpBtn.setOnClickListener(buttonEventListener);
			
			preBGM();
			if (bgmPlayer!=null)
				bgmPlayer.start();
			if (bgmPlayer!=null&&bPauseAdvBGM)
				bgmPlayer.pause();
			m_bIsShowHome = false;
			self.getChildByTag(14).setVisibility(View.VISIBLE);
			goldLayer.setVisibility(View.INVISIBLE);
		}
		
		float time = (float)(movieView.getCurrentPosition()/1000.0);
		switch (tmpFrame.type)
		{
			case 0:
				break;
			case 1:
			{
				if (time>=tmpFrame.timeEnd)
				{
					m_curGameActIndex++;
					// 12.7 s seeks to 12700 ms.
					movieView.seekTo((int)(tmpGame.frames[m_curGameActIndex].timeStart*1000));
				}
			}
				break;
			case 2:
			{
				if (time>=tmpFrame.timeEnd)
				{
					movieView.seekTo((int)(tmpFrame.timeStart*1000));
				}
			}
				break;
			case 3:
			{
				if (time>=tmpFrame.timeStart)
				{
					// Ending the game stops the music, resets the frame index, moves to the next
					// action, removes the mute button, hides home and shows gold again. Games with
					// more than 2 answer areas award 25 gold, which is also saved.
					m_bPlayGameBGM = false;
					if (bgmPlayer!=null)
						bgmPlayer.stop();
					m_curGameActIndex = 0;
					m_curActIndex++;
					View tmpBtn = getChildByTag(200);
					if (tmpBtn!=null)
						this.removeView(tmpBtn);
					self.getChildByTag(14).setVisibility(View.INVISIBLE);
					goldLayer.setVisibility(View.VISIBLE);
					//发奖
					if (tmpGame.areaCount>2)
					{
						iniInfos.g_nCurGold += 25;
						dm_write("DM_GOLD_COUNT", ""+iniInfos.g_nCurGold);
						goldCounter.setNumber(iniInfos.g_nCurGold);
					}
				}
			}
				break;
			case 4:
			{
				if (time>=tmpFrame.timeEnd)
				{
					m_curGameActIndex++;
					movieView.seekTo((int)(tmpGame.frames[m_curGameActIndex].timeStart*1000));
				}
			}
				break;
			case 5:
			{
				if (time>=tmpFrame.timeEnd)
				{
					movieView.seekTo((int)(tmpFrame.timeStart*1000));
				}
			}
				break;
			default:
				break;
		}
	}
	
	private void on_proc_time()
	{
		float time = (float)(movieView.getCurrentPosition()/1000.0);
		PYAction tmpAct = iniInfos.g_pyLesson[theApp.g_playVideoIndex].pinyinActs[m_curActIndex];
		// Between 3 s and 6 s it tries to read the duration, which may still be 0 early in
		// playback.
		if (time>3&&time<6)
			getVideoInfo();
		if (time>6)
		{
			// After 6 s, each time the position passes the next gold time it adds 5 gold and saves
			// it, one payout per tick at most.
			if (m_curCreateGold<5)
			{
				if (time >= m_aNeedCreateGold[m_curCreateGold])
				{
					iniInfos.g_nCurGold += 5;
					dm_write("DM_GOLD_COUNT", ""+iniInfos.g_nCurGold);
					goldCounter.setNumber(iniInfos.g_nCurGold);
					m_curCreateGold++;
				}
			}
		}
		if (tmpAct==null)
			return;
		// Type 1 pauses on every tick past timeStart; the tap that advances the index lets the
		// restarted video go on.
		switch (tmpAct.type)
		{
			case 1:
			{
				if (time>=tmpAct.timeStart)
				{
					movieView.pause();
				}
			}
				break;
			case 2:
			{
				if (time>=tmpAct.timeStart)
				{
					movieView.seekTo((int)(tmpAct.timeEnd*1000));
				}
			}
				break;
			case 3:
			{
				if (time>=tmpAct.timeStart)
				{
					procGameLogic();
				}
			}
				break;
			case 4://打开广告
			{
				if (time>=tmpAct.timeStart)
				{
					// A type 4 action seeks to timeEnd on its first tick. On a later tick it
					// stores the ad flag and gold, pauses, shows the end board (tags 20 to 23,
					// popping in over 500 ms) and cancels the timer, so no further tick runs.
					if (m_bOver==false)
					{
						m_bOver = true;
						movieView.seekTo((int)(tmpAct.timeEnd*1000));
					}
					else
					{
						if (m_bShowAdv == false)
						{
							iniInfos.g_pyLesson[theApp.g_playVideoIndex].hasOpenAdv = true;
							dm_write("DM_OPEN_ADV"+theApp.g_playVideoIndex, "1");
							dm_write("DM_GOLD_COUNT", ""+iniInfos.g_nCurGold);
							m_bShowAdv = true;
							movieView.pause();
							czTools.sendMsg(avContextHandler, 1000, 3, 0);
							
							View tmpView;
							tmpView = czTools.addPicF(getContext(), 512, 248, R.drawable.pyad_lessonend_board, 20, 1.0, 1.0, self, 0.5, 0.5);
							tmpView = czTools.addPicF(getContext(), 512, 488, "pyad_lessonend_m"+(theApp.g_playVideoIndex+1), 21, 1.0, 1.0, self, 0.5, 0.5);
							tmpView = czTools.createButton(getContext(), 412, 638, R.drawable.pyad_game_endok, R.drawable.pyad_game_endok, 22, self, 0.5, 0.5);
							tmpView.setOnClickListener(buttonEventListener);
							tmpView = czTools.createButton(getContext(), 612, 638, R.drawable.pyad_game_endokcacle, R.drawable.pyad_game_endokcacle, 23, self, 0.5, 0.5);
							tmpView.setOnClickListener(buttonEventListener);
							for (int ii=0;ii<4;ii++)
							{
								tmpView = self.getChildByTag(ii + 20);
								if (tmpView!=null)
								{
									Animation tmpAni = czTools.createScaleAni(0.0f, 0.0f, 1.2f, 1.2f, 0, 500);
									tmpAni.setAnimationListener(aniListenerScale1);
									tmpView.startAnimation(tmpAni);
								}
							}
							logicTimer.cancel();
							logicTimer = null;
						}
					}
				}
			}
				break;
			case 5:
			{
				// Type 5 silently moves to the next action; type 6 does the same and awards 25
				// gold.
				if (time>=tmpAct.timeStart)
				{
					m_curActIndex++;
				}
			}
				break;
			case 6:
			{
				if (time>=tmpAct.timeStart)
				{
					m_curActIndex++;
					iniInfos.g_nCurGold += 25;
					dm_write("DM_GOLD_COUNT", ""+iniInfos.g_nCurGold);
					goldCounter.setNumber(iniInfos.g_nCurGold);			
				}
			}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Does nothing if the button was hidden already or a game claimed it.
	 */
	private void hideHome()
	{
		if (m_bIsShowHome)
		{
			m_bIsShowHome = false;
			self.getChildByTag(14).setVisibility(View.INVISIBLE);
		}
	}
	
	private void preBGM()
	{
		// Releases any previous player before building one for the current game's music.
		if (bgmPlayer!=null){
			bgmPlayer.stop();
			bgmPlayer.release();
			bgmPlayer = null;
		}
		
		bgmPlayer = new MediaPlayer();
		// Path example: for video index 0 and a bgmName of intro, this opens lqsl1/intro.mp3.
		String bgm = CzDownLoadManager.getSaveDir()+"lqsl"+(theApp.g_playVideoIndex+1)+"/"+iniInfos.g_pyLesson[theApp.g_playVideoIndex].games[
		          			              				                                                      			(int)(iniInfos.g_pyLesson[theApp.g_playVideoIndex].pinyinActs[m_curActIndex].timeEnd-1)].bgmName+".mp3";
		// A file that is missing or cannot be prepared leaves the game without music.
		try {
			        
			bgmPlayer.setDataSource(bgm);
			bgmPlayer.prepare();
			bgmPlayer.setLooping(true);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			bgmPlayer.release();
			bgmPlayer = null;
		}
	}
	
	private void getVideoInfo()
	{
		if (m_bIsGetVideoInfo==false&&movieView.getDuration()!=0)
		{
			m_bIsGetVideoInfo = true;
			for (int ii=0;ii<5;ii++)
			{
				// getDuration is in milliseconds and each slot is the middle of one fifth, in
				// whole seconds: a 600000 ms video gives 60, 180, 300, 420 and 540.
				m_aNeedCreateGold[ii] = movieView.getDuration()/5000/2 + movieView.getDuration()*ii/5000;
			}
		}
	}
}
