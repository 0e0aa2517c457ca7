package wellanor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

/**
 * Three layers are stacked in the order they are added, so the fill draws over the background and
 * the border draws over both.
 */
public class czProgressBar extends pyBaseLayout
{
	public  int m_nPresent = 0;
	private pyBaseLayout background;
	private pyBaseLayout lpro;
    private pyBaseLayout border;
	
	public czProgressBar(Context context) 
	{
		super(context);
		background = new pyBaseLayout(context);
		lpro  = new pyBaseLayout(context);
		border  = new pyBaseLayout(context);
		addView(background);
		addView(lpro);
        addView(border);
	}
	
	public czProgressBar(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		background = new pyBaseLayout(context);
		lpro  = new pyBaseLayout(context);
		border  = new pyBaseLayout(context);
		addView(background);
		addView(lpro);
        addView(border);
	}

	public czProgressBar(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		background = new pyBaseLayout(context);
		lpro  = new pyBaseLayout(context);
		border  = new pyBaseLayout(context);
		addView(background);
		addView(lpro);
        addView(border);
	}
	
	/**
	 * This sets the background image, and the full bar size is taken from it. Call this before
	 * setProgress and setPosition, which read the background's size.
	 */
	public void setBg(int nPic)
	{
		View btnPlay = background.getChildByTag(1);
		if (btnPlay != null)
		{
			ImageView imv = (ImageView)btnPlay;
			czTools.ChangePic(getContext(), imv, nPic);
		}
		czTools.addPicF(getContext(), 0, 0, nPic, 1, 1, 1, background, 0, 0);
		btnPlay = background.getChildByTag(1);
		// The next lines assume a child with id 1 is now present in background.
		AbsoluteLayout.LayoutParams rl = (AbsoluteLayout.LayoutParams)btnPlay.getLayoutParams();
		btnPlay.setLayoutParams(new AbsoluteLayout.LayoutParams(rl.width, rl.height, 0, 0));
		background.setLayoutParams(new AbsoluteLayout.LayoutParams(rl.width, rl.height, 0, 0));
	}
	
	public void setPro(int nPic)
	{
		View btnPlay = lpro.getChildByTag(1);
		if (btnPlay != null)
		{
			ImageView imv = (ImageView)btnPlay;
			czTools.ChangePic(getContext(), imv, nPic);
		}
		czTools.addPicF(getContext(), 0, 0, nPic, 1, 1, 1, lpro, 0, 0);
		btnPlay = lpro.getChildByTag(1);
		AbsoluteLayout.LayoutParams rl = (AbsoluteLayout.LayoutParams)btnPlay.getLayoutParams();
		btnPlay.setLayoutParams(new AbsoluteLayout.LayoutParams(rl.width, rl.height, 0, 0));
	}
	public void setRc(int nPic)
	{
		View btnPlay = border.getChildByTag(1);
		if (btnPlay != null)
		{
			ImageView imv = (ImageView)btnPlay;
			czTools.ChangePic(getContext(), imv, nPic);
		}
		czTools.addPicF(getContext(), 0, 0, nPic, 1, 1, 1, border, 0, 0);
		btnPlay = border.getChildByTag(1);
		AbsoluteLayout.LayoutParams rl = (AbsoluteLayout.LayoutParams)btnPlay.getLayoutParams();
		btnPlay.setLayoutParams(new AbsoluteLayout.LayoutParams(rl.width, rl.height, 0, 0));
	}
	
	
	/**
	 * nPresent is a percentage of the background width. Negative values are ignored, and values
	 * above 100 are not clamped.
	 */
	public void setProgress(int nPresent)
	{
		if (nPresent < 0)
			return;
		m_nPresent = nPresent;
		AbsoluteLayout.LayoutParams lProperty = (AbsoluteLayout.LayoutParams)lpro.getLayoutParams();
		AbsoluteLayout.LayoutParams bProperty = (AbsoluteLayout.LayoutParams)background.getLayoutParams();
		// Multiplying before dividing keeps precision. With a width of 200 and 33 percent, the
		// result is 6600 / 200 = 66, truncated.
		lProperty = new LayoutParams(m_nPresent * bProperty.width / 100, bProperty.height, lProperty.x, lProperty.y);
		lpro.setLayoutParams(lProperty);
	}
	
	/**
	 * All three layers share one origin, and the position is computed from the background size.
	 * The fill keeps its current width, so progress survives a move.
	 */
	public void setPosition(int x, int y)
	{
		AbsoluteLayout.LayoutParams lparams = (AbsoluteLayout.LayoutParams)background.getLayoutParams();
		AbsoluteLayout.LayoutParams bparams = (AbsoluteLayout.LayoutParams)lpro.getLayoutParams();
		x = czTools.getTransPosX(getContext(), x, lparams.width, 0.5);
		y = czTools.getTransPosY(getContext(), y, lparams.height, 0.5);	
		
		background.setLayoutParams(new AbsoluteLayout.LayoutParams(lparams.width, lparams.height, x, y));
		lpro.setLayoutParams(new AbsoluteLayout.LayoutParams(bparams.width, bparams.height, x, y));
		border.setLayoutParams(new AbsoluteLayout.LayoutParams(lparams.width, lparams.height, x, y));
	}
	
	@Override
	public void dealloc()
	{
		// Child layers are released first, then super.dealloc removes them from this view.
		background.dealloc();
		lpro.dealloc();
        border.dealloc();
		super.dealloc();
	}
}
