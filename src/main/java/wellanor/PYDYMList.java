/*
 * Builds a screen on pyBaseLayout. initData draws a background and five fixed buttons, then adds
 * one button for each entry of iniInfos.g_pyDYMWord, three per row, with a board image behind each
 * row. Every button shares buttonEventListener, which switches on the view id and forwards numeric
 * messages to avContextHandler through czTools.sendMsg, starting each handled click with code
 * 1000. The word list and its count come from the theApp.g_iniInfos object that each constructor
 * stores, so that object must be filled before initData runs.
 */
package wellanor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.lanbedor.wellanor.R;

public class PYDYMList extends pyBaseLayout{
    
	/**
	 * Taken from theApp.g_iniInfos in all three constructors; initBtn reads the count and the
	 * drawable names from it.
	 */
	private PYStructInfo iniInfos;
    
    /**
     * Ids 1 to 5 belong to the fixed buttons created in initData, and ids from 100 up belong to
     * the list buttons created in initBtn.
     */
    private OnClickListener buttonEventListener = new OnClickListener(){
		public void onClick(View v) {
			switch (v.getId()) {
				case 1:
					czTools.sendMsg(avContextHandler, 1000, 0, 0);
					break;
				case 2:
					czTools.sendMsg(avContextHandler, 1000, 0, 0);
					czTools.sendMsg(avContextHandler, 1, 7, 1);
					break;
				case 3:
					czTools.sendMsg(avContextHandler, 1000, 0, 0);
					czTools.sendMsg(avContextHandler, 1, 8, 1);
					break;
				case 4:
					czTools.sendMsg(avContextHandler, 1000, 0, 0);
					czTools.sendMsg(avContextHandler, 1, 9, 1);
					break;
				case 5:
					czTools.sendMsg(avContextHandler, 1000, 0, 0);
					czTools.sendMsg(avContextHandler, 1, 1, 0);
					break;
				default:
					// Only list ids 100 to 108 are handled here; any other id falls through and
					// sends nothing.
					if (v.getId()>=100 && v.getId()<109)
					{
						czTools.sendMsg(avContextHandler, 1000, 0, 0);
						czTools.sendMsg(avContextHandler, 3, 2, 0);
						// The +100 and -100 cancel, so the id itself is sent: the fourth list
						// button, id 103, sends 103.
						czTools.sendMsg(avContextHandler, 1, 10, (v.getId()+100) - 100);
					}
					break;
			}
		}
	};

    public PYDYMList(Context context) {
        super(context);
		iniInfos = theApp.g_iniInfos;
    }
    
    public PYDYMList(Context context, AttributeSet attrs) {
    	super(context, attrs);
		iniInfos = theApp.g_iniInfos;
    }
    
    public PYDYMList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		iniInfos = theApp.g_iniInfos;
    }
    
    
    public void initData(){
        //背景面版
        czTools.addPicF(this.getContext(),0,0,R.drawable.wordbackground,-1,1.0,1.0,this,0,0); 
        
        // The argument after the second drawable (1 here, 2 to 5 below) matches the id that
        // buttonEventListener switches on.
        czTools.createButton(this.getContext(),92,68,R.drawable.worddymbtn,R.drawable.worddymbtn2,1  ,this,0.5,0.5)
                .setOnClickListener(buttonEventListener);
        
        czTools.createButton(this.getContext(),225,69,R.drawable.wordsmbtn,R.drawable.wordsmbtn2,2  ,this,0.5,0.5)
                .setOnClickListener(buttonEventListener);
        
        czTools.createButton(this.getContext(),366,68,R.drawable.wordfymbtn,R.drawable.wordfymbtn2,3  ,this,0.5,0.5)
                .setOnClickListener(buttonEventListener);
        
        czTools.createButton(this.getContext(),506,68,R.drawable.wordztrdbtn,R.drawable.wordztrdbtn2,4  ,this,0.5,0.5)
                .setOnClickListener(buttonEventListener);
        
        czTools.createButton(this.getContext(),930,58,R.drawable.btnhome,R.drawable.btnhome2,5  ,this,0.5,0.5)
                .setOnClickListener(buttonEventListener);
        
        //列表内容
        this.initBtn();
    }
    
    /**
     * Lays out g_DYMWordCount buttons in a grid, with column x = i % 3 at 350 + 160x and row i / 3
     * at 248 + 180 per row; for example, i = 4 gives column 1, row 1, centred at (510, 428).
     */
    private void initBtn(){
        int x = 0;
        int y = 0;
        for (int i=0;i< this.iniInfos.g_DYMWordCount;i++){
            x = i % 3;
            // The board is added once per row, at the row's first item, with number 200 + row, so
            // the three buttons of a row share one background.
            if (x == 0)
            {
                y = i/3;
                //画板
                czTools.addPicF(this.getContext(),512,248+y*180,R.drawable.yunmuoneboard, 200+y,1.0, 1.0,this,0.5,0.5);
            }
            // The entry's drawable names are resolved to resource ids at run time; getIdentifier
            // returns 0 for a name it cannot find.
            int resid1 = getContext().getResources().getIdentifier(iniInfos.g_pyDYMWord[i].btnState1, "drawable", getContext().getPackageName());
            int resid2 = getContext().getResources().getIdentifier(iniInfos.g_pyDYMWord[i].btnState2, "drawable", getContext().getPackageName());
            czTools.createButton(this.getContext(),350+x*160,248+i/3*180,resid1,resid2,100 + i,this,0.5,0.5)
                    .setOnClickListener(buttonEventListener);
        }
    }
    
    public void dealloc(){
        super.dealloc();
    }
}
