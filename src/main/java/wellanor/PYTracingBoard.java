/*
 * Hosts the tracing screen for one pinyin entry by stacking a write board (pytbW) and a read board
 * (pytbR) over a background, with a mask layer on top. setWord takes the entry from one of four
 * groups in theApp.g_iniInfos and hands the same object to both boards. It also records where the
 * close button should return. initData builds the views and opens in write mode. Buttons 1 and 2
 * then swap the visible board, tracked by m_bWrite, and button 3 posts return messages to
 * avContextHandler; every touch goes to the write board.
 */
package wellanor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.lanbedor.wellanor.R;

public class PYTracingBoard extends pyBaseLayout {
    private PYTBRead pytbR;             //拼读管理
    private PYTBWrite pytbW;            //拼音手写管理
    private PYStructInfo iniInfos;
    private PYWordInfo m_pWordInfo;
    /**
     * True while the write board is the visible one; it starts true because initData ends by
     * showing pytbW.
     */
    private boolean m_bWrite;           //是否手写状态
    //返回标记
    private int m_nBackPage;
    /**
     * Both are set by setWord: m_nBackPage is the group digit 1 to 4 and m_nBackCount a list page,
     * and both are read by the close button.
     */
    private int m_nBackCount;

    /**
     * Ids 1 and 2 swap boards only when the other board is showing, so pressing the active one
     * just sends the 1000 message.
     */
    private OnClickListener buttonEventListener=new OnClickListener(){
        @Override
        public void onClick(View v) {
            int idx = v.getId();
            if(idx==1){
                czTools.sendMsg(avContextHandler,1000,0,0);
                if(m_bWrite==false){
                    m_bWrite=true;
                    pytbR.hideThis();
                    pytbW.showThis();
                }
            } else if(idx==2){
                czTools.sendMsg(avContextHandler,1000,0,0);
                if(m_bWrite==true){
                    m_bWrite=false;
                    pytbW.hideThis();
                    pytbR.showThis();
                }
            } else if(idx==3){
                czTools.sendMsg(avContextHandler,1000,0,0);
                czTools.sendMsg(avContextHandler,3,1,0);
                // The return message depends on the group setWord stored: group 1 sends 6 with no
                // page, and groups 2 to 4 send 7, 8 or 9 with m_nBackCount. With any other value,
                // such as 0 before setWord runs, nothing more is sent.
                switch (m_nBackPage) {
                    case 1:
                        czTools.sendMsg(avContextHandler,1,6,0);
                        break;
                    case 2:
                        czTools.sendMsg(avContextHandler,1,7,m_nBackCount);
                        break;
                    case 3:
                        czTools.sendMsg(avContextHandler,1,8,m_nBackCount);
                        break;
                    case 4:
                        czTools.sendMsg(avContextHandler,1,9,m_nBackCount);
                        break;
                }
            }
        }
    };

    //--------------------------------------构造函数-----------------------------------------

    public PYTracingBoard(Context context) {
        super(context);

        iniInfos=theApp.g_iniInfos;
        m_bWrite=true;
        pytbW=new PYTBWrite(context);
        pytbR=new PYTBRead(context);
    }
    public PYTracingBoard(Context context, AttributeSet attrs) {
        super(context, attrs);

        iniInfos=theApp.g_iniInfos;
        m_bWrite=true;
    }
    public PYTracingBoard(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs,defStyle);

        iniInfos=theApp.g_iniInfos;
        m_bWrite=true;
    }

    //----------------------------------纯虚函数实现-----------------------------------------

    @Override
    public void initData() {
        //添加手写板
        pytbW.setContextHandler(avContextHandler);
        // Each board gets the handler and is initialised and hidden before it is added; pytbW is
        // shown only after the mask is in place, so the screen opens in write mode.
        pytbW.initData();
        pytbW.hideThis();
        //添加拼读板
        pytbR.setContextHandler(avContextHandler);
        pytbR.initData();
        pytbR.hideThis();
        //背景板
        czTools.addPicF(getContext(), 512,384, R.drawable.sishengboard, -1, 1.0,1.0, this, 0.5,0.5);
        //控制按钮
        czTools.createButton(getContext(), -30,213, R.drawable.shuxiebtn, R.drawable.shuxiebtn2, 1, this, 0,1).setOnClickListener(buttonEventListener);
        // The ids 1, 2 and 3 given to createButton here are the values buttonEventListener tests
        // with getId.
        czTools.createButton(getContext(), -30,333, R.drawable.pindubtn, R.drawable.pindubtn2, 2, this, 0,1).setOnClickListener(buttonEventListener);

        czTools.createButton(getContext(), 930,58, R.drawable.wordbtnclose, R.drawable.wordbtnclose2, 3, this, 0.5,0.5).setOnClickListener(buttonEventListener);

        // The boards are added after the background and buttons, and the mask after the boards, so
        // each later view stacks above the earlier ones.
        addView(pytbW);
        addView(pytbR);

        pyMaskLayer mask=new pyMaskLayer(getContext());
        mask.initData();
        addView(mask);

        pytbW.showThis();
    }

    @Override
    public void dealloc() {
        // Both boards are released before the base class cleanup runs.
        pytbW.dealloc();
        pytbR.dealloc();
        super.dealloc();
    }

    //-------------------------------------功能函数------------------------------------------

    public void setWord(int wordIdx){
        PYWordInfo group[]=null;
        int index=0;
        // wordIdx carries the group in its hundreds and the item in the rest, so 412 gives
        // g_pyZTRDWord[12]. Outside 100 to 499, group stays null and group[index] throws.
        switch (wordIdx/100) {
            case 1:
                group=iniInfos.g_pyDYMWord;
                index=wordIdx-100;
                break;
            case 2:
                group=iniInfos.g_pySMWord;
                index=wordIdx-200;
                break;
            case 3:
                group=iniInfos.g_pyFYMWord;
                index=wordIdx-300;
                break;
            case 4:
                group=iniInfos.g_pyZTRDWord;
                index=wordIdx-400;
                break;
        }
        //标记返回指向
        m_nBackPage=wordIdx/100;
        // Nine items fill a list page, so index 12 (from 412) gives 12/9+1 = page 2; group 4 never
        // returns past page 2.
        m_nBackCount=(index/9)+1;
        if(m_nBackPage==4 && m_nBackCount>1)
            m_nBackCount=2;

        // Both boards share this one entry object, so switching mode keeps the same word.
        m_pWordInfo=group[index];
        pytbW.m_pWordInfo=m_pWordInfo;
        pytbR.m_pWordInfo=m_pWordInfo;
    }

    //-----------------------------------触摸处理-------------------------------------------

    private void ccTouchesBegan(int x,int y){
    }

    private void ccTouchesMoved(int x,int y){
    }

    private void ccTouchesEnded(int x, int y) {
    }

    //----------------------------------重载触摸函数----------------------------------------

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The write board sees every event, even while the read board is showing.
        pytbW.touches(event);

        int action = event.getAction();
        int x = (int)event.getX();
        int y = (int)event.getY();

        switch (action) {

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
        // Returning true for ACTION_DOWN makes Android keep delivering the MOVE and UP events of
        // that gesture to this view.
        return true;
    }
}
