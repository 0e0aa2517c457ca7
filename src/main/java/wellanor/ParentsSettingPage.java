/*
 * Shows three parent settings and lets taps change them, keeping a marker image for each in step
 * with the stored value. initData reads DM_KEEPNOTICE, DM_ONEDAYONELESSON and KEY_IndulgeLV
 * through dm_readasint. It places markers tagged 1, 2 and 3 at the x position for the current
 * choice. onTouchEvent routes touch-down to ccTouchesBegan, which hit-tests fixed rectangles,
 * writes the chosen value with dm_write and moves the matching marker found by getChildByTag. The
 * marker coordinates in initData and ccTouchesBegan must agree, or a marker would sit in one place
 * on entry and another after a tap.
 */
package wellanor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.lanbedor.wellanor.R;

public class ParentsSettingPage extends pyBaseLayout {

	private View.OnClickListener buttonEventListener = new View.OnClickListener() {
        
        /**
         * 按钮回调
         * */
        public void onClick(View v) {
        
    	// Posts message 1000, then message 1 with argument 11, the same pair the recommend page's
    	// return button sends.
    	if(v.getId() == 13)
    	{
    		// 返回
    		czTools.sendMsg(avContextHandler, 1000,
					0, 0);
			czTools.sendMsg(avContextHandler, 1,
					11, 0);
		}
           
		}
		};

    public ParentsSettingPage(Context context) {
        super(context);
    }

    public ParentsSettingPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParentsSettingPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public void initData()
    {
    	//背景
    	czTools.addPicF(this.getContext(), 0, 0, R.drawable.pare_pic_setbg2,
				-1, 1.00, 1.00, this, 0, 0);
        //返回
 		czTools.createButton(this.getContext(), 930, 58, R.drawable.btnhome, R.drawable.btnhome2, 13, this, 0.5, 0.5).setOnClickListener(buttonEventListener);
 		// 成绩提醒
 		if (1 == dm_readasint( "DM_KEEPNOTICE") ) {
 			// A stored 1 puts marker 1 at x 380; any other value, including 0, puts it at 650.
 			czTools.addPicF(this.getContext(), 380, 195, R.drawable.pare_pic_set,
 					1, 1.00, 1.00, this, 0.5, 0.5);
 		} else {
 			czTools.addPicF(this.getContext(), 650, 195, R.drawable.pare_pic_set,
 					1, 1.00, 1.00, this, 0.5, 0.5);
 		}
 		// 每天一课
 		if (1 == dm_readasint( "DM_ONEDAYONELESSON") ) {
 			// For this setting the order is reversed: a stored 1 places marker 2 at the right-hand
 			// x 695, and anything else at 388.
 			czTools.addPicF(this.getContext(), 695, 389, R.drawable.pare_pic_set,
 					2, 1.00, 1.00, this, 0.5, 0.5);
 		} else {
 			czTools.addPicF(this.getContext(), 388, 389, R.drawable.pare_pic_set,
 					2, 1.00, 1.00, this, 0.5, 0.5);
 		}
 		//读档数据
 		if(dm_readasint( "KEY_IndulgeLV") == 0)
 			dm_write( "KEY_IndulgeLV", "1");
 		// A stored 0 was rewritten as "1" just above, so this reads 1 in that case; any value
 		// other than 1, 2 or 3 adds no tag-3 marker.
 		switch (dm_readasint( "KEY_IndulgeLV")) {
 		case 1:
 			czTools.addPicF(this.getContext(), 380, 586, R.drawable.pare_pic_set,
 					3, 1.00, 1.00, this, 0.5, 0.5);
 			break;
 		case 2:
 			czTools.addPicF(this.getContext(), 582, 586, R.drawable.pare_pic_set,
 					3, 1.00, 1.00, this, 0.5, 0.5);
 			break;
 		case 3:
 			czTools.addPicF(this.getContext(), 782, 586, R.drawable.pare_pic_set,
 					3, 1.00, 1.00, this, 0.5, 0.5);
 			break;
 		}
    }

	
	//======================================
		//屏幕事件
		//======================================
		public boolean onTouchEvent(MotionEvent event) {
			int nAction = event.getAction();
			int x = (int)event.getX();
			int y = (int)event.getY();
	    	switch(nAction)
	    	{
	    	case MotionEvent.ACTION_DOWN:
	    		ccTouchesBegan(x,y);
	    		break;
	    	case MotionEvent.ACTION_MOVE:
	    		ccTouchesMoved(x,y);
	    		break;
	    	case MotionEvent.ACTION_UP:
	    		ccTouchesEnded(x,y);
	    		break;
	    	}
			// Returning true claims the gesture, so the view keeps receiving the move and up
			// events that follow the down.
			return true;
		}
		private void ccTouchesBegan(int x ,int y)
		{
			// Rectangles are tested in order and only the first hit acts. Each branch does nothing
			// when the setting already holds the tapped value, so repeated taps post no further
			// message 1000.
			if (RectContainsPt(340, 235, 219, 80, x, y)) {
				// Only an exact 0 switches this on, while the opposite branch only switches off an
				// exact 1.
				if (0 == dm_readasint( "DM_KEEPNOTICE")) {
					czTools.sendMsg(avContextHandler, 1000,
							0, 0);
					// Values are written as strings ("" + 1) and read back as ints by
					// dm_readasint.
					dm_write(  "DM_KEEPNOTICE","" + 1);
					setViewPos(getChildByTag(1), 380, 195,
							this.getContext());
				}
			} else if (RectContainsPt(612, 235, 219, 80, x, y)) {
				if (1 == dm_readasint(  "DM_KEEPNOTICE") ) {
					czTools.sendMsg(avContextHandler, 1000,
							0, 0);
					dm_write(  "DM_KEEPNOTICE", "" + 0);
					setViewPos(getChildByTag(1), 650, 195,
							this.getContext());
				}
			}
			else if (RectContainsPt(340, 430, 281, 81, x, y)) {
				if (1 == dm_readasint(  "DM_ONEDAYONELESSON") ) {
					czTools.sendMsg(avContextHandler, 1000,
							0, 0);
					dm_write(  "DM_ONEDAYONELESSON",  "" + 0);
					setViewPos(getChildByTag(2), 388, 389,
							this.getContext());
				}
			}
			else if (RectContainsPt(667, 430, 278, 81, x, y)) {
				// Uses != so any value other than 1 can be switched on, unlike the off branch
				// above, which needs an exact 1.
				if (1 != dm_readasint(  "DM_ONEDAYONELESSON") ) {
					czTools.sendMsg(avContextHandler, 1000,
							0, 0);
					dm_write(  "DM_ONEDAYONELESSON",  ""+1);
					setViewPos(getChildByTag(2), 695, 389,
							this.getContext());
				}
			}
			else if (RectContainsPt(340, 619, 173, 65, x, y)) {
				if (1 != dm_readasint(  "KEY_IndulgeLV")) {
					czTools.sendMsg(avContextHandler, 1000,
							0, 0);
					dm_write(  "KEY_IndulgeLV",  "" + 1);
					setViewPos(getChildByTag(3), 380, 586,
							this.getContext());
				}
			}
			else if (RectContainsPt(542, 619, 178, 65, x, y))
			{
				if (2 != dm_readasint(  "KEY_IndulgeLV")) {
					czTools.sendMsg(avContextHandler, 1000,
							0, 0);
					dm_write(  "KEY_IndulgeLV",  ""+2);
					setViewPos(getChildByTag(3), 582, 586,
							this.getContext());
				}
			}
			else if (RectContainsPt(770, 619, 173, 65, x, y)) {
				// Example: KEY_IndulgeLV is 1 and the tap lands in this box. Since 3 != 1, "3" is
				// written and marker 3 moves to x 782, y 586, the spot initData uses for level 3.
				if (3 !=  dm_readasint(  "KEY_IndulgeLV")) {
					czTools.sendMsg(avContextHandler, 1000,
							0, 0);
					dm_write(  "KEY_IndulgeLV",  ""+3);
					setViewPos(getChildByTag(3), 782, 586,
							this.getContext());
				}
			}
		}
		/**
		 * Only touch-down changes anything; move and up events are accepted and ignored.
		 */
		private void ccTouchesMoved(int x ,int y)
		{
			return;
		}
		private void ccTouchesEnded(int x ,int y)
		{
			return;
		}
		
		/**
		 * Only forwards to the base class cleanup.
		 */
		public void dealloc()
		{
			super.dealloc();
		}
}
