/*
 * Runs a lesson detail overlay: a mask, a lesson picture, close, left, right and start buttons,
 * plus lock and load icons placed over the start button. setLessonIndex picks the lesson, swaps
 * the picture, shows or hides controls from the lesson's bought and unzip flags in
 * theApp.g_iniInfos, and plays a title sound. initData must run first, because setLessonIndex
 * finds each view by the number it was given at creation.
 */
package wellanor;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.lanbedor.wellanor.R;

public class PYLessonListMenu extends pyBaseLayout{
	
	/**
	 * Current lesson position, from 0 up to theApp.g_serverLessonCount; the top value shows the
	 * pylessonviewwait picture and hides the right arrow.
	 */
	public int m_nlessonIndex;
	private PYStructInfo iniInfos = theApp.g_iniInfos;
	
	/**
	 * Player for the current title sound; null before the first lesson is set and after dealloc.
	 */
	private MediaPlayer 		soundplayer;
	
	public PYLessonListMenu(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		
	}
	
	public PYLessonListMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PYLessonListMenu(Context context) {
		super(context);
	}
	private View.OnClickListener buttonEventListener  = new OnClickListener(){
		public void onClick(View v){
			
			int id = v.getId();
			
			if(id == 	200002 ){
				czTools.sendMsg(avContextHandler,1000,0,0); 
				setVisibility(INVISIBLE);
			}
			else if(id == 200003){
				czTools.sendMsg(avContextHandler,1000,0,0); 
				// Stepping left from 0 is ignored by setLessonIndex, and stepping right past the
				// count is clamped.
				setLessonIndex(m_nlessonIndex -1 );
			}
			else if(id == 200004){
				czTools.sendMsg(avContextHandler,1000,0,0); 
				setLessonIndex(m_nlessonIndex + 1);
			}
			else if(id == 200005){
				czTools.sendMsg(avContextHandler,1000,0,0); 
				// The play message is sent only when the lesson is both downloaded and unzipped;
				// otherwise the same message as the lock and load icons is sent.
				if(iniInfos.g_pyLesson[m_nlessonIndex].isDown && iniInfos.g_pyLesson[m_nlessonIndex].isUnZip )
				{
					czTools.sendMsg(avContextHandler,3,2	,0);
					// theApp.g_playVideoIndex is set before the following message is sent, so code
					// handling that message can already read the chosen lesson.
					theApp.g_playVideoIndex = m_nlessonIndex;
					czTools.sendMsg(avContextHandler,1,2,1);
				}
				else{
					czTools.sendMsg(avContextHandler,1,12,0);
				}
			}
			else if(id == 200006 || id == 200007 ){
				czTools.sendMsg(avContextHandler,1000,0,0); 
				czTools.sendMsg(avContextHandler,1,12,0);
			}
		}
	};
	
	
	
	
	@Override
	public void initData() {
		
		czTools.addPicF(getContext(), 0, 0, R.drawable.maskboard, 200000, 1, 1,this, 0,0);
		czTools.addPicF(getContext(), 512, 768-384, R.drawable.pylessonviewwait, 200001, 1, 1,this, 0.5f,0.5f);
		czTools.createButton(getContext(), 770, 768-661, R.drawable.btnclose, R.drawable.btnclose2, 200002, this, 0, 1).setOnClickListener(buttonEventListener);
		czTools.createButton(getContext(), 65, 768-300,R.drawable.songbtnleft, R.drawable.songbtnleft2, 200003, this, 0, 1).setOnClickListener(buttonEventListener);
		czTools.createButton(getContext(), 865, 768-300, R.drawable.songbtnright, R.drawable.songbtnright2, 200004, this, 0, 1).setOnClickListener(buttonEventListener);
		czTools.createButton(getContext(), 452, 768-300, R.drawable.starticon, R.drawable.starticon2, 200005, this, 0, 1).setOnClickListener(buttonEventListener);
		
		
		// lock
		View v = czTools.addPicF(getContext(), 452, 768-300, R.drawable.pylessonlock, 200006, 1, 1,this, 0,1);
		v.setFocusable(true);
		v.setClickable(true);
		v.setOnClickListener(buttonEventListener);
		// bought but not unzipped
		View v2 = czTools.addPicF(getContext(), 452, 768-300, R.drawable.py_loadicon1, 200007, 1, 1,this, 0,1);
		v2.setFocusable(true);
		v2.setClickable(true);
		v2.setOnClickListener(buttonEventListener);
		
	}
	
	
	public void setLessonIndex(int index){
		
		
		// Negative indexes leave the current lesson and sound unchanged.
		if(index < 0 ){
			return ;
		}
		
		// Indexes above the lesson count are clamped to it; for example, a count of 5 and an index
		// of 7 give 5.
		if(index > theApp.g_serverLessonCount){
			index = theApp.g_serverLessonCount;
		}
		
		m_nlessonIndex = index;
		
		
		
		
		if(index == theApp.g_serverLessonCount){
			getChildByTag(200004).setVisibility(INVISIBLE);
			ImageView iv = (ImageView)getChildByTag(200001);
			czTools.ChangePic(getContext(), iv, R.drawable.pylessonviewwait);
		}
		else {
			getChildByTag(200004).setVisibility(VISIBLE);
			
			// Lesson pictures are numbered from 1, so index 2 loads pylessonview3.
			int pic = getContext().getResources().getIdentifier("pylessonview"+(index+1), "drawable", getContext().getPackageName());
			
			ImageView iv = (ImageView)getChildByTag(200001);
			czTools.ChangePic(getContext(), iv, pic);
		}
		
		
		// Lesson 0 always shows the start button and never the lock or load icon, whatever its
		// flags.
		if(index == 0){
			getChildByTag(200003).setVisibility(INVISIBLE);
			getChildByTag(200005).setVisibility(VISIBLE);
			getChildByTag(200006).setVisibility(INVISIBLE);
			getChildByTag(200007).setVisibility(INVISIBLE);
		}
		else 
		{
			getChildByTag(200003).setVisibility(VISIBLE);
			
			
			// g_pyLesson[index] is read even when index equals g_serverLessonCount, so that array
			// needs one entry beyond the count.
			if(iniInfos.g_pyLesson[index].hasBought&&iniInfos.g_pyLesson[index].isUnZip){
				getChildByTag(200005).setVisibility(VISIBLE);
			}
			else{
				getChildByTag(200005).setVisibility(INVISIBLE);
			}
			
			
			if(index < theApp.g_serverLessonCount && (!iniInfos.g_pyLesson[index].hasBought)){// 有更多 还没有买
				getChildByTag(200006).setVisibility(VISIBLE);	
			}
			else{
				getChildByTag(200006).setVisibility(INVISIBLE);
			}
			
			if(iniInfos.g_pyLesson[index].hasBought&&(!iniInfos.g_pyLesson[index].isUnZip)){// have bought but not unzip
				getChildByTag(200007).setVisibility(VISIBLE);
			}
			else{
				getChildByTag(200007).setVisibility(INVISIBLE);	
			}
			
		}
		
		
		// The earlier player is stopped and released first, so only one title sound plays.
		if(soundplayer !=null){
			soundplayer.stop();
			soundplayer.release();
			soundplayer = null;
		}
		
		int soundId;
		
		if(index == theApp.g_serverLessonCount){
			soundId = getContext().getResources().getIdentifier("py_wait", "raw", getContext().getPackageName());
		}
		else
		{
			// Title sounds use the same numbering, so index 2 plays py_title_l3.
			soundId = getContext().getResources().getIdentifier("py_title_l"+(index+1), "raw", getContext().getPackageName());
		}
		
		soundplayer =  MediaPlayer.create(getContext(), soundId);
		soundplayer.start();
		
	}
	
	
	
	@Override
	public void dealloc(){
		if(soundplayer !=null){
			soundplayer.stop();
			soundplayer.release();
			soundplayer = null;
		}
		super.dealloc();
	}
	
}
