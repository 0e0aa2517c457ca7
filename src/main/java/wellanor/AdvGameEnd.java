/*
 * Builds the end-of-round overlay in this layout: winBoard shows the victory panel and applies the
 * round's experience and gold to the active role, lostBoard shows the failure panel, and
 * skillBoard swaps the victory panel for a skill reward. The caller must set m_pDatas and
 * m_nGameIndex before calling a board method. Every animated view pops in through createScaleAni,
 * and the shared button listener either chains to skillBoard or sends the exit messages to
 * avContextHandler.
 */
package wellanor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

import cn.lanbedor.wellanor.R;

//游戏结束界面
public class AdvGameEnd extends pyBaseLayout
{
	public int m_nGameIndex;
	private czProgress progress;	//进度条
	private PYStructInfo iniInfos;
	public AdvGameDatas m_pDatas;
	
	/**
	 * Finds the child whose running animation just ended and starts a shrink from 1.2 to 1.0 on
	 * it, so each pop-in overshoots and then settles. Children with id 0 or less are skipped, and
	 * the search stops at the first match.
	 */
	public Animation.AnimationListener aniListenerScale1 = new Animation.AnimationListener() {
		public void onAnimationEnd(Animation animation) {
			for(int i = 0; i < getChildCount(); i ++) {
				View view = getChildAt(i);
				if(view == null || view.getId() <= 0) continue;
				if(animation.equals(view.getAnimation())) {
					view.clearAnimation();
					view.startAnimation(czTools.createScaleAni(1.2f,1.2f,1.0f,1.0f,0,100));
					break;
				}
			}
		}
		public void onAnimationRepeat(Animation animation) { System.out.println("onAnimationRepeat"); }
		public void onAnimationStart(Animation animation){}
	};
	
	public AdvGameEnd(Context context) {
		super(context);
		iniInfos = theApp.g_iniInfos;
	}
	
	public AdvGameEnd(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		iniInfos = theApp.g_iniInfos;
	}
	public AdvGameEnd(Context context, AttributeSet attrs) {
		super(context, attrs);
		iniInfos = theApp.g_iniInfos;
	}
	
	public void winBoard(){
		//遮罩层
		czTools.addPicF(getContext(), 512, 384, R.drawable.maskboard, -1, 1, 1, this, 0.5, 0.5);
		//胜利界面
		czTools.addPicF(getContext(), 512, 384, R.drawable.pyad_game_winboard, 1000, 1,1,this, 0.5,0.5).startAnimation(createScaleAni());
		//等级进度条
		int roleExp = iniInfos.g_nRoleDExp;
		int rolelevel = iniInfos.g_nRoleDLevel;
		// Any non-zero g_curRole selects the R role's stored progress; 0 selects the D role.
		if(iniInfos.g_curRole != 0){
			roleExp =  iniInfos.g_nRoleRExp;
			rolelevel = iniInfos.g_nRoleRLevel;
		}
		
		roleExp += m_pDatas.m_nExp;
		
		// Carries overflow into levels. For example, stored exp 30 plus a reward of 90 gives 120;
		// with a threshold of 100 at the current level, exp becomes 20 and the level rises by one,
		// and then the next level's threshold is checked.
		while (roleExp >= PYStructInfo.g_expList[rolelevel]) 
		{
			roleExp -= PYStructInfo.g_expList[rolelevel];
			rolelevel ++;
		}
		
		//增加金币数量
		iniInfos.g_nCurGold += m_pDatas.m_nGold;
		// Gold and role progress are updated in iniInfos and persisted through dm_write under
		// per-role keys, so each call to winBoard applies the reward again.
		dm_write("DM_GOLD_COUNT", ""+iniInfos.g_nCurGold);
		
		if (iniInfos.g_curRole == 0) 
		{
			iniInfos.g_nRoleDExp = roleExp;
			iniInfos.g_nRoleDLevel = rolelevel;
			dm_write("DM_ROLE_EXP0", ""+roleExp);
			dm_write("DM_ROLE_LEVEL0", ""+rolelevel);
		}
		else
		{
			iniInfos.g_nRoleRExp = roleExp;
			iniInfos.g_nRoleRLevel = rolelevel;
			dm_write("DM_ROLE_EXP1", ""+roleExp);
			dm_write("DM_ROLE_LEVEL1", ""+rolelevel);
		}
		
		
		progress = new czProgress(getContext());
		progress.setBmps(R.drawable.pyad_progressbg,R.drawable.pyad_progress,R.drawable.pyad_progressrc);
		progress.setPosition(532,394);
		// Percent of the current level filled, by integer division: 20 exp against a threshold of
		// 100 gives 20.
		progress.m_nProgress = roleExp*100/PYStructInfo.g_expList[rolelevel];
		progress.setId(1001);
		addView(progress);
		progress.startAnimation(createScaleAni());
		//英雄图片信息
		if (iniInfos.g_curRole == 0) 
		{
			czTools.addPicF(getContext(), 382, 384, R.drawable.pyad_game_enddog, 1004, 1,1,this, 0.5,0.5).startAnimation(createScaleAni());
		}
		else
		{
			czTools.addPicF(getContext(), 382, 384, R.drawable.pyad_game_endrab, 1004, 1,1,this, 0.5,0.5).startAnimation(createScaleAni());
		}
		czTools.addPicF(getContext(), 472, 361, R.drawable.pyad_lv, 1005, 0.5,0.5,this, 0.5,0.5).startAnimation(createScaleAni());
		
		czImageNumber levelNumber = new czImageNumber(getContext());
		levelNumber.m_nScale = 0.5f;
		// Levels are stored from 0, so the displayed number is one higher.
		levelNumber.setNumber(rolelevel+1, "pyad_lv_n", -8);
		levelNumber.setId(12000);
		setViewPos(levelNumber, 500,361, getContext());
		addView(levelNumber);
		levelNumber.startAnimation(createScaleAni());
		
		//确定按钮
		View view = czTools.createButton(getContext(), 512, 588, R.drawable.pyad_game_endok, 
				R.drawable.pyad_game_endok, 1008, this, 0.5, 0.5);
		view.setOnClickListener(buttonEventListener);
		view.startAnimation(createScaleAni());
		
		//金币数
		czImageNumber goldNumber = new czImageNumber(getContext());
		goldNumber.setNumber(m_pDatas.m_nGold, "py_gold1_n", -2);
		goldNumber.setId(12001);
		setViewPos(goldNumber, 620, 476, getContext(), 0, 0);
		addView(goldNumber);
	}
	
	public void skillBoard(){
		//学习更多武功

		iniInfos.g_bHasSkillD[m_pDatas.m_nSkillIndex-1] = 1;
		iniInfos.g_bHasSkillR[m_pDatas.m_nSkillIndex-1] = 1;
		dm_write("DM_ROLE_SKILL0"+(m_pDatas.m_nSkillIndex-1), "1");
		dm_write("DM_ROLE_SKILL1"+(m_pDatas.m_nSkillIndex-1), "1");
		
		czTools.sendMsg(avContextHandler, 1000, 1, 0);
		
		// 倒序遍历，删除子视图时不会跳过下一个
		for(int i = getChildCount() - 1; i >= 0; i --) {
			View view = getChildAt(i);
			// Every child with a positive id is removed (the panel, progress bar, pictures,
			// numbers and button), while the mask, added with id -1, stays behind the new skill
			// panel.
			if(view.getId() > 0) removeView(view);
		}
		czTools.addPicF(getContext(), 512, 384, R.drawable.pyad_game_skillboard, 1000, 1,1,this, 0.5,0.5).startAnimation(createScaleAni());

		//确定按钮
		View view = czTools.createButton(getContext(), 512, 588, R.drawable.pyad_game_endok, 
				R.drawable.pyad_game_endok, 1010, this, 0.5, 0.5);
		view.setOnClickListener(buttonEventListener);
		view.startAnimation(createScaleAni());
		
		czTools.addPicF(getContext(), 630, 348, "pyad_skill_r1s"+m_pDatas.m_nSkillIndex, 1001, 1,1,this, 0.5,0.5).startAnimation(createScaleAni());
		czTools.addPicF(getContext(), 630, 468, "pyad_skill_r2s"+m_pDatas.m_nSkillIndex, 1002, 1,1,this, 0.5,0.5).startAnimation(createScaleAni());
		
	}
	
	/**
	 * Grows a view from scale 0 to 1.2; the attached listener then runs the settling step.
	 */
	public Animation createScaleAni() {
		Animation ani1 = czTools.createScaleAni(0.0f,0.0f,1.2f,1.2f,0,200);
		ani1.setAnimationListener(aniListenerScale1);
		return ani1;
	}
	
	//游戏失败界面
	public void lostBoard(){
		//遮罩层
		czTools.addPicF(getContext(), 512, 384, R.drawable.maskboard, -1, 1, 1, this, 0.5, 0.5);
		
		czTools.addPicF(getContext(), 512, 384, R.drawable.pyad_fail_board, 1000, 1,1,this, 0.5,0.5).startAnimation(createScaleAni());
		czTools.addPicF(getContext(), 512, 364, R.drawable.pyad_fail_dogcry, 1001, 1,1,this, 0.5,0.5).startAnimation(createScaleAni());

		//确定按钮
		View view = czTools.createButton(getContext(), 512, 588, R.drawable.pyad_game_endok, 
				R.drawable.pyad_game_endok, 1009, this, 0.5, 0.5);
		view.setOnClickListener(buttonEventListener);
		view.startAnimation(createScaleAni());
	}
	
	private OnClickListener buttonEventListener = new OnClickListener(){
		public void onClick(View childView) {
			int buttonId = childView.getId();
			if (buttonId == 1008) 
			{
				// The skill board is shown only when a skill is set (index above 0) and the D role
				// does not already own it; otherwise the screen closes directly.
				if (m_pDatas.m_nSkillIndex > 0 && iniInfos.g_bHasSkillD[m_pDatas.m_nSkillIndex-1] == 0)
				{
					czTools.sendMsg(avContextHandler, 1000, 0, 0);
					skillBoard();
				}
				else
				{
					czTools.sendMsg(avContextHandler, 1000, 0, 0);
					czTools.sendMsg(avContextHandler, 1, 17, m_nGameIndex);
				}
			}
			else if (buttonId == 1009) {
				czTools.sendMsg(avContextHandler, 1000, 0, 0);
				czTools.sendMsg(avContextHandler, 1, 17, m_nGameIndex);
			}
			else if (buttonId == 1010){
				czTools.sendMsg(avContextHandler, 1000, 0, 0);
				czTools.sendMsg(avContextHandler, 1, 17, m_nGameIndex);
			}
		}
	};
	@Override
	public void dealloc() {
		super.dealloc();
	}

	
}
