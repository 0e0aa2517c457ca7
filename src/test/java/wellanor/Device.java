package wellanor;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.function.BooleanSupplier;

import alipay.CzPurchaseView;
import cn.lanbedor.wellanor.R;
import stubs.StandIns;

/** Drives the app the way a user and the device would, for the tests. */
public class Device {

    /** Starts MainActivity against the stand-ins; the intro is playing afterwards. */
    public static ActivityController<MainActivity> start(boolean privacyAgreed) throws Exception {
        StandIns.start();
        pyApp.isWantFinishMainAct = false;
        CzPurchaseView.mMiPayProcessing = false;
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        if (privacyAgreed) {
            RuntimeEnvironment.getApplication().getSharedPreferences("privacy_agree", 0)
                    .edit().putInt("privacy_agree", 1).commit();
        }
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Ends the intro video, which opens the title screen. */
    public static void endIntro(MainActivity activity) {
        MediaPlayer mp = MediaPlayer.create(activity, R.raw.game_video);
        mp.start();
        shadowOf(GameStart.videoView).getOnCompletionListener().onCompletion(mp);
        ShadowLooper.idleMainLooper();
    }

    /** Plays the title video through its timeline, to the menu. */
    public static void playTitle(MainActivity activity) throws InterruptedException {
        VideoView title = (VideoView) page(activity).findViewById(0);
        for (int ms : new int[] {5500, 7000, 10500, 11700, 15000}) {
            title.seekTo(ms);
            waitFor(() -> false, 250);
        }
    }

    /** A started app at its title menu, privacy agreed. */
    public static ActivityController<MainActivity> atTitle() throws Exception {
        ActivityController<MainActivity> controller = start(true);
        endIntro(controller.get());
        playTitle(controller.get());
        return controller;
    }

    /** The page MainActivity shows now. */
    public static pyBaseLayout page(MainActivity activity) {
        ViewGroup main = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup self = (ViewGroup) main.getChildAt(0);
        for (int i = self.getChildCount() - 1; i >= 0; i--) {
            View v = self.getChildAt(i);
            if (v instanceof pyBaseLayout && !(v instanceof pyMaskLayer)) return (pyBaseLayout) v;
        }
        return null;
    }

    /** Sends a command message to MainActivity as pages do. */
    public static void send(MainActivity activity, int what, int arg1, int arg2) {
        czTools.sendMsg(page(activity).avContextHandler, what, arg1, arg2);
        ShadowLooper.idleMainLooper();
    }

    /** Lets time pass on the main looper. */
    public static void idle(java.time.Duration time) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(time);
    }

    /** Lets ms pass both on the main looper's clock and in real time, for pages that also use timer threads. */
    public static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 50) {
            idle(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until condition holds, for at most ms of real time. */
    public static boolean waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }

    /** Stores key, value pairs as the app's saved data. */
    public static void prefs(String... keyValues) {
        android.content.SharedPreferences.Editor e = app().getSharedPreferences("gameDatas", 0).edit();
        for (int i = 0; i < keyValues.length; i += 2) e.putString(keyValues[i], keyValues[i + 1]);
        e.commit();
    }

    /** The app's saved value of key, or "". */
    public static String stored(String key) {
        return app().getSharedPreferences("gameDatas", 0).getString(key, "");
    }

    /** Whether MainActivity's sound pool played the raw resource. */
    public static boolean played(MainActivity activity, int rawId) throws Exception {
        return shadowOf((android.media.SoundPool) field(activity, "mainSoundPool")).wasResourcePlayed(rawId);
    }

    /** A finger on page: down at x, moved to toX, up. */
    public static void swipe(View page, int x, int y, int toX) {
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, toX, y, 0));
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, toX, y, 0));
        idle(java.time.Duration.ofMillis(600));
    }

    /** A tap on page at x, y. */
    public static void tap(View page, int x, int y) {
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The private field name of o. */
    public static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** The view with id under root, clicked. */
    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Turns System.exit into a SecurityException, so a test sees the app leave. */
    public static void trapExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
    }

    public static void releaseExit() {
        System.setSecurityManager(null);
    }
}
