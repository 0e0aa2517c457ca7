/*
 * Draws a horizontal progress bar from three stacked picture layers: a background, a fill whose
 * width is cut to a percentage of the background, and a border on top. setBg should run before
 * setProgress and setPosition, because both read the background's layout size, and only setBg sets
 * that size to its picture's size. setPosition moves all three layers to one origin, and dealloc
 * releases the layers before the bar itself.
 */
package wellanor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

public class czProgressBar extends pyBaseLayout
{
	/**
	 * Last accepted percentage. A value from 0 to 100 maps onto the background's width.
	 */
	public  int m_nPresent = 0;
	private pyBaseLayout background;
	private pyBaseLayout fill;
    private pyBaseLayout border;
	
	public czProgressBar(Context context) 
	{
		super(context);
		background = new pyBaseLayout(context);
		fill  = new pyBaseLayout(context);
		border  = new pyBaseLayout(context);
		// The order of addView sets the draw order, so the border paints over the fill and the
		// fill paints over the background.
		addView(background);
		addView(fill);
        addView(border);
	}
	
	public czProgressBar(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		background = new pyBaseLayout(context);
		fill  = new pyBaseLayout(context);
		border  = new pyBaseLayout(context);
		addView(background);
		addView(fill);
        addView(border);
	}

	public czProgressBar(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		background = new pyBaseLayout(context);
		fill  = new pyBaseLayout(context);
		border  = new pyBaseLayout(context);
		addView(background);
		addView(fill);
        addView(border);
	}
	
	public void setBg(int nPic)
	{
		// Picture views are found by view id 1 inside the layer.
		View layerPic = background.getChildByTag(1);
		if (layerPic != null)
		{
			czTools.ChangePic(getContext(), (ImageView) layerPic, nPic);
		}
		czTools.addPicF(getContext(), 0, 0, nPic, 1, 1, 1, background, 0, 0);
		// Re-reads the id-1 child and copies its layout width and height. It then resets the
		// picture to the layer origin and sizes the background layer to the same box, which
		// setProgress and setPosition later rely on.
		layerPic = background.getChildByTag(1);
		AbsoluteLayout.LayoutParams rl = (AbsoluteLayout.LayoutParams)layerPic.getLayoutParams();
		layerPic.setLayoutParams(new AbsoluteLayout.LayoutParams(rl.width, rl.height, 0, 0));
		background.setLayoutParams(new AbsoluteLayout.LayoutParams(rl.width, rl.height, 0, 0));
	}
	
	public void setPro(int nPic)
	{
		View layerPic = fill.getChildByTag(1);
		if (layerPic != null)
		{
			czTools.ChangePic(getContext(), (ImageView) layerPic, nPic);
		}
		czTools.addPicF(getContext(), 0, 0, nPic, 1, 1, 1, fill, 0, 0);
		// Only the picture is pinned to the layer origin; setProgress sets the fill layer's own
		// size.
		layerPic = fill.getChildByTag(1);
		AbsoluteLayout.LayoutParams rl = (AbsoluteLayout.LayoutParams)layerPic.getLayoutParams();
		layerPic.setLayoutParams(new AbsoluteLayout.LayoutParams(rl.width, rl.height, 0, 0));
	}
	public void setRc(int nPic)
	{
		View layerPic = border.getChildByTag(1);
		if (layerPic != null)
		{
			czTools.ChangePic(getContext(), (ImageView) layerPic, nPic);
		}
		czTools.addPicF(getContext(), 0, 0, nPic, 1, 1, 1, border, 0, 0);
		layerPic = border.getChildByTag(1);
		AbsoluteLayout.LayoutParams rl = (AbsoluteLayout.LayoutParams)layerPic.getLayoutParams();
		layerPic.setLayoutParams(new AbsoluteLayout.LayoutParams(rl.width, rl.height, 0, 0));
	}
	
	
	public void setProgress(int nPresent)
	{
		// Negative values are ignored and keep the previous width. Values above 100 are not
		// reduced.
		if (nPresent < 0)
			return;
		m_nPresent = nPresent;
		AbsoluteLayout.LayoutParams fillParams = (AbsoluteLayout.LayoutParams)fill.getLayoutParams();
		AbsoluteLayout.LayoutParams bgParams = (AbsoluteLayout.LayoutParams)background.getLayoutParams();
		// The fill width is the percentage times the background width over 100 in integer math.
		// For example, 37 with a width of 300 gives 11100 / 100 = 111. The height follows the
		// background, and the fill keeps its position.
		fillParams = new LayoutParams(m_nPresent * bgParams.width / 100, bgParams.height, fillParams.x, fillParams.y);
		fill.setLayoutParams(fillParams);
	}
	
	public void setPosition(int x, int y)
	{
		AbsoluteLayout.LayoutParams bgParams = (AbsoluteLayout.LayoutParams)background.getLayoutParams();
		AbsoluteLayout.LayoutParams fillParams = (AbsoluteLayout.LayoutParams)fill.getLayoutParams();
		// Converts design coordinates through czTools using the background size and a 0.5 factor.
		// The fill keeps its current width, so the progress is not reset.
		x = czTools.getTransPosX(getContext(), x, bgParams.width, 0.5);
		y = czTools.getTransPosY(getContext(), y, bgParams.height, 0.5);	
		
		background.setLayoutParams(new AbsoluteLayout.LayoutParams(bgParams.width, bgParams.height, x, y));
		fill.setLayoutParams(new AbsoluteLayout.LayoutParams(fillParams.width, fillParams.height, x, y));
		border.setLayoutParams(new AbsoluteLayout.LayoutParams(bgParams.width, bgParams.height, x, y));
	}
	
	@Override
	public void dealloc()
	{
		// The children are freed first, then super.dealloc marks this bar dead and removes the
		// layers.
		background.dealloc();
		fill.dealloc();
        border.dealloc();
		super.dealloc();
	}
}
