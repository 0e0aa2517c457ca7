/*
 * Base absolute-position container for the app's screens and widgets. It keeps a reference to the
 * shared pyApp for screen scales, holds stop and dead flags that pause, resume and dealloc set,
 * and looks up children by view id. Static helpers place views from design coordinates through
 * czTools. Instance helpers store strings in the "gameDatas" preferences, hit-test scaled
 * rectangles and play raw sound resources.
 */
package wellanor;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsoluteLayout;

public class pyBaseLayout extends AbsoluteLayout
{
	protected Handler avContextHandler;
	/**
	 * Log tag taken from the runtime subclass name.
	 */
	public String TAG = this.getClass().getSimpleName();
	protected boolean m_bIsDie = false;
	protected boolean m_bIsStop = false;
	protected pyApp theApp;
	protected int videoPt = 0;
	public boolean hasMask = false;
	
	public pyBaseLayout(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		
		// The application context must be a pyApp, or this cast throws ClassCastException.
		theApp = (pyApp)context.getApplicationContext();
	}

	public pyBaseLayout(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		theApp = (pyApp)context.getApplicationContext();
	}
	
	public pyBaseLayout(Context context) 
	{
		super(context);
		
		theApp = (pyApp)context.getApplicationContext();
		// Only this constructor checks the heap. A maximum under 80 MB sets the global
		// czTools.lowMemory flag.
		long maxMemory = Runtime.getRuntime().maxMemory()/1024/1024;
		Log.i(TAG, "max memory:" + maxMemory + " MB");
		Log.i(TAG, "free memory:" + Runtime.getRuntime().freeMemory()/1024/1024 + " MB");
		Log.i(TAG, "total memory:" + Runtime.getRuntime().totalMemory()/1024/1024 + " MB");
		
		if (maxMemory < 80)
			czTools.lowMemory = true;
	}
	
	public void setContextHandler(Handler handler)
	{
		avContextHandler = handler;
	}
	@Override
	public void removeAllViews()
	{
		// Bitmaps of direct BitmapView children are cleared before the views are detached. Deeper
		// descendants are not visited.
		int x = this.getChildCount();
		for (int i = 0; i < x; i++)
		{
			View v = this.getChildAt(i);
			
			if (v instanceof BitmapView)
				((BitmapView)v).clearBitmaps();
		}
		super.removeAllViews();
	}
	
	/**
	 * Matches on view id rather than the view tag and returns the first match. Views with negative
	 * ids, such as View.NO_ID, are skipped.
	 */
	protected View getChildByTag(int tag)
	{
		for (int i = 0; i < this.getChildCount(); i++)
		{
			View v = this.getChildAt(i);
			if (v.getId() >= 0)
			{
				if (v.getId() == tag)
					return v;
			}
		}
		return null;
	}
	
	/**
	 * Removes only the first child with a matching id.
	 */
	protected void removeChildByTag(int tag)
	{
		for (int i = 0; i < this.getChildCount(); i++)
		{
			View v = this.getChildAt(i);
			if (v.getId() >= 0)
			{
				if (v.getId() == tag)
				{
					this.removeView(v);
					break;
				}
			}
		}
	}
	
	public void initData()
	{
		
	}
	
	public void dealloc()
	{
		// Sets the dead flag before dropping the children, so code that checks the flag sees the
		// layout as gone.
		m_bIsDie = true;
		this.removeAllViews();
	}
	
	public void pause()
	{
		m_bIsStop = true;
	}
	
	public void resume()
	{
		m_bIsStop = false;
	}
	
	/**
	 * Returns an integer from 0 to 9,999,999.
	 */
	public static int arc4random()  // 产生随机数
	{
	    return (int)(Math.random()*10000000);
	}
	
	public static void setViewPos(View v, int x, int y, Context ctx)
	{
		if (v == null)
			return;
		
		// The view must already have layout params. Width and height are kept, and only the origin
		// is converted.
		AbsoluteLayout.LayoutParams rl = (AbsoluteLayout.LayoutParams)v.getLayoutParams();
		v.setLayoutParams(new AbsoluteLayout.LayoutParams(rl.width, rl.height, czTools.getTransPosX(ctx, x, rl.width, 0.5), czTools.getTransPosY(ctx, y, rl.height, 0.5)));
	}
	
	public static void setViewPos(View v, int x, int y, Context ctx, float xScale, float yScale)
	{
		// Unlike the first overload, this one checks the params for null rather than the view, and
		// it passes the caller's factors to czTools.
		AbsoluteLayout.LayoutParams rl = (AbsoluteLayout.LayoutParams)v.getLayoutParams();
		if (rl == null)
			return;
		v.setLayoutParams(new AbsoluteLayout.LayoutParams(rl.width, rl.height, czTools.getTransPosX(ctx, x, rl.width, xScale), czTools.getTransPosY(ctx, y, rl.height, yScale)));
	}
	
	public static void setViewPos_ns(View v, int x, int y, Context ctx)
	{
		AbsoluteLayout.LayoutParams rl = (AbsoluteLayout.LayoutParams)v.getLayoutParams();
		v.setLayoutParams(new AbsoluteLayout.LayoutParams(rl.width, rl.height, czTools.getTransPosX(ctx, x, rl.width, 0), czTools.getTransPosY(ctx, y, rl.height, 1)));
	}
	
	/**
	 * Uses x and y as given, with no conversion.
	 */
	public static void setViewPos_0(View v, int x, int y, Context ctx)
	{
		AbsoluteLayout.LayoutParams rl = (AbsoluteLayout.LayoutParams)v.getLayoutParams();
		v.setLayoutParams(new AbsoluteLayout.LayoutParams(rl.width, rl.height, x, y));
	}
	
	public void dm_write(String key, String value)
	{
		SharedPreferences sp = this.getContext().getSharedPreferences("gameDatas", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(key, value);
		// commit writes synchronously on the calling thread.
		ed.commit();
	}
	
	public int dm_readasint(String key)
	{
		SharedPreferences sp = this.getContext().getSharedPreferences("gameDatas", Context.MODE_PRIVATE);
		String value = sp.getString(key, "");
		// A missing key is stored as "0" and 0 is returned. A stored non-numeric string makes
		// parseInt throw NumberFormatException.
		if (value.equals(""))
		{
			dm_write(key, "0");
			return 0;
		}
		else
			return Integer.parseInt(value);
	}
	
	/**
	 * y is the rectangle's bottom edge in design units. With equal ratio, scale 0.5 and zero
	 * offsets, x 100, y 200, w 50 and h 40 give left 50, top 80, right 75 and bottom 100.
	 * Rect.contains includes the left and top edges but not the right and bottom.
	 */
	protected boolean RectContainsPt(int x, int y, int w, int h, int ptx, int pty)
	{
		Rect rt = new Rect();
		if (pyApp.g_appEqualRatio)
		{
			rt.left = (int)(theApp.g_nWidthOffset + x * theApp.g_nScale);
			rt.top = (int)(theApp.g_nHeightOffset + y * theApp.g_nScale - h *theApp.g_nScale);
			rt.right = (int)(rt.left + w * theApp.g_nScale);
			rt.bottom = (int)(rt.top + h * theApp.g_nScale);
		}
		else
		{
			rt.left = (int)(theApp.g_nWidthOffset + x * theApp.g_nScaleX);
			rt.top = (int)(theApp.g_nHeightOffset + y * theApp.g_nScaleY - h * theApp.g_nScaleY);
			rt.right = (int)(rt.left + w * theApp.g_nScaleX);
			rt.bottom = (int)(rt.top + h * theApp.g_nScaleY);
		}
		
		return rt.contains(ptx, pty);
	}
	
	protected void playSound(String file)
	{
		// Looks up a raw resource by file name. An id of 0 means none exists, so nothing plays.
		int id = getContext().getResources().getIdentifier(file, "raw", getContext().getPackageName());
		if (id == 0)
			return ;
		final MediaPlayer mp= MediaPlayer.create(getContext(), id);
		// Each call creates its own player, which stops and releases itself when the sound ends.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer player) 
			{
				mp.stop();
				mp.release();
			}
		});
		mp.start();
	}
	
	protected double distanceAB(float ax, float ay, float bx, float by)
	{
		return Math.sqrt((ax - bx) * (ax - bx) + (ay - by) * (ay - by));
	}
	
}
