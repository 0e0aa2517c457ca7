/*
 * Builds a parents' statistics screen: background pictures, a home button, a progress bar with a
 * percentage label for learned lessons, and a sliding strip of up to five lesson pictures held in
 * menuLayer. initData must run before any touch handling, because it fills the slot positions and
 * draws the first strip. A horizontal drag of at least 64 pixels starts pageGoLeft or pageGoRight,
 * which animate the pictures one slot over. A listener on the first animated picture then shifts
 * _leftPageFnIndex by one and redraws the strip through addAllVisiblePages, and isMoving blocks
 * another slide until that listener runs.
 */
package wellanor;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;

import cn.lanbedor.wellanor.R;

public class ParentsStatisticsPage extends pyBaseLayout{
	/**
	 * True from a touch going down until that touch lifts or triggers a slide, so one drag causes
	 * at most one slide.
	 */
	private boolean _isTouchScreen = false;
	/**
	 * Set by pageGoLeft/pageGoRight and cleared only in the animation end listeners.
	 */
	private boolean isMoving = false;
	/**
	 * Lesson shown in the middle slot (slot 2); the guards in ccTouchesMoved keep it between 0 and
	 * g_serverLessonCount inclusive.
	 */
	private int _leftPageFnIndex = 0;			//当前上面的图片号码
	/**
	 * Centre x of each of the five strip slots, filled by initValues.
	 */
	private int[] _posXofCoverFlowPage = new int[5];
	/**
	 * Start x of the current touch; moves are measured from here, not from the previous move
	 * event.
	 */
	private int _lastPointX;
	private int _directPerMoved;
	private PYStructInfo iniInfos = theApp.g_iniInfos;			//配置变量
	/**
	 * Holds the strip views: tags 0 to 4 are lesson pictures by slot, 100 to 104 their completion
	 * marks.
	 */
	private pyBaseLayout menuLayer;
	private czProgressBar progress;

	/**
	 * Id 13 is the home button made in initData; it posts message 1000, then message 1 with
	 * argument 11.
	 */
	private View.OnClickListener buttonEventListener = new View.OnClickListener() {

        @Override

        public void onClick(View v) {

        	switch (v.getId()){
        	case 13:
        	    czTools.sendMsg(avContextHandler, 1000, 0, 0);
    			czTools.sendMsg(avContextHandler, 1, 11, 0);
        	    break;
        	}
        }
	};
	
	/**
	 * Every constructor creates menuLayer, so it exists before initData adds it.
	 */
	public ParentsStatisticsPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        menuLayer = new pyBaseLayout(context);
    }
	
	public ParentsStatisticsPage(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    menuLayer = new pyBaseLayout(context);
    }
	
	public ParentsStatisticsPage(Context context) {
		super(context);
		menuLayer = new pyBaseLayout(context);
	}
	
	public void initData() {
		//背景
		czTools.addPicF(getContext(), 512, 274, R.drawable.pare_course_bg, -1, 1.0, 1.0, this, 0.5, 0.5);
		
		// menuLayer is 3000 wide and starts at x -1000, which is why initValues adds 1000 over the
		// scale factor to every slot x.
		addView(menuLayer, new AbsoluteLayout.LayoutParams(3000, LayoutParams.WRAP_CONTENT, -1000, 0));
		
		czTools.addPicF(getContext(), 512, 384, R.drawable.pare_statistics_bg, -1, 1.0, 1.0, this, 0.5, 0.5);
		//menu
		czTools.createButton(getContext(), 930, 58, R.drawable.btnhome, R.drawable.btnhome2, 13, this, 0.5, 0.5)
				.setOnClickListener(buttonEventListener);
		
		//进度条notice
		czTools.addPicF(getContext(), 512, 638, R.drawable.pare_statistic_progress_notice1, -1, 1.0, 1.0, this, 0.5, 0.5);
		//当前学习到第N课
		int count = 0;
		for (int a = 0; a < theApp.g_serverLessonCount; a++){
			if (iniInfos.g_pyLesson[a].hasLearn)
				count++;
		}
		// Percentage against a fixed 30 lessons with integer division: 12 learned gives 1200 / 30
		// = 40, 7 learned gives 700 / 30 = 23.
		int cur = count * 100 / 30;
		//进度条
		progress = new czProgressBar(getContext());
		progress.setBg(R.drawable.pare_statistic_progress_bar1bg);
		progress.setPro(R.drawable.pare_statistic_progress_bar1progress);
		progress.setRc(R.drawable.pare_statistic_progress_bar1rc);
		progress.setProgress(cur);
		progress.setPosition(582, 641);
		this.addView(progress);
		// The label x depends on the digit count: 100 or more at 678, two digits at 688, one digit
		// at 695. For 40, 40 / 100 = 0 and 40 / 10 = 4, so it goes at 688.
		if (cur / 100 > 0)
			czTools.addLabel(getContext(), ""+cur, 678, 621, 5, this, 0.0, 0.0, Color.RED);
		else {
			if (cur / 10 > 0)
				czTools.addLabel(getContext(), ""+cur, 688, 621, 5, this, 0.0, 0.0, Color.RED);
			else
				czTools.addLabel(getContext(), ""+cur, 695, 621, 5, this, 0.0, 0.0, Color.RED);
		}
		
		// Added after every other view so it is drawn on top of them.
		pyMaskLayer maskLayer = new pyMaskLayer(this.getContext());
		maskLayer.initData();
		addView(maskLayer);
		
		// initValues must come first; otherwise all slot positions are still zero when the strip
		// is drawn.
		initValues();
		addAllVisiblePages();
		
	}
	
	/**
	 * Slots sit at design x -208, 165, 512, 900 and 1256, each plus 1000 over g_nScale when the
	 * ratio is equal, or over g_nScaleX otherwise.
	 */
	private void initValues(){
		if (theApp.g_appEqualRatio){
			_posXofCoverFlowPage[0] = (int)(1000.0 / theApp.g_nScale) - 208;
			_posXofCoverFlowPage[1] = (int)(1000.0 / theApp.g_nScale) + 165;
			_posXofCoverFlowPage[2] = (int)(1000.0 / theApp.g_nScale) + 512;
			_posXofCoverFlowPage[3] = (int)(1000.0 / theApp.g_nScale) + 900;
			_posXofCoverFlowPage[4] = (int)(1000.0 / theApp.g_nScale) + 1256;
		}
		else{
			_posXofCoverFlowPage[0] = (int)(1000.0 / theApp.g_nScaleX) - 208;
			_posXofCoverFlowPage[1] = (int)(1000.0 / theApp.g_nScaleX) + 165;
			_posXofCoverFlowPage[2] = (int)(1000.0 / theApp.g_nScaleX) + 512;
			_posXofCoverFlowPage[3] = (int)(1000.0 / theApp.g_nScaleX) + 900;
			_posXofCoverFlowPage[4] = (int)(1000.0 / theApp.g_nScaleX) + 1256;
		}
	}

	/**
	 * Returning true on every event keeps the move and up events of the gesture coming to this
	 * view.
	 */
	public boolean onTouchEvent(MotionEvent event){
		int actionEvent = event.getAction(); 
		int x = (int)event.getX();
		int y = (int)event.getY();
		
		switch (actionEvent){
		case MotionEvent.ACTION_DOWN:
			ccTouchesBegan(x, y);
			break;
		case MotionEvent.ACTION_UP:
			ccTouchesEnded(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			ccTouchesMoved(x, y);
			break;
		default: break;
		}
		
		return true;
	}

	private void ccTouchesBegan(int x, int y){
		// A second down while a touch is active is ignored.
		if (_isTouchScreen)
			return;
		
		_isTouchScreen = true;
		_lastPointX = x;
		_directPerMoved = 0;
	}

	private void ccTouchesMoved(int x, int y){
		if (!_isTouchScreen)
			return;
		
		// Points at or right of x 1023 (scaled, plus the width offset), and points at y 1 or less,
		// are ignored.
		if (pyApp.g_appEqualRatio){
			if (x >= ((1023.0 * theApp.g_nScale) + theApp.g_nWidthOffset) || y <= 1)
				return;
		}
		else{
			if (x >= ((1023.0 * theApp.g_nScaleX) + theApp.g_nWidthOffset) || y <= 1)
				return;
		}
		
		// Under 64 pixels from the start nothing happens, but the touch stays active, so a later
		// move can still cross the threshold.
		if (Math.abs(x - _lastPointX) < 64){
			_directPerMoved = 0;
			return;
		}
        
		// Dividing by the absolute value gives the sign: x 300 from 200 gives 100 / 100 = 1, a
		// right drag that shows earlier lessons.
		_directPerMoved = ((x - _lastPointX) / Math.abs(x - _lastPointX));
		if (_directPerMoved > 0){
			if (_leftPageFnIndex > 0)
				pageGoRight();
		}
		else if (_directPerMoved < 0){
			// Left drags are allowed up to index g_serverLessonCount, so the middle slot can reach
			// the waiting-for-new picture.
			if (_leftPageFnIndex < theApp.g_serverLessonCount)
				pageGoLeft();
		}
		_directPerMoved = 0;

		
		// Ends this touch, so the rest of the drag cannot start another slide.
		_isTouchScreen = false;
	}

	private void ccTouchesEnded(int x, int y){
		if (!_isTouchScreen)
			return;
		_isTouchScreen = false;
	}
	
	/**
	 * Slot 4 views are removed at once, and slots 0 to 3 animate toward slot a + 1 over 500 ms.
	 * Marks keep their 118 offset from the lesson picture.
	 */
	private void pageGoRight(){
		if (isMoving)
			return;
		isMoving = true;
		
		boolean listenerSet = false;
		for (int a = 0; a < 5; a++){
			View avLesson = menuLayer.getChildByTag(a);
			View avCorrect = menuLayer.getChildByTag(a + 100);
			if (avLesson != null){
				if (a == 4)
					menuLayer.removeView(avLesson);
				else{
					AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)avLesson.getLayoutParams();
					TranslateAnimation translateAni = (TranslateAnimation)czTools.createTransAni
							(lp.x - czTools.getTransPosX(getContext(), _posXofCoverFlowPage[a], lp.width, 0.5), 0.0F, 
							czTools.getTransPosX(getContext(), _posXofCoverFlowPage[a + 1], lp.width, 0.5) - lp.x, 0.0F, 0, 500L);
					
					// only the first moving page reports the end of the slide
					if (!listenerSet)
						translateAni.setAnimationListener(aniListenerRight);
					avLesson.startAnimation(translateAni);
					listenerSet = true;
				}
			}
			if (avCorrect != null){
				if (a == 4)
					menuLayer.removeView(avCorrect);
				else{
					AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)avCorrect.getLayoutParams();
					avCorrect.startAnimation(czTools.createTransAni
							(0.0F, 0.0F, 
							czTools.getTransPosX(getContext(), _posXofCoverFlowPage[a + 1] + 118, lp.width, 0.5) - lp.x, 0.0F, 0, 500L));
				}
				
			}
		}
	}
	
	/**
	 * Animations do not move the layout, so the strip is cleared and rebuilt one lesson further
	 * on. isMoving is reset before the redraw.
	 */
	public Animation.AnimationListener aniListenerLeft = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
		}
		public void onAnimationRepeat(Animation animation) {
			System.out.println("onAnimationRepeat");
		}

		public void onAnimationEnd(Animation animation) {
			for(int a = 0; a < 5; a++){
				View animationView = menuLayer.getChildByTag(a);
				if (animationView != null)
					animationView.clearAnimation();
			}
			isMoving = false;
			menuLayer.removeAllViews();
			_leftPageFnIndex ++;
			addAllVisiblePages();
		}
	};
	
	/**
	 * Mirror of pageGoRight: slot 0 views are removed at once, and slots 1 to 4 animate toward
	 * slot a - 1.
	 */
	private void pageGoLeft(){
		if (isMoving)
			return;
		isMoving = true;
		
		boolean listenerSet = false;
		for (int a = 0; a < 5; a++){
			View avLesson = menuLayer.getChildByTag(a);
			View avCorrect = menuLayer.getChildByTag(a + 100);
			if (avLesson != null){
				if (a == 0)
					menuLayer.removeView(avLesson);
				else{
					AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)avLesson.getLayoutParams();
					TranslateAnimation transAni = (TranslateAnimation)czTools.createTransAni
							(0.0F, 0.0F, czTools.getTransPosX(getContext(), _posXofCoverFlowPage[a - 1], lp.width, 0.5) - lp.x, 0.0F, 0, 500L);
					
					// only the first moving page reports the end of the slide
					if (!listenerSet)
						transAni.setAnimationListener(aniListenerLeft);
					avLesson.startAnimation(transAni);
					listenerSet = true;
				}
			}
			if (avCorrect != null){
				if (a == 0)
					menuLayer.removeView(avCorrect);
				else{
					AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)avCorrect.getLayoutParams();
					avCorrect.startAnimation(czTools.createTransAni
							(0.0F, 0.0F, 
							czTools.getTransPosX(getContext(), _posXofCoverFlowPage[a - 1] + 118, lp.width, 0.5) - lp.x, 0.0F, 0, 500L));
				}
			}
		}
	}
	
	/**
	 * Same rebuild as aniListenerLeft, but the index steps back by one.
	 */
	public Animation.AnimationListener aniListenerRight = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
			
		}

		public void onAnimationRepeat(Animation animation) {
			System.out.println("onAnimationRepeat");
		}

		public void onAnimationEnd(Animation animation) {
			for(int a = 0; a < 5; a++){
				View animationView = menuLayer.getChildByTag(a);
				if (animationView != null)
					animationView.clearAnimation();
			}
			isMoving = false;
			menuLayer.removeAllViews();
			_leftPageFnIndex --;
			addAllVisiblePages();
		}
	};
	
	/**
	 * Slot a shows lesson _leftPageFnIndex - 2 + a by its one-based picture name. With index 0 and
	 * three lessons, slots 0 and 1 stay empty and slots 2 to 4 get buylessonview1 to
	 * buylessonview3. The slot whose index equals g_serverLessonCount gets the waiting picture.
	 */
	private void addAllVisiblePages(){
		int[] realIndex = new int[5];
		realIndex[0] = _leftPageFnIndex - 2;
		realIndex[1] = _leftPageFnIndex - 1;
		realIndex[2] = _leftPageFnIndex;
		realIndex[3] = _leftPageFnIndex + 1;
		realIndex[4] = _leftPageFnIndex + 2;
		for (int a = 0; a < 5; a++){
			if (realIndex[a] >= 0 && realIndex[a] < theApp.g_serverLessonCount){
				czTools.addPicF(getContext(), _posXofCoverFlowPage[a], 258, "buylessonview" + (realIndex[a] + 1), a, 1.0, 1.0, menuLayer, 0.5, 0.5);
				
				if (iniInfos.g_pyLesson[realIndex[a]].hasLearn){
					czTools.addPicF(getContext(), _posXofCoverFlowPage[a] + 118, 358, "pylessoncpl", a + 100, 1.0, 1.0, menuLayer, 0.5, 0.5);
				}
			}
			//等待新课程上市
			if (realIndex[a] == theApp.g_serverLessonCount)
				czTools.addPicF(getContext(), _posXofCoverFlowPage[a], 258, R.drawable.pare_waitfornew, a, 1.0, 1.0, menuLayer, 0.5, 0.5);
		}
	}
	
	/**
	 * Expects initData to have run, since progress is only assigned there.
	 */
	public void dealloc(){
		menuLayer.dealloc();
		progress.dealloc();
		super.dealloc();
	}
}
