/*
 * Shows a non-negative integer as a row of digit bitmaps. setNumber loads one drawable per decimal
 * digit, named resName followed by that digit. It then resizes the view's AbsoluteLayout params to
 * the scaled width and height of the row, keeping the view's x and y. onDraw lays the same bitmaps
 * out left to right with m_nNumOffset pixels between them, under the app scale times m_nScale. The
 * one-argument setNumber reuses the name and offset saved by the last three-argument call, so that
 * call must come first.
 */
package wellanor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsoluteLayout;

import java.util.ArrayList;

public class czImageNumber extends View {
	private Paint paint = new Paint();
	private ArrayList<Bitmap> m_pNumbers = new ArrayList<Bitmap>();
	public int m_nCurNumber = 0;
	public int m_nNumOffset = 0;
	/**
	 * This extra zoom is applied on top of the app scale both when drawing and when sizing the
	 * layout, so it should be set before setNumber.
	 */
	public float m_nScale = 1.0f;
	private String saveResName;
	private int saveOffset;
	public czImageNumber(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}
	
	public czImageNumber(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	
	public czImageNumber(Context context) {
		super(context);
		paint.setAntiAlias (true);

		
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// A recycled first digit means the list was released; an empty list falls through to the
		// loop and draws nothing.
		if( m_pNumbers != null && m_pNumbers.size() > 0 && m_pNumbers.get(0).isRecycled())return;
		pyApp app = (pyApp) getContext().getApplicationContext();
		if(pyApp.g_appEqualRatio == true){
			canvas.scale((float) (app.g_nScale*m_nScale), (float) (app.g_nScale*m_nScale));
		}else{
			canvas.scale((float) (app.g_nScaleX*m_nScale), (float) (app.g_nScaleY*m_nScale));
		}
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,  
                  Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));  
		
		int x = 0;
		for(int i=0; i<m_pNumbers.size(); i++){
			Bitmap numberBmp = m_pNumbers.get(i);
			if(numberBmp != null && !numberBmp.isRecycled() ){
				// The gap goes before every digit but the first: widths 20, 22 and 20 with an
				// offset of 4 put the digits at x 0, 24 and 50.
				if(i != 0){
					x += m_nNumOffset;
				}
				canvas.drawBitmap(numberBmp, x, 1, paint);	
				x += numberBmp.getWidth();
			}
		}
	}
	

	public void setNumber(int nNumber, String resName,int nOffset){
		// Negative numbers are ignored, and the digits already shown stay.
		if(nNumber < 0)return;
		saveResName = resName;
		saveOffset = nOffset;
		pyApp app = (pyApp) getContext().getApplicationContext();
		if(m_pNumbers.size() > 0){
			for(int i=0; i<m_pNumbers.size(); i++){
				Bitmap numberBmp = m_pNumbers.get(i);
				if(numberBmp != null)
					numberBmp.recycle();
			}
		}
		m_pNumbers.clear();
	    
		m_nCurNumber = nNumber;
		m_nNumOffset = nOffset;
		// The number 305 with the prefix "num" loads num3, num0 and num5; the string always has at
		// least one digit.
		String strNum = "" + nNumber;
		int nSumWidth = 0;
		int nHeight = 0;
		for(int i=0; i<strNum.length(); i++){
			String strChar = strNum.substring(i,i+1);	
	    	String fileName = resName+strChar;
	    	int resID = getContext().getResources().getIdentifier(fileName, "drawable", getContext().getPackageName());
	    	Bitmap numberBmp = czTools.streamLoadBmp(getContext(), resID);
	    	if( i != 0){
	    		// The total width matches the draw loop: three digits of width 20 with an offset
	    		// of 4 give 20+4+20+4+20 = 68. The height is taken from the last digit loaded.
	    		nSumWidth = nSumWidth + nOffset;
	    	}
	    	nSumWidth = nSumWidth + numberBmp.getWidth();
	    	nHeight = numberBmp.getHeight();
			m_pNumbers.add(numberBmp);

		}
		
		// Existing params must be AbsoluteLayout params or none; with none, the view is placed at
		// 0, 0.
		AbsoluteLayout.LayoutParams iNumParam = (AbsoluteLayout.LayoutParams)this.getLayoutParams();
		if(iNumParam == null)
			iNumParam = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, 
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);
		
		if(pyApp.g_appEqualRatio == true){
			// The size in screen pixels is the unscaled row times both factors: a row 68 wide with
			// g_nScale 1.5 and m_nScale 1 gives 102.
			AbsoluteLayout.LayoutParams setNumParam = new AbsoluteLayout.LayoutParams ((int)(nSumWidth*app.g_nScale*m_nScale), 
					(int)(nHeight*app.g_nScale*m_nScale), iNumParam.x, iNumParam.y);
			this.setLayoutParams(setNumParam);
		}else{
			AbsoluteLayout.LayoutParams setNumParam = new AbsoluteLayout.LayoutParams ((int)(nSumWidth*app.g_nScaleX*m_nScale), 
					(int)(nHeight*app.g_nScaleY*m_nScale), iNumParam.x, iNumParam.y);
			this.setLayoutParams(setNumParam);
		}
	}

	public void setNumber(int nNumber){
		if(nNumber < 0)return;
		pyApp app = (pyApp) getContext().getApplicationContext();
		if(m_pNumbers.size() > 0){
			for(int i=0; i<m_pNumbers.size(); i++){
				Bitmap numberBmp = m_pNumbers.get(i);
				if(numberBmp != null)
					numberBmp.recycle();
			}
		}
		m_pNumbers.clear();
	    
		m_nCurNumber = nNumber;
		m_nNumOffset = saveOffset;
		String strNum = "" + nNumber;
		int nSumWidth = 0;
		int nHeight = 0;
		for(int i=0; i<strNum.length(); i++){
			String strChar = strNum.substring(i,i+1);	
	    	// saveResName and saveOffset come from the last three-argument setNumber; they are
	    	// only read here.
	    	String fileName = saveResName+strChar;
	    	int resID = getContext().getResources().getIdentifier(fileName, "drawable", getContext().getPackageName());
	    	Bitmap numberBmp = czTools.streamLoadBmp(getContext(), resID);
	    	if( i != 0){
	    		nSumWidth = nSumWidth + saveOffset;
	    	}
	    	nSumWidth = nSumWidth + numberBmp.getWidth();
	    	nHeight = numberBmp.getHeight();
			m_pNumbers.add(numberBmp);

		}
		
		AbsoluteLayout.LayoutParams iNumParam = (AbsoluteLayout.LayoutParams)this.getLayoutParams();
		if(iNumParam == null)
			iNumParam = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT, 
					AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);
		
		if(pyApp.g_appEqualRatio == true){
			AbsoluteLayout.LayoutParams setNumParam = new AbsoluteLayout.LayoutParams ((int)(nSumWidth*app.g_nScale*m_nScale), 
					(int)(nHeight*app.g_nScale*m_nScale), iNumParam.x, iNumParam.y);
			this.setLayoutParams(setNumParam);
		}else{
			AbsoluteLayout.LayoutParams setNumParam = new AbsoluteLayout.LayoutParams ((int)(nSumWidth*app.g_nScaleX*m_nScale), 
					(int)(nHeight*app.g_nScaleY*m_nScale), iNumParam.x, iNumParam.y);
			this.setLayoutParams(setNumParam);
		}
	}
	
}
