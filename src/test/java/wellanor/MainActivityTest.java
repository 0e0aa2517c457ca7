/*
 * Robolectric tests of start-up, privacy consent, scene messages, the rest reminder and the
 * back-button exit. Device.start(false) launches to the intro page, GameStart, and endIntro moves
 * on to the title with its consent buttons. Tests that are not about consent launch with
 * start(true). Steps that make the app exit are wrapped in trapExit and releaseExit. The reminder
 * tests move the looper clock on in 15-minute steps.
 */
package wellanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.lanbedor.wellanor.R;
import stubs.StandIns;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class MainActivityTest {

    @Test
    public void newUserAgreesAndReachesTheTitleMenu() throws Exception {
        // A first launch shows the intro page; ending the intro brings the title with its agree
        // and disagree buttons.
        MainActivity activity = Device.start(false).get();
        assertTrue(Device.page(activity) instanceof GameStart);
        Device.endIntro(activity);
        PYGameStart title = (PYGameStart) Device.page(activity);
        int logs = StandIns.maker.openLogs().size();

        Device.click(title, R.id.yszc);
        // The policy link fills xq_content later, so the test waits up to 3 s for the expected
        // text and idles before agreeing.
        assertTrue(Device.waitFor(() -> ((TextView) title.findViewById(R.id.xq_content)).getText().toString().contains("隐私政策"), 3000));
        Device.idle(Duration.ofMillis(400));
        Device.click(title, R.id.btn_agree);
        // Agreeing stores 1 under privacy_agree and removes the agree button from the page.
        assertEquals(1, Device.app().getSharedPreferences("privacy_agree", 0).getInt("privacy_agree", 0));
        assertNull(title.findViewById(R.id.btn_agree));
        assertTrue(Device.waitFor(() -> StandIns.maker.openLogs().size() == logs + 1, 3000));

        // Once the title video has played, tags 10 to 13 and 2020 exist and the video is stopped.
        Device.playTitle(activity);
        for (int id = 10; id <= 13; id++) assertNotNull(title.self.getChildByTag(id));
        assertNotNull(title.self.getChildByTag(2020));
        assertFalse(((android.widget.VideoView) title.findViewById(0)).isPlaying());
    }

    @Test
    public void disagreeingLeavesTheApp() throws Exception {
        MainActivity activity = Device.start(false).get();
        Device.endIntro(activity);
        Device.click(Device.page(activity), R.id.btn_disagree);
        // Disagreeing shows this toast; the exit that follows within 1.6 s is trapped, and its
        // SecurityException is expected.
        assertEquals("请您同意隐私政策，否则无法处理网络请求", ShadowToast.getTextOfLatestToast());
        Device.trapExit();
        try {
            Device.idle(Duration.ofMillis(1600));
        } catch (SecurityException expected) {
        } finally {
            Device.releaseExit();
        }
        assertTrue(activity.isFinishing());
        // The stored 0 differs from the default 1, so a refusal is written and not just left
        // unset.
        assertEquals(0, Device.app().getSharedPreferences("privacy_agree", 0).getInt("privacy_agree", 1));
    }

    @Test
    public void introPrivacyLinkPausesAndAgreeingResumes() throws Exception {
        MainActivity activity = Device.start(false).get();
        GameStart intro = (GameStart) Device.page(activity);
        // The intro's VideoView is a static field; the policy link pauses it, and agreeing resumes
        // it and removes the dialog.
        GameStart.videoView.start();
        Device.click(intro, R.id.show_privacy);
        assertFalse(GameStart.videoView.isPlaying());
        Device.click(intro, R.id.btn_agree);
        assertEquals(1, Device.app().getSharedPreferences("privacy_agree", 0).getInt("privacy_agree", 0));
        assertTrue(GameStart.videoView.isPlaying());
        assertNull(intro.findViewById(R.id.btn_agree));
    }

    @Test
    public void introThatFailsToPlayStillOpensTheTitle() throws Exception {
        MainActivity activity = Device.start(true).get();
        // A playback error reported by the intro video still leads to the title once the main
        // looper runs.
        shadowOf(GameStart.videoView).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(Device.page(activity) instanceof PYGameStart);
    }

    @Test
    public void sceneSoundAndMusicMessages() throws Exception {
        MainActivity activity = Device.start(true).get();
        // With message type 1, the second value picks the scene: 3 is the lesson list and 11 the
        // parents' home.
        Device.send(activity, 1, 3, 0);
        assertTrue(Device.page(activity) instanceof PYLessonList);
        Device.send(activity, 1, 11, 0);
        assertTrue(Device.page(activity) instanceof ParentsHomePage);

        // Message type 1000 plays the button click sound.
        Device.send(activity, 1000, 0, 0);
        assertTrue(Device.played(activity, R.raw.py_buttonclick));

        // Message type 3 controls the music: 1 starts a looping player in bgmPlayer, and 2 stops
        // it and sets the field to null.
        Device.send(activity, 3, 1, 0);
        MediaPlayer bgm = (MediaPlayer) Device.field(activity, "bgmPlayer");
        assertTrue(bgm.isPlaying() && bgm.isLooping());
        Device.send(activity, 3, 2, 0);
        assertNull(Device.field(activity, "bgmPlayer"));
    }

    @Test
    public void restReminderAfterItsLevelAndAgainAfterItsButton() throws Exception {
        MainActivity activity = Device.start(true).get();
        // At level 1 the reminder comes at 30 minutes: nothing at 15, then a showing dialog with
        // its sound at 30.
        activity.dm_write("KEY_IndulgeLV", "1");
        Device.idle(Duration.ofMinutes(15));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Device.idle(Duration.ofMinutes(15));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertTrue(Device.played(activity, R.raw.arc_effect_indulge));

        // The positive button restarts the count; reset() clears the shadow's record, so only a
        // new dialog counts, again after 30 minutes and not after 15.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowAlertDialog.reset();
        Device.idle(Duration.ofMinutes(15));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Device.idle(Duration.ofMinutes(15));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void restReminderWaitsWhileTheAppIsAway() throws Exception {
        ActivityController<MainActivity> controller = Device.start(true);
        // 20 minutes spent paused bring no reminder; after the resume, 15 more minutes do.
        controller.pause();
        Device.idle(Duration.ofMinutes(20));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        controller.resume();
        Device.idle(Duration.ofMinutes(15));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        MainActivity activity = Device.start(true).get();
        // The first back press only shows the toast; another press 2.1 s later counts as a new
        // first press.
        activity.onBackPressed();
        assertEquals("再按一次,退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        Device.idle(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // A press within two seconds of the last one finishes the activity, and the exit it
        // triggers is trapped.
        Device.trapExit();
        try {
            activity.onBackPressed();
        } finally {
            Device.releaseExit();
        }
        assertTrue(activity.isFinishing());
    }

}
