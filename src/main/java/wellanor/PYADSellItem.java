/*
 * Draws one shop cell, scaled from design units to the screen: a background, the item picture, a
 * price picture while the item is unbought and a marker picture while it is worn. The shop sets
 * hasBought, hasWear, m_nType and m_n1024Posy directly and calls invalidate to redraw.
 */
package wellanor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.widget.AbsoluteLayout;

import cn.lanbedor.wellanor.R;

public class PYADSellItem extends BitmapView{
	
	private pyApp theApp;
	
	private Bitmap bmpBg;
	private Bitmap bmpItem;
	private Bitmap bmpPrice;
	private Bitmap bmpBought;
	
	/**
	 * m_n1024Posy is the cell's design-space y, which the shop shifts by 300 on each slide.
	 */
	public int m_nItemId,m_nPrice,m_n1024Posy;
	public boolean hasBought;
	public int m_nType;
	public boolean hasWear;
	
	private Paint paint = new Paint();

	public PYADSellItem(Context context) {
		super(context);
		theApp = (pyApp)context.getApplicationContext();
		bmpBg = czTools.streamLoadBmp(context, R.drawable.pyad_sellitem_bg);
		bmpBought = czTools.streamLoadBmp(context, R.drawable.pyad_haspay);
		if(bmpBg != null){
			if(pyApp.g_appEqualRatio){
				// The cell takes the background's size scaled to pixels, uniformly when
				// g_appEqualRatio is set and per axis otherwise; its position stays at 0,0 until
				// the shop places it.
				setLayoutParams(new AbsoluteLayout.LayoutParams((int)(bmpBg.getWidth()*theApp.g_nScale), (int)(bmpBg.getHeight()*theApp.g_nScale), 0, 0));
			}
			else{
				setLayoutParams(new AbsoluteLayout.LayoutParams((int)(bmpBg.getWidth()*theApp.g_nScaleX), (int)(bmpBg.getHeight()*theApp.g_nScaleY), 0, 0));
			}
		}
		addBitmapContainer(bmpBg);
		addBitmapContainer(bmpBought);
	}
	
	/**
	 * Recycles any earlier picture and price bitmaps, then loads drawables by name. The price
	 * picture name is pyad_price_ plus the price, so a price of 200 gives pyad_price_200.
	 */
	public void setItem(String iPicName,int iPrice){
		m_nPrice = iPrice;
		if(bmpItem != null)
		{
			bmpItem.recycle();
			bmpItem = null;
		}
		if(bmpPrice != null)
		{
			bmpPrice.recycle();
			bmpPrice = null;
		}
		
		int resId = this.getContext().getResources().getIdentifier(iPicName, "drawable", getContext().getPackageName());
		bmpItem = czTools.streamLoadBmp(this.getContext(),resId);
		
		resId = this.getContext().getResources().getIdentifier("pyad_price_"+iPrice, "drawable", getContext().getPackageName());
		bmpPrice = czTools.streamLoadBmp(this.getContext(),resId);
		
		addBitmapContainer(bmpItem);
		addBitmapContainer(bmpPrice);
	}
	
	public void setItemID(int id){
		m_nItemId = id;
	}
	
	/**
	 * The canvas is scaled so that offsets are in background pixels. Pictures are centred on the
	 * background and then shifted 8 left; for example, a 100-wide item on a 200-wide background is
	 * drawn at x 42.
	 */
	public void onDraw(Canvas canvas){
		if(bmpBg != null && bmpBg.isRecycled())
			return;
		if(pyApp.g_appEqualRatio){
			canvas.scale((float)(theApp.g_nScale), (float)(theApp.g_nScale));
		}
		else{
			canvas.scale((float)(theApp.g_nScaleX), (float)(theApp.g_nScaleY));
		}
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		if(bmpBg != null && !bmpBg.isRecycled()){
			canvas.drawBitmap(bmpBg, 0, 0, paint);
		}
		if(bmpItem != null && !bmpItem.isRecycled()){
			canvas.drawBitmap(bmpItem, (bmpBg.getWidth()-bmpItem.getWidth())/2-8, (bmpBg.getHeight()-bmpItem.getHeight())/2+30, paint);
		}
		if(bmpPrice != null){
			if(!hasBought){
				if(!bmpPrice.isRecycled()){
					canvas.drawBitmap(bmpPrice, (bmpBg.getWidth()-bmpPrice.getWidth())/2-8, (bmpBg.getHeight()-bmpPrice.getHeight())/2+88, paint);
				}
			}
		}
		// bmpBought is drawn when hasWear is set, not when hasBought is.
		if(bmpBought != null && hasWear){
			if(!bmpBought.isRecycled()){
				canvas.drawBitmap(bmpBought, (bmpBg.getWidth()-bmpBought.getWidth())/2-8, (bmpBg.getHeight()-bmpBought.getHeight())/2+95, paint);
			}
		}
	}
	
	public void buy(){
	}
}
