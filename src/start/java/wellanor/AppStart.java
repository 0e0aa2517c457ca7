package wellanor;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;

import cn.lanbedor.wellanor.R;
import stubs.StandIns;

/**
 * Starts the app as a device would, at 1024x768 landscape, against the stand-ins, and goes through
 * what a new user sees first: the intro, the privacy prompt and the title menu. Screenshots go to
 * target/screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandIns.start();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(16500, 0));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shoot(activity, "1-intro");

        // the intro video ends
        MediaPlayer mp = MediaPlayer.create(activity, R.raw.game_video);
        mp.start();
        shadowOf(GameStart.videoView).getOnCompletionListener().onCompletion(mp);
        ShadowLooper.idleMainLooper();
        shoot(activity, "2-privacy");

        // a new user agrees to the privacy terms, and the title video runs through its timeline
        activity.findViewById(R.id.btn_agree).performClick();
        ShadowLooper.idleMainLooper();
        VideoView title = (VideoView) activity.getWindow().getDecorView().findViewById(0);
        for (int ms : new int[] {5500, 7000, 10500, 11700, 15000}) {
            title.seekTo(ms);
            Thread.sleep(250);
            ShadowLooper.idleMainLooper();
        }
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        shoot(activity, "3-title-menu");
    }

    static void shoot(MainActivity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File dir = new File("screenshots");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screenshots/" + name + ".png");
    }
}
