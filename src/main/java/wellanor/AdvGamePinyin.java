/*
 * Renders a row of pinyin syllable images as a single view, built from a comma-separated
 * description and centred on a design-space point. createPinyin must run first: it loads the
 * syllable bitmaps into mBmps, then sizes and places the view from their total width and stores
 * the extra scales. onDraw then draws the bitmaps left to right with the same spacing.
 */
package wellanor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.widget.AbsoluteLayout;

import java.util.ArrayList;

public class AdvGamePinyin extends BitmapView {
	private Paint paint;
	private ArrayList<Bitmap> mBmps = new ArrayList<Bitmap>();
	private float scX, scY;
	private pyApp theApp;
	public AdvGamePinyin(Context context) {
		super(context);
		paint = new Paint();
		paint.setAntiAlias(true);	
		theApp = (pyApp)context.getApplicationContext();
	}

	/**
	 * Field 1 of strPinyin is the count N, fields 2 to N+1 are syllable names, and fields N+2 and
	 * N+3 are optional x and y scales, e.g. "2,ni,hao,0.8,0.8". An empty name leaves a blank slot.
	 */
	public void createPinyin(String strPinyin, int px, int py, int nId)
	{
		//字符串解析
		String strValue;
		int nPinyinCount = Integer.parseInt(czTools.splitWord(strPinyin,1,","));
		setId(nId);
		int cx = 0;
		int cy = 0;
		
		strValue = czTools.splitWord(strPinyin, nPinyinCount+2,",");
		float scalex = 1;
		float scaley = 1;
		
		if (!strValue.equals(""))
			scalex = Float.parseFloat(strValue);
		
		strValue = czTools.splitWord(strPinyin, nPinyinCount+3,",");
		if (!strValue.equals(""))
			scaley = Float.parseFloat(strValue);
		
		for(int i = 0; i < nPinyinCount; i ++) {
			// 解析拼音串
			strValue = czTools.splitWord(strPinyin, 2+i, ",");
			if (!strValue.equals("")) {
				// Each name resolves to the drawable pyad_pinyin_ plus that name in the app's
				// package.
				int pinyinId = (Integer)getContext().getResources().getIdentifier("pyad_pinyin_"+strValue, "drawable", getContext().getPackageName());
				Bitmap bmp = czTools.streamLoadBmp(getContext(), pinyinId);
				mBmps.add(bmp);
				// Each syllable adds its width plus a 2-pixel gap, the same step onDraw advances
				// by.
				cx += bmp.getWidth()+2;;
				// Height comes from the last loaded syllable and stays 0 if every slot is blank.
				cy = bmp.getHeight();
				addBitmapContainer(bmp);
			}
			else
			{
				// Unscaled like the syllables: the layout below scales the whole width.
				cx += 81;
				mBmps.add(null);
			}
		}

		if (pyApp.g_appEqualRatio)
		{
			// Subtracting half the scaled size centres the view on px and py-15. For example, cx
			// 100 with both scales 1, px 200 and no offset gives a left edge of 150.
			setLayoutParams(new AbsoluteLayout.LayoutParams((int)(cx*theApp.g_nScale*scalex), (int)(cy*theApp.g_nScale*scaley), (int)(px*theApp.g_nScale+theApp.g_nWidthOffset-cx*theApp.g_nScale*scalex*0.5), (int)((py-15)*theApp.g_nScale+theApp.g_nHeightOffset-cy*theApp.g_nScale*scaley*0.5)));
		}
		else
		{
			setLayoutParams(new AbsoluteLayout.LayoutParams((int)(cx*theApp.g_nScaleX*scalex), (int)(cy*theApp.g_nScaleY*scaley), (int)(px*theApp.g_nScaleX+theApp.g_nWidthOffset-cx*theApp.g_nScaleX*scalex*0.5), (int)((py-15)*theApp.g_nScaleY+theApp.g_nHeightOffset-cy*theApp.g_nScaleY*scaley*0.5)));
		}
		scX = scalex;
		scY = scaley;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Drawing is skipped once clearBitmaps has recycled the syllables and emptied bitmaps, or
		// when every slot is empty (null in mBmps).
		if (mBmps != null && bitmaps.isEmpty()) {
			return;
		}
		
		pyApp theApp = (pyApp)getContext().getApplicationContext();
		if (pyApp.g_appEqualRatio)
		{
			// Scaling the canvas by the layout's factors lets the loop draw in unscaled design
			// units.
			canvas.scale((float)(theApp.g_nScale*scX),(float)(theApp.g_nScale*scY));
		}
		else
		{
			canvas.scale((float)(theApp.g_nScaleX*scX), (float)(theApp.g_nScaleY*scY));
		}
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		int cx = 1;
		for (int i = 0; i < mBmps.size(); ++ i) {
			Bitmap bmp = mBmps.get(i);
			if (bmp != null) {
				canvas.drawBitmap(bmp, cx,1, paint);
				cx += bmp.getWidth()+2;
			}
			else
			{
				cx += 81;
			}
		}
	}
	
	

}
