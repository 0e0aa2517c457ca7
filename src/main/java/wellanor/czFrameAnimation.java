/*
 * Plays drawable frames resName1 to resNameN on a timer, either looping or once. start schedules a
 * repeating tick that comes back through timerhandler as message 888, and each tick moves
 * mCurFrame on and redraws. In one-shot mode the last tick stops the timer and sends message 2,
 * with the view id, to the handler given to setCallHandler. The frames stay loaded until clear is
 * called, so the same view can be started again.
 */
package wellanor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;
import java.util.Timer;

public class czFrameAnimation extends View {
	private Paint paint = new Paint();
	private ArrayList<Bitmap> mFrames = new ArrayList<Bitmap>();
	private boolean mPlaying;
	private float mInterval;
	private int mCountFrames;
	private int mCurFrame;
	private boolean mOneShot;
	public float interval;
	private Timer logicTimer;
	private Handler handlerNotice;

	public czFrameAnimation(Context context) {
		super(context);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// clear() recycles and drops all frames together, so an empty list or a recycled first
		// frame means there is nothing to draw.
		if( mFrames.size() == 0 || mFrames.get(0).isRecycled())return;
		pyApp app = (pyApp) getContext().getApplicationContext();
		if(pyApp.g_appEqualRatio == true){
			canvas.scale((float) app.g_nScale, (float) app.g_nScale);
		}else{
			canvas.scale((float) app.g_nScaleX, (float) app.g_nScaleY);
		}
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,  
                  Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));  
		
		if( mFrames.get(mCurFrame) != null && !mFrames.get(mCurFrame).isRecycled() ){
			canvas.drawBitmap(mFrames.get(mCurFrame), 1, 1, paint);
		}

	}

	/**
	 * This handler receives the end-of-run notice for one-shot playback, so it should be set
	 * before such a run finishes.
	 */
	public void setCallHandler(android.os.Handler handler){
		this.handlerNotice = handler;		
	}
	
	public void setFrames(String resName, int countFrames, float interval, boolean oneShot){
		// Frames are appended to mFrames, so clear should run before a new set is loaded;
		// otherwise the old frames stay at the front while mCountFrames counts only the new ones.
		for(int i=1;i<=countFrames;i++){
			String fileName = resName+i;
			int resID = getContext().getResources().getIdentifier(fileName, "drawable", getContext().getPackageName());
			Bitmap tempFrame = czTools.streamLoadBmp(getContext(), resID);
			mFrames.add(tempFrame);
		}
		mCurFrame = 0;
		mCountFrames = countFrames;
		mInterval = interval;
		mPlaying = false;
		mOneShot = oneShot;
	}
	
	private void on_proc_time(){
		mCurFrame++;
		invalidate();
		if( mCurFrame == mCountFrames){
			if( mOneShot){
				stop();
				czTools.sendMsg(handlerNotice,2,this.getId(), 0);
			}else{
				// Looping wraps the index to 0, so with 4 frames the drawn order is 0, 1, 2, 3, 0,
				// 1 and so on.
				mCurFrame = 0;
			}
		}
	}
	
	public int getPxWidth() {
		if( mFrames.size() == 0) return 0;
		return mFrames.get(0).getWidth();
	}

	public int getPxHeight() {
		if( mFrames.size() == 0) return 0;
		return mFrames.get(0).getHeight();
	}

	public void start() {
		mPlaying = true;
		
		if( logicTimer != null) {
			logicTimer.cancel();
			logicTimer = null;
		}
		logicTimer = czTools.scheduleTimer(timerhandler, 888, (int) (mInterval*1000/mCountFrames ));
		
	}

	public void stop() {
		mPlaying = false;
		// Unlike clear, stopping keeps the frames, so the next draw shows frame 0 again.
		mCurFrame = 0;
		if( logicTimer != null) {
			logicTimer.cancel();
			logicTimer = null;
		}
	}

	public boolean isPlaying() {
		return mPlaying;
	}
	
	public void clear(){
		for(int i=0;i<mFrames.size();i++){
			mFrames.get(i).recycle();
		}
		mFrames.clear();
	}
	
	final Handler timerhandler = new Handler(){ 
        @Override 
        public void handleMessage(Message msg) 
        { 
            if (msg.what == 888) // timer tick
            {
            	on_proc_time();
            }
            super.handleMessage(msg); 
        } 
    }; 

}
