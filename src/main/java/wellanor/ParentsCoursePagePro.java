/*
 * A course-selection page: a five-slot cover flow of lesson title images, a detail area for the
 * middle lesson with buy, download or delete controls and a download progress bar, and a
 * confirmation dialog for deleting a downloaded lesson. Horizontal drags slide the cover flow by
 * one lesson with translate animations. When the slide's listener fires, the middle index changes
 * and setFiveCoverflowPageAndCurrentItem rebuilds the page. Download events come through
 * downHandler, which initValues registers with the shared download manager; they are drawn only
 * when they concern the middle lesson. initData must run before any touch or handler message,
 * since it creates the progress bar, the dialog views and the slot positions those paths read.
 */
package wellanor;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;

import cn.lanbedor.wellanor.R;

import java.io.File;
import java.io.IOException;

import usercenter.UserAppCenter;

public class ParentsCoursePagePro  extends pyBaseLayout {
	private       pyBaseLayout courseCoverFlowLayer;    //  整个cover flow 布局类。
	private       pyBaseLayout courseImgLayer;       //  图片布局类。
	private       pyBaseLayout coursedlgLayer;    //  弹出框布局类。
	private       czProgress progress;
	/**
	 * Screen x of each of the five cover flow slots, left to right, filled by initValues; slot 2
	 * holds the middle lesson.
	 */
	private int[] _posXofCoverFlowPage = new int[5];
	/**
	 * Ranges from 0 to g_serverLessonCount, where the top value is the "wait for new" placeholder
	 * that has no detail area or buttons.
	 */
	private int _currentMiddlePageIndex = 0;
	/**
	 * Move events compare against this start x rather than the previous x, so a drag held past the
	 * threshold keeps asking for slides.
	 */
	private int _startPointX;
	private int _lastPointX;
    private boolean _isTouchScreen = false; //  是否触摸屏幕
    /**
     * Set from the start of a slide until its listener runs; further slides and moves are ignored
     * meanwhile.
     */
    private boolean isMoving = false;
    /**
     * While set, touches are ignored and button ids 1 and 2 mean confirm and cancel instead of buy
     * and nothing.
     */
    private boolean isDlgOut = false;
    private PYStructInfo     iniInfos;
    
    // 初始化
    public ParentsCoursePagePro(Context context) {
        super(context);
        // All three constructors share this body; the sub layers are created here but only
        // attached in initData.
        iniInfos = theApp.g_iniInfos;
        courseCoverFlowLayer = new pyBaseLayout(context);
        courseImgLayer = new pyBaseLayout(context);
        coursedlgLayer = new pyBaseLayout(context);
    }
    
    // 初始化
    public ParentsCoursePagePro(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniInfos = theApp.g_iniInfos;
        courseCoverFlowLayer = new pyBaseLayout(context);
        courseImgLayer = new pyBaseLayout(context);
        coursedlgLayer = new pyBaseLayout(context);
    }
    
    // 初始化
    public ParentsCoursePagePro(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        iniInfos = theApp.g_iniInfos;
        courseCoverFlowLayer = new pyBaseLayout(context);
        courseImgLayer = new pyBaseLayout(context);
        coursedlgLayer = new pyBaseLayout(context);
    }
    
    // 初始化
    @Override
    public void initData() {
    	czTools.addPicF(this.getContext(), 512, 274, R.drawable.pare_course_bg, -1, 1.0, 1.0, this, 0.5, 0.5);
    	// The layer is 3000 wide and placed at x -1000, so titles sliding past the screen edges
    	// stay inside it; initValues adds the same 1000 back into each slot position. It is added
    	// between the background and the foreframe so the frame draws over the sliding titles.
    	addView(courseCoverFlowLayer, new AbsoluteLayout.LayoutParams(3000, ViewGroup.LayoutParams.WRAP_CONTENT, -1000, 0));
    	czTools.addPicF(this.getContext(), 512, 384, R.drawable.pare_course_foreframe, -1, 1.0, 1.0, this, 0.5, 0.5);
        addView(courseImgLayer);
        addView(coursedlgLayer);
        czTools.createButton(getContext(), 930, 58, R.drawable.btnhome, R.drawable.btnhome2, 13, this, 0.5, 0.5).setOnClickListener(buttonEventListener);
        // Dialog children carry tags 1 to 4: sure button 1, no button 2, confirm image 3, mask 4;
        // the loop below hides all four until showLeave.
        czTools.addPicF(this.getContext(), 0, 0, R.drawable.maskboard, 4, 1.0, 1.0, coursedlgLayer, 0.0, 0.0);
        czTools.addPicF(this.getContext(), 512, 384, R.drawable.pare_img_confirm, 3, 1.0, 1.0, coursedlgLayer, 0.5, 0.5);
        czTools.createButton(getContext(), 430, 418, R.drawable.pare_course_btn_sure_1, R.drawable.pare_course_btn_sure_2, 1, coursedlgLayer, 0.5, 0.5).setOnClickListener(buttonEventListener);
        czTools.createButton(getContext(), 590, 418, R.drawable.pare_course_btn_no_1, R.drawable.pare_course_btn_no_2, 2, coursedlgLayer, 0.5, 0.5).setOnClickListener(buttonEventListener);
        for (int i = 0; i < 4; i++) {
        	View tempBtn = coursedlgLayer.getChildByTag(i + 1);
        	if (tempBtn != null) {
        		tempBtn.setVisibility(View.INVISIBLE);
        	}
        }
        
        // Hidden until addProcessBar finds the middle lesson downloaded but not yet unzipped.
        progress = new czProgress(this.getContext());
        progress.setBmps(R.drawable.pare_statistic_progress_top, 
        		R.drawable.pare_statistic_progress_top2, 
        		R.drawable.pare_statistic_progress_notice2
        );
        progress.setPosition(512, 484);
        addView(progress);
        progress.setVisibility(View.INVISIBLE);
        
        // Added last so it lies above every other child.
        pyMaskLayer maskLayer = new pyMaskLayer(this.getContext());
        maskLayer.initData();
        addView(maskLayer);

        // initValues must come first, since the rebuild places titles at the slot positions it
        // computes.
        initValues();
        setFiveCoverflowPageAndCurrentItem();
        
        czTools.sendMsg(avContextHandler, 26, 0, 0);
        
    }
    
    // 初始化 cover flow 类的坐标。
    private void initValues() {
    	// The 1000 offset is divided by the active scale, uniform g_nScale or horizontal
    	// g_nScaleX, then each slot adds its own step; with scale 1.0 the slots are 792, 1165,
    	// 1512, 1900 and 2256, slot 2 lining up with the detail images at x 512 on screen.
    	if (theApp.g_appEqualRatio) {
    		_posXofCoverFlowPage[0] = (int)(1000.0/theApp.g_nScale) - 208;
    	    _posXofCoverFlowPage[1] = (int)(1000.0/theApp.g_nScale) + 165;
    	    _posXofCoverFlowPage[2] = (int)(1000.0/theApp.g_nScale) + 512;
    	    _posXofCoverFlowPage[3] = (int)(1000.0/theApp.g_nScale) + 900;
    	    _posXofCoverFlowPage[4] = (int)(1000.0/theApp.g_nScale) + 1256;
    	} else {
    		_posXofCoverFlowPage[0] = (int)(1000.0/theApp.g_nScaleX) - 208;
    	    _posXofCoverFlowPage[1] = (int)(1000.0/theApp.g_nScaleX) + 165;
    	    _posXofCoverFlowPage[2] = (int)(1000.0/theApp.g_nScaleX) + 512;
    	    _posXofCoverFlowPage[3] = (int)(1000.0/theApp.g_nScaleX) + 900;
    	    _posXofCoverFlowPage[4] = (int)(1000.0/theApp.g_nScaleX) + 1256;
    	}
    	
    	// Each initData re-registers this page's handler and bar with the shared manager,
    	// replacing any earlier page's.
    	theApp.g_dm.setProgressHandler(downHandler);
    	theApp.g_dm.progressBar = progress;
    }
    
    //  handler
	private Handler downHandler = new Handler() {  
    	// arg1 is a lesson index. Progress and start messages for any lesson other than the
    	// middle one are ignored.
    	public void handleMessage(Message msg){  
    		if (!Thread.currentThread().isInterrupted()) {
    			switch(msg.what) {
    			case 1: // process
    				// arg2 is copied into the bar as is, with no range check here.
    				if (msg.arg1 == _currentMiddlePageIndex) {
    					progress.m_nProgress = msg.arg2;
    					progress.invalidate(); 
    				}
    				break;
    			case 0: // new Task start.
    				if (msg.arg1 == _currentMiddlePageIndex) {
    					theApp.g_dm.pageIndex = _currentMiddlePageIndex;
    					setFiveCoverflowPageAndCurrentItem();
    				}
    				break;
    			case 3: // complete;
    				// Marks a finished lesson as downloaded and unzipped, in memory and in the
    				// stored DOWN_PACK flag, whichever lesson is in the middle now; the page is
    				// rebuilt when it shows that lesson.
    				dm_write("DOWN_PACK" + msg.arg1, "1");
    				iniInfos.g_pyLesson[msg.arg1].isDown   = true;
    				iniInfos.g_pyLesson[msg.arg1].isUnZip  = true;
    				if (msg.arg1 == _currentMiddlePageIndex) {
    					setFiveCoverflowPageAndCurrentItem();
    				}
    			}
    		}
    	}
	}; 
	
	// show leave dlg
	private void showLeave() {
		// Tags 1 to 3 pop from scale 0 to 1.2 over 200 ms; the mask, tag 4, appears without
		// animation.
		isDlgOut = true;
		for (int i = 0; i < 4; i++) {
        	View tempBtn = coursedlgLayer.getChildByTag(i + 1);
        	if (tempBtn != null) {
        		tempBtn.setVisibility(View.VISIBLE);
        		if (i < 3) {
        			Animation a = czTools.createScaleAni(0.0f, 0.0f, 1.2f, 1.2f, 0, 200);
        			a.setAnimationListener(aniListenerScale1);
        			tempBtn.startAnimation(a);
        		}
        		
        	}
        }
	}
	private void hideLeave() {
		isDlgOut = false;
		for (int i = 0; i < 4; i++) {
        	View tempBtn = coursedlgLayer.getChildByTag(i + 1);
        	if (tempBtn != null) {
        		tempBtn.setVisibility(View.INVISIBLE);
        		
        	}
        }
	}
	
	/**
	 * Finishes the dialog pop: finds which of tags 1 to 3 owns the ended animation and settles it
	 * from 1.2 to 1.0 in 100 ms; that second animation has no listener, so the chain stops there.
	 */
	public Animation.AnimationListener aniListenerScale1 = new Animation.AnimationListener() {
		  
		    public void onAnimationEnd(Animation animation) {
		    	for (int i = 0; i < 3; i++) {
		    		View b = coursedlgLayer.getChildByTag(i + 1);
            	
		    		if (b != null && animation.equals(b.getAnimation())) {
		    			b.clearAnimation();
		    			Animation a = czTools.createScaleAni(1.2f, 1.2f, 1.0f, 1.0f, 0, 100);
		    			b.startAnimation(a);
		    			break;
		    		}
		    	}
		    }
		  
		 
		    public void onAnimationRepeat(Animation animation) {
		    	System.out.println("onAnimationRepeat");
		    }
		  
		 
		    public void onAnimationStart(Animation animation) {
		    }
	};
	
	// button event
	private View.OnClickListener buttonEventListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Ids are the numbers given to createButton: 1 buy or confirm, 2 cancel, 3 delete, 4
			// download, 13 home; the dialog and detail area both use 1, so isDlgOut decides. Each
			// handled click first sends message 1000.
			int id = v.getId();
			if (isDlgOut) {
				if (id == 1) {
					czTools.sendMsg(avContextHandler, 1000, 0, 0);
					delpack(_currentMiddlePageIndex);
				} else if (id == 2) {
					czTools.sendMsg(avContextHandler, 1000, 0, 0);
					hideLeave();
				}
			} else {
				if (id == 1) {
					czTools.sendMsg(avContextHandler, 1000, 0, 0);
					System.out.println("_currentMiddlePageIndex = " + _currentMiddlePageIndex);
					askbuy();
				} else if (id == 2) {
					
				} else if (id == 3) {
					czTools.sendMsg(avContextHandler, 1000, 0, 0);
					showLeave();
				} else if (id == 4) {
					czTools.sendMsg(avContextHandler, 1000, 0, 0);
					// Starts a download of the middle lesson; later progress reaches downHandler
					// with this index as arg1.
					theApp.g_dm.newTask(getContext(), _currentMiddlePageIndex, _currentMiddlePageIndex);
				} else if (id == 13) {
					czTools.sendMsg(avContextHandler, 1000, 0, 0);
					czTools.sendMsg(avContextHandler, 1, 11, 0);
				}
			}
			
		}
	};
	
	// 设置当前5个page和当前index。
	public void setFiveCoverflowPageAndCurrentItem() {
		/*  remove all page */
		courseCoverFlowLayer.removeAllViews();
		
		// Lessons around the middle one; indexes below 0 or above the lesson count leave their
		// slot empty, and an index equal to the count shows the placeholder. With middle 0 and 3
		// lessons, slots 0 and 1 stay empty and slots 2 to 4 show images "lqsl1title_1" to
		// "lqsl3title_1".
		int [] indexArray = new int[] {
			_currentMiddlePageIndex - 2, 
			_currentMiddlePageIndex - 1, 
			_currentMiddlePageIndex, 
			_currentMiddlePageIndex + 1, 
			_currentMiddlePageIndex + 2
		};
		for (int i = 0; i < 5; i++) {
			if (indexArray[i] >= 0 && indexArray[i] < theApp.g_serverLessonCount) {
				// Each slot's view gets tag i+1, which the slide code uses to find it again.
				czTools.addPicF(this.getContext(), _posXofCoverFlowPage[i], 268, "lqsl" + (indexArray[i] + 1) + "title_1", i + 1, 1.0, 1.0, courseCoverFlowLayer, 0.5, 0.5);
			} if (indexArray[i] == theApp.g_serverLessonCount) {
				czTools.addPicF(this.getContext(), _posXofCoverFlowPage[i], 268, R.drawable.pare_lwaitfornew, i + 1, 1.0, 1.0, courseCoverFlowLayer, 0.5, 0.5);
			}
		}
		courseImgLayer.removeAllViews();
		// Placeholder in the middle: the detail area stays empty and addIAPBtn is skipped.
		if (_currentMiddlePageIndex == theApp.g_serverLessonCount) {
			return; 
		}
		// Tags 201 and 200 keep these detail images apart from the button and status tags in the
		// same layer.
		czTools.addPicF(this.getContext(), 512, 73, "lqsl" + (_currentMiddlePageIndex + 1) + "title_title" + (_currentMiddlePageIndex + 1), 201, 1.0, 1.0, courseImgLayer, 0.5, 0.5);
		czTools.addPicF(this.getContext(), 512, 638, "lqsl" + (_currentMiddlePageIndex + 1) + "title_2", 200, 1.0, 1.0, courseImgLayer, 0.5, 0.5);
	
		addIAPBtn();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int xPos = (int)(event.getX());
		int yPos = (int)(event.getY());
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				ccTouchesBegan(xPos, yPos);
				break;
			case MotionEvent.ACTION_MOVE:
				ccTouchesMoved(xPos, yPos);
				break;
			case MotionEvent.ACTION_UP:
				ccTouchesEnded(xPos, yPos);
				break;
		}
		// Always consumes the event, so this page keeps getting the move events of the whole
		// gesture.
		return true;
	}
 
	private void ccTouchesBegan(int x, int y) {
		if (isDlgOut) {
			return;
		}
    	_lastPointX = x;
    	_startPointX = x;
    }
    
    private void ccTouchesMoved(int x, int y) {
    	if (isMoving || isDlgOut) {
			return;
		}
    	_lastPointX = x;
    	
    	// Needs 5 px from the start point. Dragging leftwards, x falling, calls pageGoLeft, which
    	// raises the middle index.
    	if (Math.abs(_startPointX - x) >= 5) {
			if (_startPointX >= _lastPointX) {
				pageGoLeft();
			} else {
				pageGoRight();
			}
		}
    }
    //  move page to right.
    private void pageGoRight() {
    	// Slot 4 is dropped at once and slots 0 to 3 slide toward the next slot's x over 500 ms;
    	// only the first animation started gets the listener that lowers the index and rebuilds.
    	if (_currentMiddlePageIndex == 0) {
			return;
		}
    	if (isMoving) {
			return;
		}
    	isMoving = true;
    	boolean first = true;
    	for (int i = 0; i < 5; i++) {
			View view = courseCoverFlowLayer.getChildByTag(i + 1);
			if (view != null) {
				if (i == 4) {
					courseCoverFlowLayer.removeView(view);
				} else {
					AbsoluteLayout.LayoutParams layParam = (AbsoluteLayout.LayoutParams)view.getLayoutParams();
	    			TranslateAnimation transa = (TranslateAnimation)czTools.createTransAni(
		    					layParam.x - czTools.getTransPosX(this.getContext(), _posXofCoverFlowPage[i], layParam.width, 0.5), 0, 
		    					czTools.getTransPosX(this.getContext(), _posXofCoverFlowPage[i + 1], layParam.width, 0.5) - layParam.x, 0, 
		    					0, 
		    					500);
	    			if (first) {
	    				transa.setAnimationListener(aniListenerRight);	
	    				first = false;
	    			}
					view.startAnimation(transa);
				}
			}
		}
    }
  //  move page to left
    private void pageGoLeft() {
    	// Stops at the placeholder; slot 0 is dropped and slots 1 to 4 slide toward the previous
    	// slot's x over 500 ms, the first animation started carrying the listener.
    	if (_currentMiddlePageIndex == theApp.g_serverLessonCount) {
			return;
		}
    	if (isMoving) {
			return;
		}
    	isMoving = true;
    	boolean first = true;
    	for (int i = 0; i < 5; i++) {
			View view = courseCoverFlowLayer.getChildByTag(i + 1);
			if (view != null) {
				if (i == 0) {
					courseCoverFlowLayer.removeView(view);
				} else {
					AbsoluteLayout.LayoutParams layParam = (AbsoluteLayout.LayoutParams)view.getLayoutParams();
	    			TranslateAnimation transa = (TranslateAnimation)czTools.createTransAni(
		    					0, 0, czTools.getTransPosX(this.getContext(), _posXofCoverFlowPage[i - 1], layParam.width, 0.5) - layParam.x, 0, 
		    					0, 
		    					500);
	    			if (first) {
	    				transa.setAnimationListener(aniListenerLeft);
	    				first = false;
	    			}
					view.startAnimation(transa);
				}
			}
		}
    }
    
  //  animation listener
    public Animation.AnimationListener aniListenerLeft = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {
			// Animations are cleared before the rebuild, which removes every title and redraws
			// them at their slots for the new index, so nothing stays offset.
			for (int i = 0; i < 5; i++) {
				View view = courseCoverFlowLayer.getChildByTag(i + 1);
				if (view != null) {
					view.clearAnimation();
				}
			}
			isMoving = false;
			_currentMiddlePageIndex++;
			setFiveCoverflowPageAndCurrentItem();
			
			
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			System.out.println("onAnimationRepeat");
			
		}

		@Override
		public void onAnimationStart(Animation animation) {
			
		}
	};
	
  //  animation listener
    public Animation.AnimationListener aniListenerRight = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {
			for (int i = 0; i < 5; i++) {
				View view = courseCoverFlowLayer.getChildByTag(i + 1);
				if (view != null) {
					view.clearAnimation();
				}
			}
			isMoving = false;
			_currentMiddlePageIndex--;
			setFiveCoverflowPageAndCurrentItem();
			
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
			
		}

		@Override
		public void onAnimationStart(Animation animation) {
			
		}
	};

	/**
	 * Release does nothing; slides are decided entirely in ccTouchesMoved.
	 */
	private void ccTouchesEnded(int x, int y) {
    }
    
    private void delpack(int num) {
        // Lesson num lives in folder "lqsl(num+1)/" under the save directory, while its stored
        // flag key uses num itself, the same key downHandler writes on completion.
        String sp = CzDownLoadManager.getSaveDir() + "lqsl" + (num + 1) + "/";   	
    	try {
			deleteFolderFile(sp, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
    	iniInfos.g_pyLesson[num].isDown   = false;
    	iniInfos.g_pyLesson[num].isUnZip  = false;
    	dm_write("DOWN_PACK" + num, "0");
    	// Rebuilding shows the download button again, since the lesson stays bought but no longer
    	// downloaded.
    	setFiveCoverflowPageAndCurrentItem();
    	hideLeave();
    }
    
    private void askbuy() {
    	Context   pContext = getContext();
    	pContext.startActivity(new Intent(pContext, UserAppCenter.class));
    }
    private void addIAPBtn() {
    	progress.setVisibility(View.INVISIBLE);
    	
    	int btn = 0;
    	// Bought and neither downloaded nor unzipped gives a download button; not bought gives a
    	// buy button that opens UserAppCenter; any other bought state shows either the downloading
    	// tag with the bar, when downloaded but not unzipped, or the delete button with the
    	// downloaded tag.
    	if (iniInfos.g_pyLesson[_currentMiddlePageIndex].hasBought && 
    			!iniInfos.g_pyLesson[_currentMiddlePageIndex].isDown &&
    			!iniInfos.g_pyLesson[_currentMiddlePageIndex].isUnZip) 
    	{
    		btn = 2;
    	} else if (!iniInfos.g_pyLesson[_currentMiddlePageIndex].hasBought) {
    		btn = 0;
    	} else {
    		btn = 1;
    	}
    	
    	if (btn == 0) {
    		// The buy button uses the same image for both states.
    		czTools.createButton(getContext(), 512, 433, R.drawable.pare_btn_buy_1, R.drawable.pare_btn_buy_1, 1, courseImgLayer, 0.5, 0.5).setOnClickListener(buttonEventListener);
    	} else if (1 == btn) {
    		if (iniInfos.g_pyLesson[_currentMiddlePageIndex].isDown && 
        			!iniInfos.g_pyLesson[_currentMiddlePageIndex].isUnZip) 
        	{
    		    addProcessBar();
        	} else {
        		addDeleteBtn();
        		czTools.addPicF(this.getContext(), 512, 433, R.drawable.pare_tag_downloaded, 300, 1.0, 1.0, courseImgLayer, 0.5, 0.5);
        	}
    		
    		
    	} else if (2 == btn) {
    		czTools.createButton(getContext(), 512, 433, R.drawable.pare_btn_download_1, R.drawable.pare_btn_download_2, 4, courseImgLayer, 0.5, 0.5).setOnClickListener(buttonEventListener);
    	}
    }
    

    private void addDeleteBtn() {
    	// Tag 3 opens the delete confirmation dialog through buttonEventListener.
    	czTools.createButton(getContext(), 115, 358, R.drawable.pare_btn_clear_1, R.drawable.pare_btn_clear_2, 3, courseImgLayer, 0.5, 0.5).setOnClickListener(buttonEventListener);
    }
    
    private void addProcessBar() {
    	czTools.addPicF(this.getContext(), 512, 433, R.drawable.pare_tag_downloading, 300, 1.0, 1.0, courseImgLayer, 0.5, 0.5);
    	
    	// The bar starts at 100 while the lesson is unzipping, else at 0, until downHandler's next
    	// progress message.
    	theApp.g_dm.pageIndex = _currentMiddlePageIndex;
    	if (iniInfos.g_pyLesson[_currentMiddlePageIndex].isziping) {
    		progress.m_nProgress = 100;
    	} else {
    		progress.m_nProgress = 0;
    	}
    	progress.invalidate();
    	progress.setVisibility(View.VISIBLE);
    }    
    
    /**
     * Deletes depth-first: every child is removed with deleteThisPath true, then a directory is
     * deleted only if it is empty afterwards. An empty path does nothing, and failed deletes are
     * not reported. For "a/" holding "b/c.txt", c.txt goes, then b, then a.
     */
    public void deleteFolderFile(String filePath, boolean deleteThisPath) throws IOException {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.isDirectory()) {// 处理目录
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFolderFile(files[i].getAbsolutePath(), true);
                }
            }
            if (deleteThisPath) {
                if (!file.isDirectory()) {// 如果是文件，删除
                    file.delete();
                } else {// 目录
                    if (file.listFiles().length == 0) {// 目录下没有文件或者目录，删除
                        file.delete();
                    }
                }
            }
        }
    }
    
    
    
    @Override
    public void dealloc() {
    	// Sub layers are released before the page itself.
    	courseCoverFlowLayer.dealloc();
    	courseImgLayer.dealloc();
    	coursedlgLayer.dealloc();
        super.dealloc();
        // The download manager stops drawing into this page's progress bar; its handler stays so
        // that a download still running is recorded when it ends.
        if (theApp.g_dm.progressBar == progress)
        	theApp.g_dm.progressBar = null;
    }

	
}
