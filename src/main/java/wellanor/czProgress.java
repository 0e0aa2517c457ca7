/*
 * Draws a progress bar from up to four bitmaps stacked in order: a background, a fill cropped to
 * m_nProgress percent of its width, an optional light overlay cropped the same way, and a cover on
 * top. startProgressAni runs a timer whose ticks come back through timerhandler as message 888 and
 * call onProgressing, which moves m_nProgress and redraws until the value settles on the target.
 * setBmps must run before setPosition, and before any light overlay is drawn, because both read
 * the fill bitmap and setPosition also reads the background.
 */
package wellanor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.widget.AbsoluteLayout;

import java.util.Timer;

public class czProgress extends BitmapView {
	private Bitmap bmpbg;
	private Bitmap bmppro;
	private Bitmap bmprc;
	private Bitmap bmpLightBar;
	/**
	 * This is the value the animation settles on, in percent.
	 */
	private int m_nEndProgress;
	private int m_nFullCount;
	/**
	 * Counts the full rounds past 100 done so far; it is compared with m_nFullCount.
	 */
	private int m_nHasFull;
	public boolean m_bStartAni;
	public boolean m_bOpenLight;
	/**
	 * The current blink phase of the light overlay, which is drawn only while this is true.
	 */
	private boolean m_bIsLight;
	public  int m_nProgress = 0;
	private int m_nIncrease;
	/**
	 * Counts ticks so that blinking can be paced by them.
	 */
	private int m_nTimerCount;
	public int drawPosX = 0;
	public int drawPosY = 0;
	/**
	 * The fill's offset from the background's corner, in unscaled bitmap pixels, since the canvas
	 * is scaled before drawing.
	 */
	public int proOffsetX = 0;
	public int proOffsetY = 0;
	private Timer m_timer;
	private Paint paint = new Paint();;
	
	
	public czProgress(Context context) {
		super(context);
		
		paint.setAntiAlias (true);
		
	}
	
	public void setBmps(int bg, int pro, int rc){
		bmpbg = czTools.streamLoadBmp(getContext(),bg);
		bmppro = czTools.streamLoadBmp(getContext(),pro);
		bmprc = czTools.streamLoadBmp(getContext(),rc);
		addBitmapContainer(bmpbg);
		addBitmapContainer(bmppro);
		addBitmapContainer(bmprc);
	}
	
	public void setLightPro(int lightBar){
		bmpLightBar = czTools.streamLoadBmp(getContext(),lightBar);
		addBitmapContainer(bmpLightBar);
	}
	
	
	@Override
	public void onDraw(Canvas canvas) {
		// A recycled background stops all drawing, even if the other bitmaps still exist.
		if( bmpbg != null && bmpbg.isRecycled()) {
			return;
		}

		pyApp app = (pyApp) getContext().getApplicationContext();
		if(pyApp.g_appEqualRatio == true){
			canvas.scale((float) app.g_nScale, (float) app.g_nScale);
		}else{
			canvas.scale((float) app.g_nScaleX, (float) app.g_nScaleY);
		}


		if( bmpbg != null && !bmpbg.isRecycled() ){
			canvas.drawBitmap(bmpbg, 1, 1, paint);
		}
		if(bmppro != null && !bmppro.isRecycled()){
			Rect src = new Rect();
			src.left = 0;
			src.top = 0;
			// The fill is cropped, not stretched: 40 percent of a fill 250 wide takes source
			// columns 0 to 100 and draws them 100 wide at the offset.
			src.right = m_nProgress*bmppro.getWidth()/100;
			src.bottom = bmppro.getHeight();
			Rect dest = new Rect();
			dest.left = proOffsetX + 1;
			dest.top = proOffsetY + 1;
			dest.right = dest.left + m_nProgress*bmppro.getWidth()/100;
			dest.bottom = dest.top + bmppro.getHeight();
			canvas.drawBitmap(bmppro, src, dest, paint);
		}
		
		if(bmpLightBar != null && !bmpLightBar.isRecycled() && m_bOpenLight && m_bIsLight == true ){
			Rect src = new Rect();
			src.left = 0;
			src.top = 0;
			// The light overlay uses the fill's size for both rectangles, so bmppro must be loaded
			// whenever the overlay is drawn.
			src.right = m_nProgress*bmppro.getWidth()/100;
			src.bottom = bmppro.getHeight();
			Rect dest = new Rect();
			dest.left = proOffsetX + 1;
			dest.top = proOffsetY + 1;
			dest.right = dest.left + m_nProgress*bmppro.getWidth()/100;
			dest.bottom = dest.top + bmppro.getHeight();
			canvas.drawBitmap(bmpLightBar, src, dest, paint);
		}
		
		if(bmprc != null)
			canvas.drawBitmap(bmprc, 1, 1, paint);
		

	}
	
	/**
	 * Two phases: while m_nHasFull < m_nFullCount the value cycles through 0..100; afterwards it
	 * steps toward m_nEndProgress from either side and stops there.
	 */
	private void onProgressing(){
		if(m_bStartAni == false)return;
		if(m_nHasFull >= m_nFullCount){
			if(m_nEndProgress < m_nProgress){
				// Overshoot is clamped: moving from 35 toward 30 in steps of 10 lands on 30 and
				// ends the run, rather than going to 25.
				if(m_nProgress - m_nIncrease < m_nEndProgress){
					m_nProgress = m_nEndProgress;
					m_timer.cancel();
					m_timer = null;
					m_bStartAni = false;
					return;
				}else{
					m_nProgress = m_nProgress - m_nIncrease;
				}
			}else{
				if(m_nProgress + m_nIncrease > m_nEndProgress)
				{
					m_nProgress = m_nEndProgress;
					m_timer.cancel();
					m_timer = null;
					m_bStartAni = false;
					return;
				}else{
					m_nProgress = m_nProgress + m_nIncrease;
				}
			}
		}else{
			// still filling whole rounds: wrap around at 100
			m_nProgress = m_nProgress + m_nIncrease;
			// The remainder carries over: at 90 with steps of 15 the value becomes 105, then 5,
			// and one round is counted.
			if(m_nProgress >= 100){
				m_nProgress = m_nProgress - 100;
				m_nHasFull++;
			}
		}
		m_nTimerCount++;
		// With blinking on, the overlay flips every fifth tick, so it shows for five ticks and
		// hides for five.
		if(m_nTimerCount % 5 == 0 && m_bOpenLight == true)
			m_bIsLight = !m_bIsLight;
		
		invalidate();
	}
	
	
	final Handler timerhandler = new Handler(){ 
        @Override 
        public void handleMessage(Message msg) 
        { 
            if (msg.what == 888) // timer tick
            {
            	onProgressing();
            }
            super.handleMessage(msg); 
        } 
    };
	
	public void startProgressAni(int nEndProgress, int nFullCount, boolean bOpenLight, int nIncrease){
		// m_nProgress is not reset, so a run starts from the value already shown; with nFullCount
		// 0 it goes straight toward nEndProgress.
		m_nEndProgress = nEndProgress;
		m_nFullCount = nFullCount;
		m_nIncrease = nIncrease;
		m_bOpenLight = bOpenLight;
		m_nHasFull = 0;
		m_nTimerCount = 0;
		m_bIsLight = false;
		m_bStartAni = true;
		// A run still going is replaced, not doubled.
		if(m_timer != null)
			m_timer.cancel();
		// Ticks are scheduled with period 100 and message code 888, the code that timerhandler
		// checks.
		m_timer = czTools.scheduleTimer(timerhandler, 888, 100);
		
	}
	
	public void clearProgressAni(){
		// Freezes the bar where it stands: the target becomes the current value and the timer is
		// cancelled.
		m_nEndProgress = m_nProgress;
		m_nHasFull = 0;
		m_nTimerCount = 0;
		m_nFullCount = 0;
		m_bStartAni = false;
		if(m_timer != null){
			m_timer.cancel();
			m_timer = null;
		}
	}

	public void setPosition(int x, int y) {
		pyApp app = (pyApp) getContext().getApplicationContext();
		if(pyApp.g_appEqualRatio == true){
			
			// The position is worked out from the scaled fill size and shifted by 1, while the
			// layout size comes from the scaled background.
			drawPosX = czTools.getTransPosX(getContext(),  x, (int)(bmppro.getWidth()*app.g_nScale), 0.5)+1 ;
			drawPosY = czTools.getTransPosY(getContext(),  y, (int)(bmppro.getHeight()*app.g_nScale), 0.5)+1 ;
			AbsoluteLayout.LayoutParams  iparam = new  AbsoluteLayout.LayoutParams (
						(int)(bmpbg.getWidth()*app.g_nScale), 
						(int)(bmpbg.getHeight()*app.g_nScale), 
						drawPosX, 
						drawPosY
						);
			this.setLayoutParams(iparam);
		}else{
			drawPosX = czTools.getTransPosX(getContext(),  x, (int)(bmppro.getWidth()*app.g_nScaleX), 0.5)+1 ;
			drawPosY = czTools.getTransPosY(getContext(),  y, (int)(bmppro.getHeight()*app.g_nScaleY), 0.5)+1 ;	
			AbsoluteLayout.LayoutParams  iparam = new  AbsoluteLayout.LayoutParams (
						(int)(bmpbg.getWidth()*app.g_nScaleX), 
						(int)(bmpbg.getHeight()*app.g_nScaleY), 
						drawPosX, 
						drawPosY
						);
			this.setLayoutParams(iparam);
		}
	}

}
