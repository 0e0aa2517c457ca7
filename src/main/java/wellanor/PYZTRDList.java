/*
 * Shows the g_pyZTRDWord group as pages of up to nine buttons, along with four group tabs, a home
 * button and previous/next arrows. initData lays out the fixed views, including three row boards
 * tagged 200 to 202. setPage then fills one page: it replaces the buttons tagged 100 to 108, shows
 * the boards its rows need and toggles the arrows. Paging is handled here through setPage, and
 * every other click only posts messages to avContextHandler.
 */
package wellanor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.lanbedor.wellanor.R;

public class PYZTRDList extends pyBaseLayout {
    /**
     * Holds the 1-based page on screen, which stays 0 until setPage first succeeds;
     * m_nCurrentStart is that page's first index, (page-1)*9.
     */
    private int m_nCurrentPage;
    private int m_nCurrentStart;
    private PYStructInfo iniInfos;

    //按钮回调
    private OnClickListener buttonEventListener = new OnClickListener(){
        @Override
        public void onClick(View v) {
            // Tab 4 sends only the 1000 message; the other tabs and home also send message 1 with
            // their own arguments.
            int idx = v.getId();
            if(idx==1){//单韵母
                czTools.sendMsg(avContextHandler,1000,0,0);
                czTools.sendMsg(avContextHandler,1,6,0);
            } else if(idx==2){//声母
                czTools.sendMsg(avContextHandler,1000,0,0);
                czTools.sendMsg(avContextHandler,1,7,1);
            } else if(idx==3){//复韵母
                czTools.sendMsg(avContextHandler,1000,0,0);
                czTools.sendMsg(avContextHandler,1,8,1);
            } else if(idx==4){//整体认读
                czTools.sendMsg(avContextHandler,1000,0,0);
            } else if(idx==5){//首页
                czTools.sendMsg(avContextHandler, 1000, 0, 0);
                czTools.sendMsg(avContextHandler, 1, 1, 0);
            } else if(idx==10){//翻上一页
                czTools.sendMsg(avContextHandler, 1000, 0, 0);
                // setPage ignores pages outside 1..totalPage, so the arrows need no bounds check
                // here.
                setPage(m_nCurrentPage-1);
            } else if(idx==11){//翻下一页
                czTools.sendMsg(avContextHandler,1000,0,0);
                setPage(m_nCurrentPage+1);
            } else if(idx>=100 && idx<109){//拼音按钮
                czTools.sendMsg(avContextHandler,1000,0,0);
                czTools.sendMsg(avContextHandler,3,2,0);
                // The value uses the hundreds encoding that PYTracingBoard.setWord decodes: on
                // page 2 (start 9), button 101 gives 9+400+1 = 410, which is g_pyZTRDWord[10].
                czTools.sendMsg(avContextHandler,1,10,m_nCurrentStart+400+idx-100);
            }
        }
    };

    //--------------------------------------构造函数-----------------------------------------

    public PYZTRDList(Context context) {
        super(context);

        iniInfos=theApp.g_iniInfos;
    }
    public PYZTRDList(Context context, AttributeSet attrs) {
        super(context, attrs);

        iniInfos = theApp.g_iniInfos;
    }
    public PYZTRDList(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs,defStyle);

        iniInfos = theApp.g_iniInfos;
    }

    //----------------------------------纯虚函数实现-----------------------------------------

    @Override
    public void initData() {
        czTools.addPicF(getContext(), 0,0, R.drawable.wordbackground, -1, 1.0,1.0, this, 0,0);
        //控制按钮
        czTools.createButton(getContext(), 92,68, R.drawable.worddymbtn, R.drawable.worddymbtn2, 1, this, 0.5,0.5).setOnClickListener(buttonEventListener);
        czTools.createButton(getContext(), 225,69, R.drawable.wordsmbtn, R.drawable.wordsmbtn2, 2, this, 0.5,0.5).setOnClickListener(buttonEventListener);
        czTools.createButton(getContext(), 366,68, R.drawable.wordfymbtn, R.drawable.wordfymbtn2, 3, this, 0.5,0.5).setOnClickListener(buttonEventListener);
        czTools.createButton(getContext(), 506,68, R.drawable.wordztrdbtn, R.drawable.wordztrdbtn2, 4, this, 0.5,0.5).setOnClickListener(buttonEventListener);
        //翻页按钮
        czTools.createButton(getContext(), 115,468, R.drawable.classbtnleft, R.drawable.classbtnleft2, 10, this, 0,1).setOnClickListener(buttonEventListener);
        czTools.createButton(getContext(), 815,468, R.drawable.classbtnright, R.drawable.classbtnright2, 11, this, 0,1).setOnClickListener(buttonEventListener);
        //首页按钮
        czTools.createButton(getContext(), 930,58, R.drawable.btnhome, R.drawable.btnhome2, 5, this,0.5,0.5).setOnClickListener(buttonEventListener);
        //每行底板
        for(int i=0;i<3;++i) {
            // The row boards take tags 200 to 202, one per grid row 180 apart, and setPage toggles
            // them by tag.
            czTools.addPicF(getContext(), 512, 248 + i * 180, R.drawable.yunmuoneboard, 200 + i, 1.0, 1.0, this, 0.5, 0.5);
        }
    }

    @Override
    public void dealloc() {
        super.dealloc();
    }

    //--------------------------------------功能函数------------------------------------------

    public void setPage(int page){
        // The page count rounds up at nine per page: 16 entries give 16/9 = 1, plus 1 for the
        // remainder, so 2 pages.
        int totalPage=iniInfos.g_ZTRDWordCount/9;
        if((iniInfos.g_ZTRDWordCount%9)>0)
            totalPage+=1;

        // Out-of-range requests return before any state changes, so the current page stays on
        // screen.
        if(page<1 || page>totalPage)
            return;

        m_nCurrentPage=page;
        m_nCurrentStart=(m_nCurrentPage-1)*9;

        //隐藏底板并移除旧按钮
        for(int i=0;i<9;++i) {
            // Boards 200 to 202 are hidden at i = 0, 3 and 6. Old buttons 100 to 108 are removed,
            // and the null check covers a shorter last page or the first call.
            if (i % 3 == 0) {
                getChildByTag(i / 3 + 200).setVisibility(View.INVISIBLE);
            }
            View child = getChildByTag(i + 100);
            if (child != null) {
                this.removeView(child);
            }
        }

        // The button count is whatever remains from m_nCurrentStart, capped at nine; with 16
        // entries, page 2 gets 7.
        int btnNum=iniInfos.g_ZTRDWordCount-m_nCurrentStart;
        if(btnNum>9){
            btnNum=9;
        }

        String stater1,stater2;
        int BtnId1,BtnId2;
        // Each button's drawables come from the entry's btnState1 and btnState2 names via
        // getIdentifier, and its id is 100+i so the listener recovers i as idx-100.
        for(int i=0;i<btnNum;++i) {

            //按钮状态
            if(m_nCurrentPage==2){
                // Page 2 has its own layout: i = 0 to 2 form a row of three, then later items go
                // two per row at x 400 and 630, so i = 3 lands at (400, 428). The row boards
                // appear at odd i, so i = 1, 3, 5 show 200, 201, 202.
                if ((i-1) % 2 == 0) {
                    getChildByTag((i-1) / 2 + 200).setVisibility(View.VISIBLE);
                }

                if(i<3){
                    stater1=iniInfos.g_pyZTRDWord[m_nCurrentStart+i].btnState1;
                    stater2=iniInfos.g_pyZTRDWord[m_nCurrentStart+i].btnState2;
                    BtnId1 = getContext().getResources().getIdentifier(stater1, "drawable", getContext().getPackageName());
                    BtnId2 = getContext().getResources().getIdentifier(stater2, "drawable", getContext().getPackageName());
                    czTools.createButton(getContext(), 350 + (i % 3) * 160, 248 + (i / 3) * 180,
                            BtnId1, BtnId2, 100+i, PYZTRDList.this, 0.5, 0.5).setOnClickListener(buttonEventListener);
                } else {
                    stater1=iniInfos.g_pyZTRDWord[m_nCurrentStart+i].btnState1;
                    stater2=iniInfos.g_pyZTRDWord[m_nCurrentStart+i].btnState2;
                    BtnId1 = getContext().getResources().getIdentifier(stater1, "drawable", getContext().getPackageName());
                    BtnId2 = getContext().getResources().getIdentifier(stater2, "drawable", getContext().getPackageName());
                    czTools.createButton(getContext(), 400 + ((i-1) % 2) * 230, 248 + ((i-1) / 2) * 180,
                            BtnId1, BtnId2, i + 100, PYZTRDList.this, 0.5, 0.5).setOnClickListener(buttonEventListener);
                }

            } else {
                // Other pages use a 3x3 grid spaced 160 across and 180 down, and each row's board
                // is shown at its first button. For example, i = 4 sits at (510, 428), and board
                // 201 appears at i = 3.
                if (i % 3 == 0) {
                    getChildByTag(i / 3 + 200).setVisibility(View.VISIBLE);
                }
                stater1=iniInfos.g_pyZTRDWord[m_nCurrentStart+i].btnState1;
                stater2=iniInfos.g_pyZTRDWord[m_nCurrentStart+i].btnState2;
                BtnId1 = getContext().getResources().getIdentifier(stater1, "drawable", getContext().getPackageName());
                BtnId2 = getContext().getResources().getIdentifier(stater2, "drawable", getContext().getPackageName());
                czTools.createButton(getContext(), 350 + (i % 3) * 160, 248 + (i / 3) * 180,
                        BtnId1, BtnId2, i + 100, PYZTRDList.this, 0.5, 0.5).setOnClickListener(buttonEventListener);
            }
        }

        //翻上一页
        if(m_nCurrentPage==1){
            // The previous arrow is hidden on page 1, and the next arrow is shown only while more
            // than nine entries remain from m_nCurrentStart.
            getChildByTag(10).setVisibility(View.INVISIBLE);
        } else{
            getChildByTag(10).setVisibility(View.VISIBLE);
        }
        //翻下一页
        if((iniInfos.g_ZTRDWordCount-m_nCurrentStart)>9){
            getChildByTag(11).setVisibility(View.VISIBLE);
        } else{
            getChildByTag(11).setVisibility(View.INVISIBLE);
        }
    }
}
