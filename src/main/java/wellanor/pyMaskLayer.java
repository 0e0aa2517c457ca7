/*
 * Covers the side bands left by the equal-ratio layout with two screen-mask pictures. initData
 * needs calcDeviceInfo to have filled in the screen size and offset first.
 */
package wellanor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsoluteLayout;

import cn.lanbedor.wellanor.R;

public class pyMaskLayer extends pyBaseLayout
{

	public pyMaskLayer(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public pyMaskLayer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public pyMaskLayer(Context context)
	{
		super(context);
	}
	
	@Override
	public void initData()
	{
		czTools.addPicF(getContext(), 0, 0, R.drawable.screenmask, 0, 1, 1, this, 0, 0).setLayoutParams(new AbsoluteLayout.LayoutParams(theApp.g_nWidthOffset, theApp.g_nScreenHeight, 0, 0));
		// The right band starts two pixels before the offset edge and is two pixels wider. With a
		// width of 1280 and an offset of 106 it spans x 1172 to 1280, while the left band spans 0
		// to 106.
		czTools.addPicF(getContext(), 0, 0, R.drawable.screenmask, 0, 1, 1, this, 0, 0).setLayoutParams(new AbsoluteLayout.LayoutParams(theApp.g_nWidthOffset + 2, theApp.g_nScreenHeight, theApp.g_nScreenWidth - theApp.g_nWidthOffset - 2, 0));
	}

	@Override
	public void dealloc()
	{
		super.dealloc();
	}

}
