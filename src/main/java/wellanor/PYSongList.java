/*
 * Shows one song at a time with a preview image, left and right arrows, and either a start button
 * or a lock drawn at the same spot. initData builds these views with fixed tags. setSongIndex
 * needs those views: it swaps the preview and sets which controls are visible. Clicks from the
 * buttons and the lock all reach onButtonClick through buttonEventListener, which sends message
 * 1000 first in every branch and then steps the index or posts a further message.
 */
package wellanor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.lanbedor.wellanor.R;

public class PYSongList extends pyBaseLayout{
	 private PYStructInfo iniInfos = theApp.g_iniInfos;
	 /**
	  * Index of the shown song into g_pySong, kept between 0 and theApp.g_serverLessonCount
	  * inclusive.
	  */
	 private int m_nSongIndex;
	 
	  public PYSongList(Context context){
		  super(context);			 
	  }
		  
	  public PYSongList(Context context, AttributeSet attrs){
		  super(context, attrs);			 
	  }

   	  public PYSongList(Context context, AttributeSet attrs, int defStyle)    
	  {    
	        super(context, attrs, defStyle);
	  }
  
  
	  @Override
	  public void initData(){
		  //背景图
		  czTools.addPicF(getContext(),0, 0, R.drawable.background, -1,1.0,1.0,this,0,0);
		  //类敲门砖
		  czTools.createButton(getContext(),94,69,R.drawable.btnclass,R.drawable.btnclass2,11,this, 0.5, 0.5).setOnClickListener(buttonEventListener);
		  //歌曲敲门砖
		  czTools.createButton(getContext(),230,69,R.drawable.btnsong,R.drawable.btnsong2,12,this, 0.5, 0.5).setOnClickListener(buttonEventListener);
		  //home键
		  czTools.createButton(getContext(),930,58,R.drawable.btnhome,R.drawable.btnhome2,13,this, 0.5, 0.5).setOnClickListener(buttonEventListener);
		  //歌曲预览图
		  czTools.addPicF(getContext(),512,444,R.drawable.pysongviewwait,200002,1.0,1.0,this,0.5,0.5);
		  //向左和向右按钮
		  czTools.createButton(getContext(),65,468,R.drawable.classbtnleft,R.drawable.classbtnleft2,200003,this,0,1.0).setOnClickListener(buttonEventListener);
		  czTools.createButton(getContext(),865,468,R.drawable.classbtnright,R.drawable.classbtnright2,200004,this,0,1.0).setOnClickListener(buttonEventListener);

		  //start;//452x,468y  tag=200005
		  czTools.createButton(getContext(),452,468,R.drawable.starticon,R.drawable.starticon2,200005,this, 0, 1.0).setOnClickListener(buttonEventListener);
		  //lock;//452x,468y  tag=200006
		  View lock=czTools.addPicF(getContext(),452,468,R.drawable.pylessonlock,200006,1.0,1.0,this,0,1.0);
		  // The lock is a picture, not a button, so it is made focusable and clickable to take the
		  // same listener as the buttons.
		  lock.setFocusable(true);
		  lock.setClickable(true);
		  lock.setOnClickListener(buttonEventListener);
	  }
	 
	  
	  public void setSongIndex(int index)
	  {
		  // The upper bound includes theApp.g_serverLessonCount itself and is not checked against
		  // g_songCount.
		  if((index<0)||(index>theApp.g_serverLessonCount))return;
		  m_nSongIndex=index;
		  
		  // An index equal to g_songCount shows the waiting preview and hides the right arrow. Any
		  // other index loads drawable pysongview plus index+1, so index 0 shows pysongview1.
		  if(m_nSongIndex==iniInfos.g_songCount)
		  {
			  this.getChildByTag(200004).setVisibility(View.INVISIBLE);
			  czTools.ChangePic(getContext(),(ImageView) this.getChildByTag(200002), R.drawable.pysongviewwait);
		  }
		  else
		  {
			  this.getChildByTag(200004).setVisibility(View.VISIBLE);
			  int drawid = this.getContext().getResources().getIdentifier("pysongview"+(m_nSongIndex+1),"drawable", this.getContext().getPackageName());
			  czTools.ChangePic(getContext(),(ImageView) this.getChildByTag(200002),drawid);  
		  }
		  if(m_nSongIndex==0) this.getChildByTag(200003).setVisibility(View.INVISIBLE);
		  else this.getChildByTag(200003).setVisibility(View.VISIBLE);

		  // The start button shows only when the song's baseLesson is nonzero and that one-based
		  // lesson is marked learned; for example, baseLesson 3 checks g_pyLesson[2]. Otherwise
		  // the lock shows for indexes below g_songCount, and at g_songCount neither control
		  // shows.
		  if((iniInfos.g_pySong[m_nSongIndex].baseLesson!=0)&&(iniInfos.g_pyLesson[iniInfos.g_pySong[m_nSongIndex].baseLesson-1].hasLearn==true))
		  {
			  this.getChildByTag(200005).setVisibility(View.VISIBLE);
			  this.getChildByTag(200006).setVisibility(View.INVISIBLE);
		  }
		  else
		  {
			  this.getChildByTag(200005).setVisibility(View.INVISIBLE);
			  if(m_nSongIndex<iniInfos.g_songCount) this.getChildByTag(200006).setVisibility(View.VISIBLE);
			  else this.getChildByTag(200006).setVisibility(View.INVISIBLE);
		  }		  
	  }
	  
	  @Override
	  public void dealloc()
      {
		 super.dealloc();		 
      }
	  
   	 void onButtonClick(int index)
	 {
		 // This test starts its own if chain, but 11 matches none of the later cases, so only this
		 // branch runs for it.
		 if(index==11)//类
         {
 			 czTools.sendMsg(this.avContextHandler, 1000, 0, 0);
 			 czTools.sendMsg(this.avContextHandler, 1, 3, 0);
         }		 
		  if(index==12)//歌曲
    	  {
    			 czTools.sendMsg(this.avContextHandler, 1000, 0, 0);
    	  }
    	  else if(index==13)//主界面
    	  {
   			 czTools.sendMsg(this.avContextHandler, 1000, 0, 0);
   			 czTools.sendMsg(this.avContextHandler,1,1,0);
    	  }
		  else if(index==200003)//前一个歌曲
		  {
   			 czTools.sendMsg(this.avContextHandler, 1000, 0, 0);
   			 this.setSongIndex(m_nSongIndex-1);
		  }
		  else if(index==200004)//后一个歌曲
		  {
   			 czTools.sendMsg(this.avContextHandler, 1000, 0, 0);
   			 this.setSongIndex(m_nSongIndex+1);
		  }
		  else if(index==200005)//星的响应
		  {
   			 czTools.sendMsg(this.avContextHandler, 1000, 0, 0);
   			 czTools.sendMsg(this.avContextHandler, 3, 2, 0);
   			 // The shown song's index goes out as the last message argument.
   			 czTools.sendMsg(this.avContextHandler, 1,5,m_nSongIndex);
		  } 
		  else if(index==200006)//lock的响应
		  {
   			 czTools.sendMsg(this.avContextHandler, 1000, 0, 0);
   			 // A lock click sends message 1000 twice, the second time with argument 18.
   			 czTools.sendMsg(this.avContextHandler,1000,18,0);
		  } 
	 }
	 OnClickListener buttonEventListener =new OnClickListener(){

			@Override
			public void onClick(View v) {
				onButtonClick(v.getId());				
			}		  
	  };
}
