/*
 * Plays a set of drawable frames once, as an effect that removes itself. setFrames loads bitmaps
 * named resName1 to resNameN, and start runs a repeating timer whose ticks come back through
 * timerhandler as message 888. Each tick moves to the next frame and redraws. After the last tick,
 * stop cancels the timer, takes the view out of its parent and recycles every frame, so each
 * instance plays one run and needs setFrames again to be reused.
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
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Timer;

public class czFakeParticle extends View {
	private Paint paint = new Paint();
	private ArrayList<Bitmap> mFrames = new ArrayList<Bitmap>();
	private boolean mPlaying;
	private float mInterval;
	private int mCountFrames;
	private int mCurFrame;
	public float interval;
	private Timer logicTimer;
	private ViewGroup m_parent;
	
public czFakeParticle(Context context) {
    super(context);
    
}

public czFakeParticle(Context context, ViewGroup parent) {
    super(context);
    this.m_parent =parent;
    
}

	@Override
	public void onDraw(Canvas canvas) {
		// clear() recycles and drops all frames together, so an empty list or a recycled first
		// frame means there is nothing to draw.
		if( mFrames.size() == 0 || mFrames.get(0).isRecycled())return;
		// Drawing happens in unscaled bitmap pixels because the canvas takes the app-wide factor:
		// one factor for both axes when g_appEqualRatio is set, otherwise separate x and y
		// factors.
		pyApp app = (pyApp) getContext().getApplicationContext();
		if(pyApp.g_appEqualRatio == true){
			canvas.scale((float) app.g_nScale, (float) app.g_nScale);
		}else{
			canvas.scale((float) app.g_nScaleX, (float) app.g_nScaleY);
		}
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,  
                  Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));  
		
		if( mFrames.get(mCurFrame) != null){
			canvas.drawBitmap(mFrames.get(mCurFrame), 1, 1, paint);
		}

	}

	
	public void setFrames(String resName, int countFrames, float interval){
		for(int i=1;i<=countFrames;i++){
			String fileName = resName+i;
			// Frame numbering starts at 1, so resName "spark" with three frames loads spark1,
			// spark2 and spark3; they are appended to whatever is already in the list.
			int resID = getContext().getResources().getIdentifier(fileName, "drawable", getContext().getPackageName());
			Bitmap tempFrame = czTools.streamLoadBmp(getContext(), resID);
			mFrames.add(tempFrame);
		}
		mCurFrame = 0;
		mCountFrames = countFrames;
		mInterval = interval;
		mPlaying = false;
	}
	
	private void on_proc_time(){
		mCurFrame++;
		invalidate();
		// The end check runs right after the increment, and stop resets the index and empties the
		// list before the queued redraw runs, so only frames 0 to mCountFrames-1 are ever drawn.
		if( mCurFrame == mCountFrames){
			stop();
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
		// The tick period is the whole interval times 1000 split over the frames: an interval of
		// 2.0 with 10 frames gives 200. Any timer still running was cancelled just above, so only
		// one timer drives the frames.
		logicTimer = czTools.scheduleTimer(timerhandler, 888, (int) (mInterval*1000/mCountFrames ));
	}

	public void stop() {
		mPlaying = false;
		mCurFrame = 0;
		if( logicTimer != null) {
			logicTimer.cancel();
			logicTimer = null;
		}
		// Without the parent from the two-argument constructor, the view leaves the one it was
		// added to.
		ViewGroup parent = m_parent != null ? m_parent : (ViewGroup) getParent();
		if (parent != null)
			parent.removeView(this);
		clear();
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
	
	
	/**
	 * This handler is created without an explicit Looper, so ticks, frame changes and invalidate
	 * run on the thread that built the view.
	 */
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
