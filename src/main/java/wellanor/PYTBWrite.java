/*
 * Tracing pad: a trace animation (GifView, tag 0x0a) shows how a character is written, and the
 * user draws over it with a finger on a transparent bitmap laid exactly over the animation.
 * initData builds the views, bitmap and paint, and touches feeds pointer events into the bitmap.
 * showThis plays the sound and replays the animation, and hideThis stops the sound and wipes the
 * drawing. Button 1 clears the drawing and button 2 replays animation and sound.
 */
package wellanor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import cn.lanbedor.wellanor.R;

public class PYTBWrite extends pyBaseLayout {

    
    /**
     * Overlay that shows the bitmap drawn through canvas; it has the same size and position as the
     * trace animation.
     */
    private ImageView imgClip;
    /**
     * Draws into the overlay bitmap; the button and hideThis clear it with PorterDuff CLEAR to
     * erase all strokes.
     */
    private Canvas canvas;


    public PYWordInfo  m_pWordInfo;
    private Paint paint = new Paint();


    private MediaPlayer wordPlayer;

    private OnClickListener buttonEventListener = new OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            if(id==1)
            {
                czTools.sendMsg(avContextHandler, 1000, 0, 0);
                
                // CLEAR makes every pixel transparent, and invalidate redraws the overlay.
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                imgClip.invalidate();
            }
            else if(id==2)
            {
                czTools.sendMsg(avContextHandler, 1000, 0, 0);
                
                GifView gif = (GifView)getChildByTag(0x0a);
                gif.isPlayFinished = false;
                gif.isReplay = true;
                gif.invalidate();


                // Rewinds the player that showThis created; hideThis releases it and sets it to
                // null.
                wordPlayer.pause();
                wordPlayer.seekTo(0);
                wordPlayer.start();
            }
        }
    };
    /**
     * Previous pointer position, set on ACTION_DOWN and again after each move.
     */
    private float lastptx,lastpty;
    public PYTBWrite(Context context) {
        super(context);
    }

    public PYTBWrite(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PYTBWrite(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public void initData()
    {
        czTools.addgif(getContext(), m_pWordInfo.traceName, 512, 366, 0x0a, this);

        czTools.addPicF(getContext(), 513, 364, R.drawable.shuxieboard, -1, 1.0, 1.0, this, 0.5, 0.5);

        czTools.addPicF(getContext(), 512, 688, m_pWordInfo.traceNotice, -1, 1.0, 1.0, this, 0.5, 0.5);


        // Ids 1 and 2 are what the click listener tells apart.
        czTools.createButton(getContext(), 930, 468, R.drawable.modify, R.drawable.modify, 0x01, this, 0.5, 0.5)
                .setOnClickListener(buttonEventListener);

        czTools.createButton(getContext(), 930, 608, R.drawable.pen, R.drawable.pen, 0x02, this, 0.5, 0.5)
                .setOnClickListener(buttonEventListener);
        
        View gif = getChildByTag(0x0a);
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)gif.getLayoutParams();

        // drawing layer laid over the trace animation
        imgClip = new ImageView(getContext());
        // Copies the animation's size and position, so bitmap pixel (0,0) sits at the animation's
        // top-left.
        AbsoluteLayout.LayoutParams lp1 = new AbsoluteLayout.LayoutParams(
                    lp.width,
                    lp.height,
                    lp.x,
                    lp.y);
        addView(imgClip, lp1);

        
        Bitmap bitmap = Bitmap.createBitmap(lp.width, lp.height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);

        paint.setColor(Color.BLACK);
        // Stroke width follows the uniform scale when the app keeps the aspect ratio, otherwise
        // the horizontal scale.
        if(pyApp.g_appEqualRatio == true)
            paint.setStrokeWidth((float)(20.0*theApp.g_nScale));
        else
            paint.setStrokeWidth((float)(20.0*theApp.g_nScaleX));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        imgClip.setPadding(0, 0, 0, 0);
        imgClip.setImageBitmap(bitmap);
    }
    /**
     * Returns false while invisible, so no events are claimed. Only ACTION_DOWN and ACTION_MOVE
     * draw; others only return true.
     */
    public boolean touches(MotionEvent event)
    {
        if(this.getVisibility() == View.INVISIBLE) return false;

        int action = event.getAction();
        
            int x = (int)(event.getX());
            int y = (int)(event.getY());

        switch(action) {
        case MotionEvent.ACTION_DOWN:
            lastptx = x;
            lastpty = y;
            break;
        case MotionEvent.ACTION_MOVE:
            // fill the gap since the last point with dots along the line
            float dx = x-lastptx;
            float dy = y-lastpty;
            
            // One dot is drawn per whole unit of distance, at fraction i/distance of the way from
            // the last point. A distance of 5 gives dots at 0, 0.2, 0.4, 0.6 and 0.8, and the
            // current point gets its dot on the next move. Under 1 nothing is drawn, but the last
            // point still moves.
            double distance = distanceAB(x,y,lastptx,lastpty);
            for(int i=0; i<(int)distance; i++)
            {
                AbsoluteLayout.LayoutParams lp1 = (AbsoluteLayout.LayoutParams)imgClip.getLayoutParams();
                if(pyApp.g_appEqualRatio == true)
                {
                    
                    double f = i/distance;
                    // The oval's top-left is the interpolated point minus the overlay's offset,
                    // which turns layout coordinates into bitmap ones; its size is 20 times the
                    // uniform scale.
                    RectF r = new RectF((float)(lastptx+dx*f - lp1.x),(float)(lastpty+dy*f -lp1.y),(float)(lastptx+dx*f+theApp.g_nScale*20.0 -lp1.x),(float)(lastpty+dy*f+theApp.g_nScale*20.0 -lp1.y));
                    canvas.drawOval(r, paint);

                }
                else
                {
                    double f = i/distance;
                    // Without equal ratio, width and height scale separately by g_nScaleX and
                    // g_nScaleY.
                    RectF r = new RectF((float)(lastptx+dx*f - lp1.x),(float)(lastpty+dy*f -lp1.y),(float)(lastptx+dx*f+theApp.g_nScaleX*20.0 -lp1.x),(float)(lastpty+dy*f+theApp.g_nScaleY*20.0 -lp1.y));
                    canvas.drawOval(r, paint);
                }
            }
            lastptx = x;
            lastpty = y;
            imgClip.invalidate();
            break;
        }

        return true;
    }
    /**
     * Releases the sound and wipes the drawing, so the next showing starts blank.
     */
    public void hideThis()
    {
        if(wordPlayer != null)
        {
            wordPlayer.stop();
            wordPlayer.release();
            wordPlayer = null;
        }

        canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        imgClip.invalidate();


        setVisibility(View.INVISIBLE);
    }
    /**
     * Creates a new player for fourName on each call, then clears isPlayFinished, sets isReplay
     * and invalidates the GifView, as the replay button does.
     */
    public void showThis()
    {
        int wordsound = getContext().getResources().getIdentifier(m_pWordInfo.fourName, "raw", getContext().getPackageName());
        wordPlayer = MediaPlayer.create(getContext(), wordsound);
        wordPlayer.start();

        GifView gif = (GifView)getChildByTag(0x0a);
        gif.isPlayFinished = false;
        gif.isReplay = true;
        gif.invalidate();

        setVisibility(View.VISIBLE);
    }
    
    /**
     * Releases any player still held once the base teardown is done.
     */
    @Override
    public void dealloc()
    {
        super.dealloc();
        if(wordPlayer != null)
        {
            wordPlayer.stop();
            wordPlayer.release();
            wordPlayer = null;
        }
    }
}
