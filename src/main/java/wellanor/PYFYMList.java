/*
 * Builds a paged list screen on pyBaseLayout. initData draws the background, seven fixed buttons
 * and three row boards, and setPage then fills up to nine word buttons from iniInfos.g_pyFYMWord
 * for the chosen page. setPage writes m_nCurrentPage and m_nCurrentStart, and buttonEventListener
 * reads them: it uses the start index to turn a slot id into an entry number, and it steps pages
 * through ids 10 and 11. setPage finds the boards, the arrows and the slots by tag, so initData
 * must run before the first setPage call.
 */
package wellanor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.lanbedor.wellanor.R;

public class PYFYMList extends pyBaseLayout
{
    /**
     * The page shown, counted from 1; it stays 0 until the first valid setPage call.
     */
    private int m_nCurrentPage;
    /**
     * The index in g_pyFYMWord of the page's first slot, equal to (page - 1) * 9.
     */
    private int m_nCurrentStart;
	private PYStructInfo iniInfos;
    
    private OnClickListener buttonEventListener = new OnClickListener(){
		public void onClick(View v) {
			switch (v.getId()) {
				case 1:
					czTools.sendMsg(avContextHandler, 1000, 0, 0);
					czTools.sendMsg(avContextHandler, 1, 6, 0);
					break;
				case 2:
					czTools.sendMsg(avContextHandler, 1000, 0, 0);	
					czTools.sendMsg(avContextHandler, 1, 7, 1);
					break;
				case 3:
					czTools.sendMsg(avContextHandler, 1000, 0, 0);
					break;
				case 4:
					czTools.sendMsg(avContextHandler, 1000, 0, 0);
					czTools.sendMsg(avContextHandler, 1, 9, 1);
					break;
				case 5:
					czTools.sendMsg(avContextHandler, 1000, 0, 0);
					czTools.sendMsg(avContextHandler, 1, 1, 0);
					break;
				case 10:
					czTools.sendMsg(avContextHandler, 1000, 0, 0);
					// setPage rejects page 0 and below, so this does nothing on page 1, where
					// setPage also hides the arrow.
					setPage(m_nCurrentPage-1);
					break;
				case 11:
					czTools.sendMsg(avContextHandler, 1000, 0, 0);
					// A page past the last one is ignored by setPage.
					setPage(m_nCurrentPage+1);
					break;
				default:
					if (v.getId()>=100 && v.getId()<109)
					{
						czTools.sendMsg(avContextHandler, 1000, 0, 0);
						czTools.sendMsg(avContextHandler, 3, 2, 0);
						// Sends the entry index plus 300; for example, on page 2 (start 9), slot
						// id 102 sends 9 + 300 + 2 = 311.
						czTools.sendMsg(avContextHandler, 1, 10, m_nCurrentStart + 300 + v.getId() - 100);
					}
					break;
			}
		}
	};

    public PYFYMList(Context context) {
        super(context);
		iniInfos = theApp.g_iniInfos;
    }
    
    public PYFYMList(Context context, AttributeSet attrs) {
    	super(context, attrs);
		iniInfos = theApp.g_iniInfos;
    }
    
    public PYFYMList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		iniInfos = theApp.g_iniInfos;
    }

    public void initData(){
        //背景面版
        czTools.addPicF(this.getContext(),0,0,R.drawable.wordbackground,-1,1.0,1.0,this,0,0); 
        
        czTools.createButton(this.getContext(),92,68,R.drawable.worddymbtn,R.drawable.worddymbtn2,1, this,0.5,0.5)
                .setOnClickListener(buttonEventListener);
        
        czTools.createButton(this.getContext(),225,69,R.drawable.wordsmbtn,R.drawable.wordsmbtn2,2  ,this,0.5,0.5)
                .setOnClickListener(buttonEventListener);
        
        czTools.createButton(this.getContext(),366,68,R.drawable.wordfymbtn,R.drawable.wordfymbtn2,3  ,this,0.5,0.5)
                .setOnClickListener(buttonEventListener);
        
        czTools.createButton(this.getContext(),506,68,R.drawable.wordztrdbtn,R.drawable.wordztrdbtn2,4  ,this,0.5,0.5)
                .setOnClickListener(buttonEventListener);
        
        // The previous (10) and next (11) arrows; setPage shows or hides them after each page
        // change.
        czTools.createButton(this.getContext(),115,468,R.drawable.classbtnleft,R.drawable.classbtnleft2,10,this,0,1)
                .setOnClickListener(buttonEventListener);
        
        czTools.createButton(this.getContext(),815,468,R.drawable.classbtnright,R.drawable.classbtnright2,11,this,0,1)
                .setOnClickListener(buttonEventListener);
        
        czTools.createButton(this.getContext(),930,58,R.drawable.btnhome,R.drawable.btnhome2, 5 ,this,0.5,0.5)
                .setOnClickListener(buttonEventListener);
        
        //添加三个画板
        for(int i=0;i<3;i++){
            // The boards get numbers 200 to 202, one per row, and setPage shows only the rows the
            // current page uses.
            czTools.addPicF(this.getContext(),512,248+i*180,R.drawable.yunmuoneboard, 200+i,1.0, 1.0,this,0.5,0.5);
        }
    }
    
    public void setPage(int page){
        // The page count is the ceiling of count / 9: 20 entries give 2 full pages plus a
        // remainder of 2, so 3 pages, while 0 entries give 0, so every page is rejected.
        int maxPage=(iniInfos.g_FYMWordCount/9);
        if (iniInfos.g_FYMWordCount%9>0){
            maxPage=maxPage+1;
        }

        // A page out of range leaves the screen and both fields unchanged.
        if (page>=1 && page<=maxPage)
        {
            m_nCurrentPage=page;
            m_nCurrentStart=(m_nCurrentPage-1)*9;
            int i=0;
            int x=0;
            // Clears all nine slots first, hiding every board and removing buttons 100 to 108, so
            // a short last page keeps no buttons left over from the page before.
            for(i=0;i<9;i++)
            {
                x=i % 3;
                if (x==0){
                	getChildByTag(200+i/3).setVisibility(View.INVISIBLE);
                }
                View control = getChildByTag(100+i);
                if (control!=null){
                    this.removeView(control);
                }
            }
            // Counts the entries left from the start, capped at 9; with 20 entries, page 3 starts
            // at 18 and shows 2.
            int maxCount =  (iniInfos.g_FYMWordCount - m_nCurrentStart );
            if (maxCount > 9 )
                maxCount = 9;
            for(i=0;i<maxCount;i++)
            {
                x=i % 3;
                if (x==0){
                	getChildByTag(200+i/3).setVisibility(View.VISIBLE);
                }
                int resid1 = getContext().getResources().getIdentifier(iniInfos.g_pyFYMWord[m_nCurrentStart + i].btnState1, "drawable", getContext().getPackageName());
                int resid2 = getContext().getResources().getIdentifier(iniInfos.g_pyFYMWord[m_nCurrentStart + i].btnState2, "drawable", getContext().getPackageName());
                // Slot ids restart at 100 on every page, which is why the listener adds
                // m_nCurrentStart to find the entry.
                czTools.createButton(this.getContext(),350+x*160,248+i/3*180,resid1,resid2,100 + i,this,0.5,0.5)
                        .setOnClickListener(buttonEventListener);
            }
            
            if (m_nCurrentPage==1){
            	getChildByTag(10).setVisibility(View.INVISIBLE);
            }else{
            	getChildByTag(10).setVisibility(View.VISIBLE);	
            }
            
            // The next arrow is shown only while more than nine entries remain from this start,
            // meaning a later page exists.
            if (iniInfos.g_FYMWordCount - m_nCurrentStart>9){
            	getChildByTag(11).setVisibility(View.VISIBLE);
            }else{
                getChildByTag(11).setVisibility(View.INVISIBLE);
            }
        }
    }

    public void dealloc(){
        super.dealloc();
    }
}
