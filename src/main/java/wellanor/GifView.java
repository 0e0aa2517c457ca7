/*
 * Plays an animated GIF once, scaled like the rest of the app, then holds its last frame. setSrc
 * decodes a Movie from a raw resource or a file path. onDraw picks the frame from the uptime
 * elapsed since the first draw and invalidates itself each frame until the time wraps, which sets
 * isPlayFinished. isReplay restarts at frame zero but is only checked while isPlayFinished is
 * false.
 */
package wellanor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class GifView extends View{
    private Context _context;
    public GifView(Context context) {
        super(context);
        _context = context;
    }
    private Movie gifMovie;
    public int x,y;
    private long lStartTime = 0l;
    private long llastTime = 0l;
    public Boolean isPlayFinished = false;
    public Boolean  isReplay = false;
    private int endTime = 0;

    public void setSrc(int id){
        // The whole raw resource is decoded from the stream, which is then closed; a failure to
        // close is ignored.
        InputStream inputStream = getResources().openRawResource(id);
        gifMovie = Movie.decodeStream(inputStream);
        try { inputStream.close(); } catch (IOException e) {}
    }
    public void setSrc(String uri){
        Uri fileUri = Uri.fromFile(new File(uri));
        InputStream inputStream = null;
        try {
            inputStream = _context.getContentResolver().openInputStream(fileUri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // No file: nothing is decoded and the view stays empty.
            return;
        }
        byte[] array = streamToBytes(inputStream);
        gifMovie = Movie.decodeByteArray(array,0,array.length);
    }

    @Override
    public void onDraw(Canvas canvas) {
        pyApp app = (pyApp) getContext().getApplicationContext();
        if(app.g_appEqualRatio)
            canvas.scale((float)app.g_nScale, (float)app.g_nScale); //控件支持缩放和拉伸
        else
            canvas.scale((float)app.g_nScaleX, (float)app.g_nScaleY); //控件支持缩放和拉伸
        // Nothing decoded (no source, or a host without GIF decoding): the view stays empty.
        if(gifMovie == null)
            return;
        if(isPlayFinished){
            gifMovie.setTime(endTime);
            gifMovie.draw(canvas, 0, 0);
            return;
        }
        if(isReplay){
            isReplay = false;
            llastTime = lStartTime = 0l;
            gifMovie.setTime(0);
            gifMovie.draw(canvas, 0, 0);
            invalidate();
            return;
        }
        long now = SystemClock.uptimeMillis();

        // Zero marks a clock not yet started, so the first draw after a start or replay records
        // now as the start time.
        if(lStartTime == 0)
        {
            lStartTime = now;
        }
        if(gifMovie != null)
        {
            int dur = gifMovie.duration();
            // A GIF reporting zero duration is treated as one second long.
            if(dur == 0)
            {
                dur = 1000;//单位毫秒
            }
            int relTime = (int)((now - lStartTime) % dur);
            gifMovie.setTime(relTime);
            gifMovie.draw(canvas,0,0);
            // A frame time smaller than the last one means the loop wrapped. With a 1000 ms
            // duration, elapsed 980 gives 980 and then 1010 gives 10, so play ends and the last
            // frame is drawn at dur.
            if(relTime < llastTime) {
                isPlayFinished = true;
                gifMovie.setTime(dur);
                gifMovie.draw(canvas,0,0);
                endTime = dur;
            }
            else{
                // Only a running animation schedules another draw; a finished one stops
                // invalidating.
                invalidate();
            }
            llastTime = relTime;
        }
    }

    private static byte[] streamToBytes(InputStream is) {
        ByteArrayOutputStream os = new ByteArrayOutputStream(1024);
        byte[] buffer = new byte[1024];
        int len;
        try {
            // Reads until read returns -1. On an IOException the bytes read so far are returned.
            while ((len = is.read(buffer)) >= 0) {
                os.write(buffer, 0, len);
            }
            is.close();
        } catch (IOException e) {}
        return os.toByteArray();
    }
}
