/*
 * Shows a pick screen for initial-consonant words. initData builds a fixed background, four
 * section tabs, a home key, left and right arrows and three row boards. setPage then fills a 3x3
 * grid of word buttons from the shared theApp.g_iniInfos list, and it needs initData to have run
 * first because it looks up those views by tag. Every click reaches onButtonClick through
 * buttonEventListener; each branch there first sends message 1000, then posts a further message or
 * turns the page.
 */
package wellanor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.lanbedor.wellanor.R;

//上下按钮消息
//声母学完的选择界面
public class PYSMList extends pyBaseLayout{
	  /**
	   * Index into g_pySMWord of the first word on the shown page; always (m_nCurrentPage-1)*9
	   * after a page is accepted.
	   */
	  private int m_nCurrentStart; 
	  private int m_nCurrentPage;	  
	  private PYStructInfo iniInfos = theApp.g_iniInfos;
	  
	  public PYSMList(Context context){
			 super(context);			 
		 }
		  
	  public PYSMList(Context context, AttributeSet attrs){
			 super(context, attrs);			 
		 }

   	  public PYSMList(Context context, AttributeSet attrs, int defStyle)    
	    {    
	        super(context, attrs, defStyle);
		}
  
  
	  @Override
	  public void initData(){
		  //背景图
		  czTools.addPicF(getContext(),0, 0, R.drawable.wordbackground, -1,1.0,1.0,this,0,0);
		  //拼音敲门砖
		  czTools.createButton(getContext(),92,68,R.drawable.worddymbtn,R.drawable.worddymbtn2,1,this, 0.5, 0.5).setOnClickListener(buttonEventListener);
		  //声母
		  czTools.createButton(getContext(),225,69,R.drawable.wordsmbtn,R.drawable.wordsmbtn2,2,this, 0.5, 0.5).setOnClickListener(buttonEventListener);
		  //韵母
		  czTools.createButton(getContext(),366,68,R.drawable.wordfymbtn,R.drawable.wordfymbtn2,3,this, 0.5, 0.5).setOnClickListener(buttonEventListener);
		  //整体认读音节
		  czTools.createButton(getContext(),506,68,R.drawable.wordztrdbtn,R.drawable.wordztrdbtn2,4,this, 0.5, 0.5).setOnClickListener(buttonEventListener);
		  //向左和向右按钮
		  czTools.createButton(getContext(),115,468,R.drawable.classbtnleft,R.drawable.classbtnleft2,10,this,0,1.0).setOnClickListener(buttonEventListener);
		  czTools.createButton(getContext(),815,468,R.drawable.classbtnright,R.drawable.classbtnright2,11,this,0,1.0).setOnClickListener(buttonEventListener);
		  //home键
		  czTools.createButton(getContext(),930,58,R.drawable.btnhome,R.drawable.btnhome2,5,this, 0.5, 0.5).setOnClickListener(buttonEventListener);
		  //加载声母
		  for(int i=0;i<3;i++)
		  {
			  //声母颜色背景
			  czTools.addPicF(getContext(),512,248+i*180,R.drawable.yunmuoneboard,200+i,1.0,1.0,this,0.5,0.5);
		  }  
	  }

	  
	  public void setPage(int pageIndex)
	  {
		  // The page count is the word count divided by 9, rounded up: 23 words gives 2 plus 1 for
		  // the remainder 5, so 3 pages. With 0 words the count is 0 and every call returns early.
		  int max=iniInfos.g_SMWordCount/9;//每页9个
		  if(iniInfos.g_SMWordCount%9>0)max+=1;
		  if((pageIndex<1)||(pageIndex>max))return;
		  m_nCurrentPage=pageIndex;
		  m_nCurrentStart=(m_nCurrentPage-1)*9;
		  // Clears the old page first by hiding all three row boards (tags 200 to 202) and
		  // removing any word buttons tagged 100 to 108, so a short last page keeps no stale
		  // buttons.
		  for(int i=0;i<9;i++)
		  {
			  if(i%3==0){ 
				  View v=getChildByTag(200+i/3);
				  v.setVisibility(View.INVISIBLE);
			  }
			  View v=getChildByTag(i+100);
			  if(v!=null) removeView(v);
		  }
		  // Words left from the page start, capped at 9. On page 3 of 23 words the start is 18 and
		  // this is 5, so buttons 100 to 104 are made, boards 200 and 201 are shown and 202 stays
		  // hidden.
		  int scount=iniInfos.g_SMWordCount-m_nCurrentStart;
		  if(scount>9)scount=9;
		  for(int i=0;i<scount;i++)
		  {
			  if(i%3==0){ 
				  View v=getChildByTag(200+i/3);
				  v.setVisibility(View.VISIBLE);
			  }
			  //类声母
			  int drawid1 = this.getContext().getResources().getIdentifier(iniInfos.g_pySMWord[m_nCurrentStart+i].btnState1, "drawable", this.getContext().getPackageName());
			  int drawid2 = this.getContext().getResources().getIdentifier(iniInfos.g_pySMWord[m_nCurrentStart+i].btnState2, "drawable", this.getContext().getPackageName());
			  czTools.createButton(getContext(),350+(i%3)*160,248+(i/3)*180,drawid1,drawid2,100+i,this, 0.5, 0.5).setOnClickListener(buttonEventListener);
		  }  
		  // The left arrow is hidden on page 1, and the right arrow is shown only while more than
		  // 9 words lie at or after the page start.
		  if(m_nCurrentPage==1)this.getChildByTag(10).setVisibility(View.INVISIBLE);
		  else this.getChildByTag(10).setVisibility(View.VISIBLE);
		  if(iniInfos.g_SMWordCount-m_nCurrentStart>9)this.getChildByTag(11).setVisibility(View.VISIBLE);
		  else this.getChildByTag(11).setVisibility(View.INVISIBLE);
	  }  
	  @Override
	  public void dealloc()
      {
		 super.dealloc();		 
      }	  

   	 void onButtonClick(int index)
	 {
		 if(index==1)//拼音游戏
		 {
   			 czTools.sendMsg(this.avContextHandler, 1000, 0, 0);
			 czTools.sendMsg(this.avContextHandler, 1, 6, 0);
		 }
    	 else if(index==2)//声母
    	 {
   			 czTools.sendMsg(this.avContextHandler, 1000, 0, 0);
    	 }
    	 else if(index==3)//韵母
    	 {
   			 czTools.sendMsg(this.avContextHandler, 1000, 0, 0);
   			 czTools.sendMsg(this.avContextHandler, 1, 8, 1);
    	 }
    	 else if(index==4)//整体认读音节
    	 {
   			 czTools.sendMsg(this.avContextHandler, 1000, 0, 0);
   			 czTools.sendMsg(this.avContextHandler,1,9,1);
    	 }
    	 else if(index==5)//主界面
    	 {
   			 czTools.sendMsg(this.avContextHandler, 1000, 0, 0);
   			 czTools.sendMsg(this.avContextHandler,1,1,0);
    	 }
    	 else if(index==10)//向左
    	 {
   			 czTools.sendMsg(this.avContextHandler, 1000, 0, 0);
   			 setPage(m_nCurrentPage-1);
    	 }
    	 else if(index==11)//向右
    	 {
   			 czTools.sendMsg(this.avContextHandler, 1000, 0, 0);
   			 setPage(m_nCurrentPage+1);
    	 }
    	 else if((index>=100)&&(index<109))
    	 {
   			 //进入声母详细学习
   			 czTools.sendMsg(this.avContextHandler, 1000, 0, 0);
   			 czTools.sendMsg(this.avContextHandler, 3, 2, 0);
   			 // The last argument is 200 plus the word's overall index: on page 2 (start 9), button
   			 // 103 gives 9+200+3 = 212.
   			 czTools.sendMsg(this.avContextHandler, 1, 10,m_nCurrentStart+200+index-100);//学习界面
    	 }
	 }
	 OnClickListener buttonEventListener =new OnClickListener(){

			@Override
			public void onClick(View v) {
				onButtonClick(v.getId());				
			}		  
	  };
}
