/*
 * Runs one quiz battle between the player's character and a monster. Each round shows a question
 * with four shuffled pinyin answers. A right pick plays the character's three-step skill and takes
 * one HP from the monster; a wrong pick plays the monster's attack and takes one HP from the
 * character. Both HP counters start at the level's question count, and when either reaches zero a
 * win or lose board from AdvGameEnd is shown. Control runs from initData through the start
 * banner's listener into askQues, then from the click listener through disapperSubjects and
 * delayed runnables on timerhandler, while frame-animation ends return as message 2 to on_ani_end.
 */
package wellanor;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AbsoluteLayout;
import android.widget.Button;

import cn.lanbedor.wellanor.R;

import java.util.Timer;

/**
 * Views are found by tag: 0 is the monster loop inside the monster layout, 1 the character loop, 2
 * to 10 the current question's parts, and 500 and 501 the skill effects.
 */
public class AdvGame extends pyBaseLayout {
	
	/**
	 * Level index: it selects the map data, is handed to the end board and is sent with the
	 * back-button message.
	 */
	public int m_nGameIndex=0;
	
    /**
     * Set once the final win or death animation has finished and the end board is shown.
     */
    boolean m_bGameOver;
    
	private AdvGameDatas m_pDatas;
	private AdvGameEnd m_pGameEnd;
	
	/**
	 * Frame counts, per-frame intervals and resource names for the character's animations, filled
	 * by initRoleData from the chosen role.
	 */
	int m_nFrameRoleNormal;
	int m_nFramesRoleWin;
	int m_nFramesRoleHurt;
	int m_nFramesRoleDie;
	
	float m_nIntervalRoleNormal;
	float m_nIntervalRoleWin;
	float m_nIntervalRoleHurt;
	float m_nIntervalRoleDie;
	
	String m_sRoleWin;
	String m_sRoleHurt;
	String m_sRoleDie;
	String m_sRoleNormal;

	String m_sndRoleHappy;
	
	/**
	 * Both start at m_nSubjCount and each answer lowers exactly one of them by one, so with N = 3
	 * at most 5 questions are asked before one hits zero.
	 */
	int m_nRoleHp;
	int m_nMonsterHp;
	
	View m_pStart;
	
	/**
	 * True only between askQues and the first answer click, so each question takes one answer.
	 */
	boolean m_bCanAnswer;
	/**
	 * Stage of the running attack chain, one of the ANI_ values, or -1 when none is in progress;
	 * on_ani_end reads it to decide what follows an animation.
	 */
	int m_nCurrAniType;
	
	/**
	 * Owned skill numbers are stored from slot 1 up, leaving slot 0 for the default skill, so six
	 * slots fit the five skills checked in initData.
	 */
	int m_nUseSkillCount;
	int[] m_nUsedSkill = new int[6];
	
	/**
	 * Index into m_aRoleSkillInfo for this round, and the position in that skill's anis array
	 * reached by the attack chain.
	 */
	int m_curSkill;
	int m_curSkillRank;
	
	/**
	 * Questions answered so far; it is also the index into m_nSubjArray for the current question.
	 */
	int m_nUsedSubjCount;
	
	/**
	 * Values taken by m_nCurrAniType.
	 */
	final static int ANI_ROLE_ATTACK=0;
	final static int ANI_ROLE_HURT=1;
	final static int ANI_MONSTER_ATTACK=2;
	final static int ANI_MONSTER_HURT=3;
	final static int ANI_DSKILL1=4;
	final static int ANI_DSKILL2=5;
	final static int ANI_MSKILL1=6;
	final static int ANI_MSKILL2=7;
	final static int ANI_END=99;
	
	private MediaPlayer soundPlayer;
	/**
	 * Points at this layout so that anonymous listeners, where this would be the listener, can
	 * pass the layout.
	 */
	private pyBaseLayout self;
	private pyBaseLayout monster;
	
	/**
	 * Replays the current word while a question waits for an answer.
	 */
	Timer voiceTimer;
	
	/**
	 * Shared settings read and written here: current role, the BGM mute flag, owned skills and
	 * gold.
	 */
	private PYStructInfo iniInfos = pyApp.g_iniInfos;
	
	public AdvGame(Context context) {
		super(context);
		m_pDatas = new AdvGameDatas(context);
		m_pGameEnd = new AdvGameEnd(context);
		monster = new pyBaseLayout(context);
	}
	
	/**
	 * Plays the current question's word; it is replaced for each question and restarted by the
	 * voice timer.
	 */
	private MediaPlayer wordPlayer;
	
	/**
	 * Builds the whole screen once; the first question is asked only when the start banner's
	 * animation ends.
	 */
	public void initData(){
		
		self = this;
		
		// Message 3 with arg 2 is sent at setup; dealloc sends message 3 with arg 1.
		czTools.sendMsg(avContextHandler, 3, 2, 0);
		soundPlayer = MediaPlayer.create(getContext(),R.raw.pyad_fightbgm);
		soundPlayer.setLooping(true);
        soundPlayer.start();
        // The music is started and then paused at once when muted, so the player exists for the
        // mute toggle to resume.
        if(iniInfos.g_bPauseAdvBGM)soundPlayer.pause();
        
        // Reset here because the owned-skill loop below counts up from it.
        m_nUseSkillCount=0;
		m_pGameEnd.m_nGameIndex = m_nGameIndex;
		m_pDatas.loadMapData(m_nGameIndex);
		m_pDatas.loadSkillData(iniInfos.g_curRole);
		
		// readysubj reads m_nTotalSubjs and m_nSubjCount from m_pDatas, so it follows the map
		// load.
		readysubj();
		
		initRoleData();
		m_nRoleHp=m_nMonsterHp = m_pDatas.m_nSubjCount;
		
		
		//加背景
		czTools.addPicF(getContext(), 0, 0, m_pDatas.m_sBg+"bg", -1,1,1, this,0,0);
		
		//加返回按钮
		Button btn = czTools.createButton(getContext(), 970, 48, R.drawable.pyad_back, R.drawable.pyad_back2, 0x2712,this,0.5,0.5);
		btn.setOnClickListener(buttonEventListener);
		
		// The monster gets its own layout, so its frame animation can use tag 0 without clashing
		// with this layout's tags.
		this.addView(monster);
		
		// Looping idle animation with tag 0. Data y values count up from the bottom, so 768 minus
		// y gives the layout coordinate.
		czTools.addAnimate_ex(getContext(), m_pDatas.m_sMonsterNormal, m_pDatas.m_nFrameMonsterNormal,
				m_pDatas.m_nIntervalMonsterNormal, false, 0, monster, (int)m_pDatas.m_nMonsterX, 768-(int)m_pDatas.m_nMonsterY).start();
		
		
		//怪物血槽
		czProgress hpBar = new czProgress(getContext());
		// Tag 0x12e marks the monster HP bar, which turn_role_skill_over lowers; it starts full at
		// 100.
		hpBar.setId(0x12e);
		hpBar.proOffsetX=52;
		hpBar.proOffsetY=27;
		hpBar.setBmps(R.drawable.pyad_game_barbg, R.drawable.pyad_game_barpro, R.drawable.pyad_game_monsterhpbar);
		hpBar.setLightPro(R.drawable.pyad_game_proh);
		hpBar.setPosition(845,146);
		hpBar.m_nProgress = 100;
		this.addView(hpBar);
		
		
		// Four answer buttons, 247 px apart, with ids 0x2715 to 0x2718; they stay hidden until
		// askQues shows them.
		for(int i=0;i<4;i++){
			btn = czTools.createButton(getContext(), 160+i*247+m_pDatas.m_nBtnOffsetX, 663-m_pDatas.m_nBtnOffsetY, m_pDatas.m_sBg+"btn", m_pDatas.m_sBg+"btn2", i+0x2715,this,0.5,0.5);
			btn.setOnClickListener(buttonEventListener);
			btn.setVisibility(View.INVISIBLE);
		}
		
		//英雄血槽
		hpBar = new czProgress(getContext());
		// Tag 0x138 marks the character HP bar, which turn_monster_skill_over lowers.
		hpBar.setId(0x138);
		hpBar.proOffsetX=52;
		hpBar.proOffsetY=27;
		hpBar.setBmps(R.drawable.pyad_game_barbg, R.drawable.pyad_game_barpro, R.drawable.pyad_game_rolehpbar);
		hpBar.setLightPro(R.drawable.pyad_game_proh);
		hpBar.setPosition(155,146);
		hpBar.m_nProgress = 100;
		this.addView(hpBar);
		
		// Character idle loop at tag 1; later steps remove and replace this tag.
		czTools.addAnimate_ex(getContext(), m_sRoleNormal, m_nFrameRoleNormal,
				m_nIntervalRoleNormal, false, 1, this, (int)m_pDatas.m_nRoleX, 768-(int)m_pDatas.m_nRoleY).start();
		
		if(iniInfos.g_curRole == 0)
			m_pStart = czTools.addPicF(getContext(), 512, 384, R.drawable.pyad_game_dogstart, -1, 1, 1, this,0.5,0.5);
		else{
			m_pStart = czTools.addPicF(getContext(), 512, 384, R.drawable.pyad_game_rabstart, -1, 1, 1, this,0.5,0.5);
		}
		// The banner grows from 0.5 to 1.3 in 150 ms, then after 650 ms shrinks to nothing in 150
		// ms; aniListenerScale1 asks the first question when the set ends.
		AnimationSet as = new AnimationSet(true);
		Animation ani = czTools.createScaleAni(0.5f, 0.5f, 1.3f, 1.3f, 0, 150);
		as.addAnimation(ani);
		ani = czTools.createScaleAni(1.3f, 1.3f, 0.0f, 0.0f, 0, 150);
		ani.setStartOffset(650);
		as.addAnimation(ani);
		as.setAnimationListener(aniListenerScale1);
		m_pStart.startAnimation(as);
		
		
		m_pGameEnd.setContextHandler(avContextHandler);
		m_pGameEnd.m_pDatas = m_pDatas;
		czTools.addPicF(getContext(), 50, 48, R.drawable.py_gold_icon, -1, 1, 1, this,0.5,0.5);
		czTools.addPicF(getContext(), 100, 58, R.drawable.py_gold1_x, -1, 1, 1, this,0.5,0.5);
		czImageNumber n = new czImageNumber(getContext());
		n.setNumber(iniInfos.g_nCurGold, "py_gold1_n", -2);
		n.setId(0x2ee0);
		setViewPos(n, 130, 55, getContext(),0,0.5f);
		this.addView(n);
		
		
		// Owned skills i = 0..4 are stored as i+1 from slot 1. For example, owning i = 1 and 3
		// gives a count of 2, m_nUsedSkill[1] = 2 and m_nUsedSkill[2] = 4.
		for(int i=0;i<5;i++){
			if(iniInfos.g_bHasSkillD[i] == 1){
				m_nUseSkillCount++;
				m_nUsedSkill[m_nUseSkillCount] = i+1;
			}
		}
		
		// Music toggle with tag 0xc8 (200) and an icon matching the mute flag; refreshBgmBtn
		// rebuilds it the same way.
		View btn_sound;
		if(!iniInfos.g_bPauseAdvBGM)
			btn_sound = czTools.addPicF(getContext(), 890, 51, R.drawable.py_closebgm_btn, 0xc8, 1, 1,this, 0.5, 0.5);
        else 
        	btn_sound = czTools.addPicF(getContext(),890, 51, R.drawable.py_closebgm_btn2, 0xc8, 1, 1,this, 0.5, 0.5);
		btn_sound.setFocusable(true);
		btn_sound.setClickable(true);
		btn_sound.setOnClickListener(buttonEventListener);
	}
	
	/**
	 * Role 0 gets one set of names, frame counts and sound, and any other role gets the second
	 * set. Only the second set adds 30 to m_nRoleY in the shared map data, which raises the
	 * character on screen.
	 */
	private void initRoleData(){
		if(iniInfos.g_curRole == 0){
			m_sRoleWin = "py_game_roledw";
			m_sRoleHurt = "py_game_roledh";
			m_sRoleDie = "py_game_roledd";
			m_sRoleNormal = "py_game_roledn";
			m_sndRoleHappy = "pyad_gamesnd_dhappy.mp3";
			m_nFramesRoleWin=15;
			m_nFramesRoleHurt=18;
			m_nFramesRoleDie=12;
			m_nFrameRoleNormal=8;
			m_nIntervalRoleWin=1;
			m_nIntervalRoleHurt=1;
			m_nIntervalRoleDie=1;
			m_nIntervalRoleNormal=1;
		}else{
			m_sRoleWin = "py_game_rolerw";
			m_sRoleHurt = "py_game_rolerh";
			m_sRoleDie = "py_game_rolerd";
			m_sRoleNormal = "py_game_rolern";
			m_sndRoleHappy = "pyad_gamesnd_rhappy.mp3";
			m_nFramesRoleWin=15;
			m_nFramesRoleHurt=18;
			m_nFramesRoleDie=10;
			m_nFrameRoleNormal=8;
			m_nIntervalRoleWin=1;
			m_nIntervalRoleHurt=1;
			m_nIntervalRoleDie=1;
			m_nIntervalRoleNormal=1;
			
			m_pDatas.m_nRoleY+=30;
		}
	}
	
	/**
	 * Fires for the start banner; the equals check makes sure the ended animation is the banner's
	 * set before hiding it and asking the first question.
	 */
	public Animation.AnimationListener aniListenerScale1 = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation animation) {	// 当前View动画结束时触发的事件
			if(m_pStart!=null)
				if(animation.equals(m_pStart.getAnimation())){
					m_pStart.setVisibility(View.INVISIBLE);
					askQues();
				}
		}
		public void onAnimationRepeat(Animation animation) {	// 当前View的重复动画触发的事件，可多次触发
			System.out.println("onAnimationRepeat");
		}
		public void onAnimationStart(Animation animation) {	// 当前View的动画开始时触发的事件
		}
	};
	
	/**
	 * Fills the first 2 × m_nSubjCount entries of m_nSubjArray, which is enough because at most
	 * 2N−1 questions are asked. Entries are distinct while subjects last, then repeat at random: 5
	 * subjects with N = 4 give 5 distinct entries, then 3 random ones.
	 */
	private void readysubj(){
		int [] order = new int[m_pDatas.m_nTotalSubjs];
		for(int i=0;i<m_pDatas.m_nTotalSubjs;i++)
			order[i] = i;
		for(int i=0;i<m_pDatas.m_nTotalSubjs;i++)
			for(int j=0;j<m_pDatas.m_nTotalSubjs;j++){
				// Each position is swapped with a random slot m_nTotalSubjs times; swapping keeps
				// order a permutation.
				int rd = arc4random()%m_pDatas.m_nTotalSubjs;
				int tmp = order[i];
				order[i] = order[rd];
				order[rd] = tmp;
			}
		for(int i=0;i<m_pDatas.m_nSubjCount*2;i++){
			if(i>=m_pDatas.m_nTotalSubjs)
				m_pDatas.m_nSubjArray[i] = arc4random()%m_pDatas.m_nTotalSubjs;
			else
				m_pDatas.m_nSubjArray[i] = order[i];
		}
	}
	
	/**
	 * Shuffles 0..3 into m_nAnsArray. Button i shows answers[m_nAnsArray[i]], so the button whose
	 * entry is 0 holds answers[0], the right one.
	 */
	private void randAns(){
		int [] order = new int[4];
		for(int i=0;i<4;i++)
			order[i] = i;
		for(int i=0;i<4;i++)
			for(int j=0;j<4;j++){
				int rd = arc4random()%4;
				int tmp = order[i];
				order[i] = order[rd];
				order[rd] = tmp;
			}
		for(int i=0;i<4;i++){
			m_pDatas.m_nAnsArray[i] = order[i];
		}
	}
	
	private void askQues(){
		// An rd of 0 keeps the default skill 0; 1..m_nUseSkillCount maps to an owned skill number
		// through m_nUsedSkill.
		if(m_nUseSkillCount == 0){
			m_curSkill = 0;
		}else{
			int rd = arc4random()%(m_nUseSkillCount+1);
			m_curSkill = rd;
			if(m_curSkill!=0)
				m_curSkill = m_nUsedSkill[m_curSkill];
		}
		m_bCanAnswer = true;
		randAns();
		// Clears tags 2 to 10 left from the previous question before adding the new ones.
		for(int i=2;i<11;i++){
			View child = this.getChildByTag(i);
			if(child!=null)
				this.removeView(child);
		}
		
		PYADGameInfo gm = m_pDatas.m_aGameInfo[m_pDatas.m_nSubjArray[m_nUsedSubjCount]];
		
		// Board at tag 2, notice at tag 3 and ask picture at tag 4, each fading in over 500 ms.
		View child = czTools.addPicF(getContext(), (int)m_pDatas.m_nBoardX, (int)(768-m_pDatas.m_nBoardY), m_pDatas.m_sBoard, 2, 1, 1, this,0.5,0.5);
		Animation aa = czTools.createAlphaAni(0, 1, 0, 500);
		child.startAnimation(aa);
		
		child = czTools.addPicF(getContext(), (int)gm.noticeX, (int)(768-gm.noticeY), gm.notice, 3, 1, 1, this,0.5,0.5);
		aa = czTools.createAlphaAni(0, 1, 0, 500);
		child.startAnimation(aa);
		
		child = czTools.addPicF(getContext(), (int)gm.subjPosX, (int)(768-gm.subjPosY), "pyad_game_ask", 4, gm.subjScale, gm.subjScale, this,0.5,0.5);
		aa = czTools.createAlphaAni(0, 1, 0, 500);
		child.startAnimation(aa);
		
		for(int i=0;i<4;i++){
			child = this.getChildByTag(0x2715+i);
			child.setVisibility(View.VISIBLE);
			aa = czTools.createAlphaAni(0, 1, 0, 400);
			child.startAnimation(aa);
		}
		
		// The answer pinyin views get tags 5 to 8, matching buttons 0x2715 to 0x2718 by position.
		for(int i=0;i<4;i++){
			AdvGamePinyin pinyin=new AdvGamePinyin(getContext());
			pinyin.createPinyin(gm.answers[m_pDatas.m_nAnsArray[i]], (int)(135+i*247+m_pDatas.m_aAnsBoardX[i]), (int)(768-(m_pDatas.m_aAnsBoardY[i]+110)), i+5);
			this.addView(pinyin);
			
			aa = czTools.createAlphaAni(0, 1, 0, 400);
			pinyin.startAnimation(aa);
		}
		
		// Resolves the raw sound named by gm.voice for this question.
		int r = getContext().getResources().getIdentifier(gm.voice, "raw",getContext().getPackageName());
		// The previous question's player is released before the next one is made.
		if(wordPlayer!=null){
			wordPlayer.stop();
			wordPlayer.release();
		}
        wordPlayer = MediaPlayer.create(getContext(), r);
        wordPlayer.start();
		
		// The optional ask text goes at tag 9 and the optional second notice at tag 10, only when
		// their strings are non-empty.
		if(!gm.ask.equals("")){
			AdvGamePinyin pinyin=new AdvGamePinyin(getContext());
			pinyin.createPinyin(gm.ask, (int)gm.askPosX,
							768-(int)gm.askPosY,0x9);
			this.addView(pinyin);
			aa = czTools.createAlphaAni(0, 1, 0, 500);
			pinyin.startAnimation(aa);
		}
		
		if(!gm.notice2.equals("")){
			child = czTools.addPicF(getContext(), (int)gm.notice2X, (int)(768-gm.notice2Y), gm.notice2, 10, 1, 1, this,0.5,0.5);
			aa = czTools.createAlphaAni(0, 1, 0, 500);
			child.startAnimation(aa);
		}
		// The timer sends message 888, given with 4000 as its timing, and timerhandler replays the
		// word; the click handler cancels it.
		voiceTimer = czTools.scheduleTimer(timerhandler, 888, 4000);
	}
	
	/**
	 * Replaces the tag-200 music button so its icon shows the current mute state, then wires it up
	 * again.
	 */
	private void refreshBgmBtn(){
		View child = (View)this.getChildByTag(200);
		if(child!=null)
			this.removeView(child);
		if(!iniInfos.g_bPauseAdvBGM)
			child = czTools.addPicF(getContext(), 890, 51, R.drawable.py_closebgm_btn, 0xc8, 1, 1,this, 0.5, 0.5);
        else 
        	child = czTools.addPicF(getContext(),890, 51, R.drawable.py_closebgm_btn2, 0xc8, 1, 1,this, 0.5, 0.5);
		child.setFocusable(true);
		child.setClickable(true);
		child.setOnClickListener(buttonEventListener);
	}
	
	private View.OnClickListener buttonEventListener = new View.OnClickListener() {
        public void onClick(View v) {
        	int id = v.getId();
			
			// Back button: sends two messages to the context handler, the second carrying
			// m_nGameIndex.
			if(id == 0x2712){
					czTools.sendMsg(avContextHandler, 1000, 0, 0);
					czTools.sendMsg(avContextHandler, 1, 17, m_nGameIndex);
			}else 
				if (id == 200) {
					czTools.sendMsg(avContextHandler, 1000, 0, 0);
					if(iniInfos.g_bPauseAdvBGM){
						iniInfos.g_bPauseAdvBGM = false;
						soundPlayer.start();
					}
		            else {
		            	iniInfos.g_bPauseAdvBGM = true;
		            	soundPlayer.pause();
		            }
					refreshBgmBtn();
			}
        	// Answer ids count only while m_bCanAnswer is set. The first pick clears it and
        	// cancels the voice timer, which askQues always sets before the flag turns true.
        	if(m_bCanAnswer){
        		for(int i=0;i<4;i++)
    				if(id == 0x2715+i){
    					m_bCanAnswer = false;
    					voiceTimer.cancel();
    					voiceTimer=null;
    					if(m_pDatas.m_nAnsArray[i] == 0){
    						m_nCurrAniType=ANI_ROLE_ATTACK;
    						View child = getChildByTag(5+i);
    						czTools.sendMsg(avContextHandler, 1000, 1, 0);
    						// lp.x + lp.width/2 and lp.y + lp.height/2 give the centre of the
    						// chosen pinyin, where the particle burst starts.
    						AbsoluteLayout.LayoutParams lp= (AbsoluteLayout.LayoutParams) child.getLayoutParams();
    						czTools.addParticleOut(getContext(), "zhanfang", 8, 0.5f, -1,
    								self, lp.x+lp.width/2, lp.y+lp.height/2);
    						disapperSubjects(true);
    					}
    					else{
    						// A wrong pick hands the turn to the monster's attack chain.
    						m_nCurrAniType=ANI_MONSTER_ATTACK;
    						czTools.sendMsg(avContextHandler, 1000, 2, 0);
    						disapperSubjects(false);    						
    					}
    					
    				}
        	}
        }
    };
    
    /**
     * Message 2 carries the tag of a finished frame animation in arg1, and message 888 comes from
     * the voice timer; the delayed steps of each attack chain are also posted here.
     */
    final Handler timerhandler=new Handler(){
    	public void handleMessage(Message msg) {
   		 switch (msg.what) {
   		 case 2:// 动画结束
   			on_ani_end(msg.arg1);
   			break;
   		 case 888:
   			 voice_Timer();
   			 break;
   		 }
   		 super.handleMessage(msg);
    	};
    };
    
    /**
     * Skipped while the base layout's m_bIsStop is set.
     */
    private void voice_Timer(){
    	if(wordPlayer!=null &&!super.m_bIsStop)wordPlayer.start();
    }
	
	/**
	 * Fades out the question and schedules the attack chain. ts, the seconds a right answer stays
	 * up, is 2 plus 1 for each non-empty notice. With both notices ts = 4, so the board fades at
	 * 4000 ms and play_animations runs at 4600 ms; a wrong pick fades everything at once and runs
	 * it at 600 ms.
	 */
	private void disapperSubjects(boolean isRight){
		PYADGameInfo gm = m_pDatas.m_aGameInfo[m_pDatas.m_nSubjArray[m_nUsedSubjCount]];
		int start=5;
		float ts=2.0f;
		
		if(!gm.notice.equals("")){
			ts++;
		}
		if(!gm.notice2.equals("")){
			ts++;
		}
		
		for(int i=2;i<9;i++){
			View child = (View)this.getChildByTag(i);
			// On a right pick, the pinyin view among tags 5 to 8 that holds answers[0] flies to
			// gm.flyX and gm.flyY.
			if(isRight == true && i-start >= 0 && m_pDatas.m_nAnsArray[i-start] == 0){
				if(child!=null){
					AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) child.getLayoutParams();
					
					int transX = czTools.getTransPosX(getContext(),(int)gm.flyX,lp.width,0.5);
					int transY = czTools.getTransPosY(getContext(),768-(int)gm.flyY,lp.height,0.5);
					
					// The view is moved to the target first and the translation runs from the old
					// offset back to 0, because a view animation does not move the layout.
					setViewPos(child, (int)gm.flyX, 768-(int)gm.flyY,getContext());
					// With replacement answer or ask text, fly_ans_over swaps it in after the
					// flight. Otherwise the fade starts ts seconds after this call (500 ms set
					// offset plus ts×1000−500), and fill-after keeps the view hidden.
					if((gm.answersRight != null && !gm.answersRight.equals(""))||(gm.ask2!=null && !gm.ask2.equals(""))){
						Animation aa = czTools.createTransAni(lp.x-transX, lp.y-transY, 
				  				0, 0, 0, 500);
	    				aa.setStartOffset(500);
	    				aa.setAnimationListener(fly_ans_over);
	 					child.startAnimation(aa);
					}else{
						AnimationSet as = new AnimationSet(true);
						Animation aa = czTools.createTransAni(lp.x-transX, lp.y-transY, 
				  				0, 0, 0, 500);
						as.addAnimation(aa);	
						aa = czTools.createAlphaAni(1, 0, 0, 500);
						aa.setStartOffset((int)(ts*1000-500));
						as.addAnimation(aa);
						as.setFillEnabled(true);
						as.setFillAfter(true);
						as.setStartOffset(500);
	 					child.startAnimation(as);
					}
					// Remembered for fly_ans_over, which finds the flown view by this tag.
					sendertag = i;
				}
			}else if(isRight == true && i-4 < 0){
				if(child!=null){
					Animation aa = czTools.createAlphaAni(1, 0, 0, 500);
					aa.setStartOffset((int)(ts*1000));
	 				child.startAnimation(aa);
				}
			}else{
				if(child!=null){
					Animation aa = czTools.createAlphaAni(1, 0, 0, 500);
	 				child.startAnimation(aa);
				}
			}
		}
		// Tags 9 and 10 wait ts seconds only on a right pick.
		View child = (View)this.getChildByTag(9);
		if(child!=null){
			Animation aa = czTools.createAlphaAni(1, 0, 0, 500);
			if(isRight == true)
				aa.setStartOffset((int)(ts*1000));
			child.startAnimation(aa);
		}
		child = (View)this.getChildByTag(10);
		if(child!=null){
			Animation aa = czTools.createAlphaAni(1, 0, 0, 500);
			if(isRight == true)
				aa.setStartOffset((int)(ts*1000));
			child.startAnimation(aa);
		}
		for(int i=0;i<4;i++){
			child = (View)this.getChildByTag(0x2715+i);
			child.startAnimation(czTools.createAlphaAni(1, 0, 0, 500));
		}
		
		// 0.6 s after the fades, plus ts on a right pick.
		float rt=0.6f;
		if(isRight == true) rt+=ts;
		
		timerhandler.postDelayed(new Runnable(){
    		public void run(){
    			// Each delayed step returns when the base layout's m_bIsDie is set, so the chain
    			// stops.
    			if(m_bIsDie) return;
    			play_animations();
    		}
    	}, (long)(rt*1000));
		// After a right pick, the word plays again 1 s later.
		if(isRight == true)	
			timerhandler.postDelayed(new Runnable(){
	    		public void run(){
	    			if (wordPlayer!=null) {
						wordPlayer.start();
					}
	    		}
	    	}, 1000);
	}
	
	/**
	 * Starts step 0 of the chosen chain: anis[0] of the current skill for the character, or the
	 * attack animation for the monster. Each step posts the next after a delay given in seconds.
	 */
	private void play_animations(){
		if(m_nCurrAniType == ANI_ROLE_ATTACK){
			PYADAni acr;
			czFrameAnimation fa = (czFrameAnimation)this.getChildByTag(1);
			czFrameAnimation f2;
			// The character idle loop (tag 1) is removed. When the skill isRoleAt, anis[0] plays
			// as the character at tag 1 and reports its end; otherwise no character is drawn until
			// turn_role_skill_over restores it.
			if(fa!=null){
				m_curSkillRank=0;
				acr = m_pDatas.m_aRoleSkillInfo[m_curSkill].anis[m_curSkillRank];
				fa.stop();fa.clear();
		 		removeView(fa);
				if(m_pDatas.m_aRoleSkillInfo[m_curSkill].isRoleAt){
					f2 = czTools.addAnimate_ex(getContext(),acr.frameName, acr.frameCount, acr.interval, true, 1, this, (int)(m_pDatas.m_nRoleX+acr.posX), 768-(int)(m_pDatas.m_nRoleY+acr.posY));
					f2.setCallHandler(timerhandler);
					f2.start();
				}
				m_curSkillRank++;
				
				playSound(acr.voiceName);
				timerhandler.postDelayed(new Runnable(){
		    		public void run(){
		    			if(m_bIsDie) return;
		    			turn_role_skill_1();
		    		}
		    	}, (long)(acr.jumpInterval*1000));
			}
		}else if(m_nCurrAniType == ANI_MONSTER_ATTACK){
			// The monster's idle loop at tag 0 is swapped for a one-shot attack animation that
			// reports its end.
			czFrameAnimation mfa = (czFrameAnimation)monster.getChildByTag(0);
			if(mfa!=null){
				m_curSkillRank=0;
				mfa.stop();
				mfa.clear();
				monster.removeView(mfa);
				mfa = czTools.addAnimate_ex(getContext(), m_pDatas.m_sMonsterAttack, m_pDatas.m_nFrameMonsterAttack, m_pDatas.m_nIntervalMonsterAttack, true, 0, monster, (int)m_pDatas.m_nMonsterX, 768-(int)m_pDatas.m_nMonsterY);
				mfa.setCallHandler(timerhandler);
				mfa.start();
				timerhandler.postDelayed(new Runnable(){
		    		public void run(){
		    			if(m_bIsDie) return;
		    			turn_monster_skill_1();
		    		}
		    	}, (long)(m_pDatas.m_nInterValMonsterAtJump*1000));
			}
		}
	}
	
	/**
	 * Step anis[1], drawn relative to the character at tag 500.
	 */
	private void turn_role_skill_1(){
		PYADAni acr = m_pDatas.m_aRoleSkillInfo[m_curSkill].anis[m_curSkillRank];
		// no separate frame animation when the step has no frames of its own
		if(acr.frameCount==acr.interval || acr.frameCount==0){
			
		}else{
			czFrameAnimation fa = czTools.addAnimate_ex(getContext(),acr.frameName, acr.frameCount, acr.interval, true, 500, this, (int)(m_pDatas.m_nRoleX+acr.posX), 768-(int)(m_pDatas.m_nRoleY+acr.posY));
			fa.setCallHandler(timerhandler);
			fa.start();
		}
		m_curSkillRank++;
		playSound(acr.voiceName);
		timerhandler.postDelayed(new Runnable(){
    		public void run(){
    			if(m_bIsDie) return;
    			turn_role_skill_2();
    		}
    	}, (long)(acr.jumpInterval*1000));
		
	}
	
	/**
	 * Step anis[2], placed at the monster's x but the character's y, at tag 501; the rank is not
	 * advanced again, so a skill uses anis[0] to anis[2].
	 */
	private void turn_role_skill_2(){
		PYADAni acr = m_pDatas.m_aRoleSkillInfo[m_curSkill].anis[m_curSkillRank];
		czFrameAnimation fa = czTools.addAnimate_ex(getContext(),acr.frameName, acr.frameCount, acr.interval, true, 501, this, (int)(m_pDatas.m_nMonsterX+acr.posX), 768-(int)(m_pDatas.m_nRoleY+acr.posY));
		fa.setCallHandler(timerhandler);
		fa.start();
		
		playSound(acr.voiceName);
		timerhandler.postDelayed(new Runnable(){
    		public void run(){
    			if(m_bIsDie) return;
    			turn_role_skill_over();
    		}
    	}, (long)(acr.jumpInterval*1000));
	}

	/**
	 * Lowers monster HP and shows it as a percentage in integer math: with N = 3 and HP 2 the bar
	 * aims at 66.
	 */
	private void turn_role_skill_over(){
		m_nCurrAniType = ANI_MONSTER_HURT;
		m_nMonsterHp--;
		((czProgress)getChildByTag(0x12e)).startProgressAni(m_nMonsterHp*100/m_pDatas.m_nSubjCount, 0, true,2);
		
		// Skills that did not take over the character re-add its idle loop here, since
		// play_animations removed it.
		if(!m_pDatas.m_aRoleSkillInfo[m_curSkill].isRoleAt){
			czTools.addAnimate_ex(getContext(), m_sRoleNormal, m_nFrameRoleNormal,
					m_nIntervalRoleNormal, false, 1, this, (int)m_pDatas.m_nRoleX, 768-(int)m_pDatas.m_nRoleY).start();
		}
		
		// The hurt animation reports its end as tag 0, where on_ani_end either asks again or
		// starts the win.
		czFrameAnimation fa = (czFrameAnimation)monster.getChildByTag(0);
		if(fa!=null){
			monster.removeView(fa);
			fa = czTools.addAnimate_ex(getContext(), m_pDatas.m_sMonsterHurt, m_pDatas.m_nFramesMonsterHurt, m_pDatas.m_nIntervalMonsterHurt, true, 0, monster, (int)m_pDatas.m_nMonsterX, 768-(int)m_pDatas.m_nMonsterY);
			fa.setCallHandler(timerhandler);
			fa.start();
		}
	}
	
	/**
	 * A fixed 13-frame effect 280 px right of the character at tag 500; the next step follows 461
	 * ms later.
	 */
	private void turn_monster_skill_1(){
		czFrameAnimation fa = czTools.addAnimate_ex(getContext(), "pyad_game_g1monsters1_", 13, 1, true, 500, this, (int)(m_pDatas.m_nRoleX+280), 768-(int)(m_pDatas.m_nRoleY-80));
		fa.setCallHandler(timerhandler);
		fa.start();
		playSound("pyad_gamesnd_mr1");
		timerhandler.postDelayed(new Runnable(){
    		public void run(){
    			if(m_bIsDie) return;
    			turn_monster_skill_2();
    		}
    	}, 461);
	}
	
	/**
	 * An 8-frame effect on the character at tag 501; the hit lands 100 ms later.
	 */
	private void turn_monster_skill_2(){
		czFrameAnimation fa = czTools.addAnimate_ex(getContext(), "pyad_game_g1monsters2_", 8, 1, true, 501, this, (int)m_pDatas.m_nRoleX, 768-(int)(m_pDatas.m_nRoleY-80));
		fa.setCallHandler(timerhandler);
		fa.start();
		playSound("pyad_gamesnd_mr2");
		timerhandler.postDelayed(new Runnable(){
    		public void run(){
    			if(m_bIsDie) return;
    			turn_monster_skill_over();
    		}
    	}, (int)(100));
	}
	
	/**
	 * Lowers character HP, updates its bar the same way as the monster's, and swaps the idle loop
	 * for the hurt animation, whose end returns as tag 1.
	 */
	private void turn_monster_skill_over(){
		m_nCurrAniType = ANI_ROLE_HURT;
		m_nRoleHp--;
		((czProgress)getChildByTag(0x138)).startProgressAni(m_nRoleHp*100/m_pDatas.m_nSubjCount, 0, true,2);
		czFrameAnimation fa = (czFrameAnimation)this.getChildByTag(1);
		if(fa!=null){
			removeView(fa);
			fa = czTools.addAnimate_ex(getContext(), m_sRoleHurt, m_nFramesRoleHurt, m_nIntervalRoleHurt, true, 1, this, (int)m_pDatas.m_nRoleX, 768-(int)m_pDatas.m_nRoleY);
			fa.setCallHandler(timerhandler);
			fa.start();
		}
	}
	
	/**
	 * Routes frame-animation ends by tag: 500 and 501 are effects, 0 the monster and 1 the
	 * character.
	 */
	private void on_ani_end(int tag){
		czFrameAnimation fa;
		if(tag==500 || tag==501){
			if(getChildByTag(tag)!=null){
				removeChildByTag(tag);
			}
			// For type 2 skills, the character's idle loop is restored when the tag 500 effect
			// ends; the tag 1 branch skips it for them.
			if(tag==500){
				if(m_pDatas.m_aRoleSkillInfo[m_curSkill].type==2)
				if(getChildByTag(tag)==null)
					czTools.addAnimate_ex(getContext(), m_sRoleNormal, m_nFrameRoleNormal,
						m_nIntervalRoleNormal, false, 1, this, (int)m_pDatas.m_nRoleX, 768-(int)m_pDatas.m_nRoleY).start();
			}
			return ;
		}
		if(tag==0){//怪物（人物）攻击动画结束
			if(monster.getChildByTag(0)!=null){
				monster.removeChildByTag(tag);
				
				// After the monster's death animation, with HP 0 and no hurt stage, no idle loop
				// comes back.
				if(m_nCurrAniType != ANI_MONSTER_HURT && m_nMonsterHp==0)
					return;//怪物死亡后，后面的动画不接着播放
				czTools.addAnimate_ex(getContext(), m_pDatas.m_sMonsterNormal, m_pDatas.m_nFrameMonsterNormal,
						m_pDatas.m_nIntervalMonsterNormal, false, 0, monster, (int)m_pDatas.m_nMonsterX, 768-(int)m_pDatas.m_nMonsterY).start();
			}
			
			// When the monster's hurt animation ends at HP 0, both loops are cleared and the
			// monster's death and the character's win play under ANI_END. Otherwise the next
			// question comes 1100 ms later.
			if(m_nCurrAniType == ANI_MONSTER_HURT){
				m_nCurrAniType = -1;
				if(m_nMonsterHp==0){
					m_nCurrAniType = ANI_END;
					monster.removeChildByTag(0);
					removeChildByTag(1);
					
					fa = czTools.addAnimate_ex(getContext(), m_pDatas.m_sMonsterDie, m_pDatas.m_nFramesMonsterDie,
							m_pDatas.m_nIntervalMonsterDie, true, 0, monster, (int)m_pDatas.m_nMonsterX, 768-(int)m_pDatas.m_nMonsterY);
					fa.setCallHandler(timerhandler);
					fa.start();
					fa = czTools.addAnimate_ex(getContext(), m_sRoleWin, m_nFramesRoleWin, m_nIntervalRoleWin, true, 1, this, (int)m_pDatas.m_nRoleX, 768-(int)m_pDatas.m_nRoleY);
					fa.setCallHandler(timerhandler);
					fa.start();
					czTools.sendMsg(avContextHandler, 1000, 14+iniInfos.g_curRole, 0);
				}else{
					timerhandler.postDelayed(new Runnable(){
			    		public void run(){
			    			if(m_bIsDie) return;
			    			reask();
			    		}
			    	}, (int)1100);
				}
			}
		}else if(tag == 1){//英雄（怪物）攻击动画结束
			if(monster.getChildByTag(0)!=null){
				removeChildByTag(tag);
				if(m_pDatas.m_aRoleSkillInfo[m_curSkill].type!=2 || this.m_nCurrAniType == ANI_ROLE_HURT||this.m_nCurrAniType == ANI_END)
				czTools.addAnimate_ex(getContext(), m_sRoleNormal, m_nFrameRoleNormal,
						m_nIntervalRoleNormal, false, 1, this, (int)m_pDatas.m_nRoleX, 768-(int)m_pDatas.m_nRoleY).start();
			}
			
			// Under ANI_END the final animation has finished: the game stops, the music player is
			// freed, and AdvGameEnd shows the board chosen by which HP reached 0.
			if(this.m_nCurrAniType == ANI_END){
				m_nCurrAniType = -1;
				m_bGameOver=true;
				fa = (czFrameAnimation)monster.getChildByTag(0);
				czFrameAnimation fa2 = (czFrameAnimation)this.getChildByTag(1);
				if(fa!=null)fa.stop();
				if(fa2!=null)fa2.stop();
				if(soundPlayer!=null){
					soundPlayer.stop();
					soundPlayer.release();
					soundPlayer = null;
				}
				if(m_nMonsterHp==0){
					czTools.sendMsg(avContextHandler, 1000, 4+2+6, 0);
					addView(m_pGameEnd);
					m_pGameEnd.winBoard();
					
				}else if(m_nRoleHp==0){
					czTools.sendMsg(avContextHandler, 1000, 4+2+7, 0);
					addView(m_pGameEnd);
					m_pGameEnd.lostBoard();
				}
				return;
			}
			// When the character's hurt animation ends at HP 0, the death animation plays at tag 1
			// and its end returns here as ANI_END; otherwise the next question follows.
			if(this.m_nCurrAniType == ANI_ROLE_HURT){
				m_nCurrAniType = -1;
				if(m_nRoleHp==0){
					m_nCurrAniType = ANI_END;
					removeChildByTag(1);
					
					fa = czTools.addAnimate_ex(getContext(), m_sRoleDie, m_nFramesRoleDie,
							m_nIntervalRoleDie, true, 1, this, (int)m_pDatas.m_nRoleX, 768-(int)m_pDatas.m_nRoleY);
					fa.setCallHandler(timerhandler);
					fa.start();
				}else{
					timerhandler.postDelayed(new Runnable(){
			    		public void run(){
			    			if(m_bIsDie) return;
			    			reask();
			    		}
			    	}, (int)1100);
				}
			}
		}
	}
	
	/**
	 * Advances to the next entry of m_nSubjArray before asking.
	 */
	private void reask(){
		m_nUsedSubjCount++;
		askQues();
	}
	
	/**
	 * Runs when the right answer lands, about 1 s after the click (500 ms wait plus 500 ms move).
	 * ts here is one less than in disapperSubjects, so these fades land at the same moment as the
	 * board's.
	 */
	public Animation.AnimationListener fly_ans_over = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation animation) {
			View child;
			PYADGameInfo gm = m_pDatas.m_aGameInfo[m_pDatas.m_nSubjArray[m_nUsedSubjCount]];
			
			float ts=1.0f;
			if(gm.notice != null && !gm.notice.equals(""))ts++;
			
			if(gm.notice2!=null && !gm.notice2.equals(""))ts++;
			
			// Replacement answer text takes the flown view's tag and sits at the fly target.
			if(gm.answersRight != null && !gm.answersRight.equals("")){ 
				child = getChildByTag(sendertag);
				child.clearAnimation();
				removeView(child);
									
				AdvGamePinyin pinyin=new AdvGamePinyin(getContext());
						pinyin.createPinyin(gm.answersRight, (int)gm.flyX, (int)(768-gm.flyY), sendertag);
									
				addView(pinyin);
						
				Animation aa = czTools.createAlphaAni(1,0,0,400);
				aa.setStartOffset((int)(ts*1000));
							
				pinyin.startAnimation(aa);
			}else{
				child = getChildByTag(sendertag);
				child.clearAnimation();
				Animation aa = czTools.createAlphaAni(1,0,0,400);
				aa.setStartOffset((int)(ts*1000));
				child.startAnimation(aa);
			}
			// Second ask text replaces tag 9 and fades in step with the rest.
			if(gm.ask2!=null && !gm.ask2.equals("")){
				// Tag 9 is there only when the question has ask text.
				child = getChildByTag(9);
				if(child!=null){
					child.clearAnimation();
					removeView(child);
				}
				AdvGamePinyin pinyin=new AdvGamePinyin(getContext());
				pinyin.createPinyin(gm.ask2, (int)gm.askPosX,
								(int)(768-gm.askPosY), 9);
				addView(pinyin);
				Animation aa = czTools.createAlphaAni(1,0,0,400);
				aa.setStartOffset((int)(ts*1000));
							
				pinyin.startAnimation(aa);
			}else{
				child = getChildByTag(9);
				if(child!=null){
					child.clearAnimation();
					Animation aa = czTools.createAlphaAni(1,0,0,400);
					aa.setStartOffset((int)(ts*1000));
					child.startAnimation(aa);
				}
			}
		};
		public void onAnimationRepeat(Animation animation) {
			
		};
		public void onAnimationStart(Animation animation) {
			
		};
	};
	/**
	 * Tag of the answer view that flew, set in disapperSubjects.
	 */
	private int sendertag;
	
	public void pause(){
	    super.pause();
	    // The music player may already be freed at game end, so it is checked first.
	    if(soundPlayer!=null)soundPlayer.pause();
	}
	public void resume(){
	    super.resume();
	    // The music restarts only when the user has not muted it.
	    if(soundPlayer!=null && !iniInfos.g_bPauseAdvBGM)
	    	soundPlayer.start();
	}
	
	/**
	 * Frees the monster layout, both media players, the voice timer and the end board, and sends
	 * message 3 with arg 1, all before the base class cleans up.
	 */
	public void dealloc(){
		monster.dealloc();
		if(soundPlayer!=null){
			soundPlayer.stop();
			soundPlayer.release();
			soundPlayer = null;
		}
		czTools.sendMsg(avContextHandler, 3, 1, 0);
		if(voiceTimer!=null){
			voiceTimer.cancel();
			voiceTimer=null;
		}
		if(wordPlayer!=null){
			wordPlayer.stop();
			wordPlayer.release();
			wordPlayer = null;
		}
		m_pGameEnd.dealloc();
		super.dealloc();
		
	}
	
}
