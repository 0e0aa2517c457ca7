/*
 * Robolectric tests that drive the title screen, lesson list, song list and lesson player through
 * clicks, taps and video seeks on a landscape 1024x768 mdpi screen. Each test first seeds the
 * stored preferences through returningUser and opens the title. Most tests also unpack pack 1
 * through Packs. The helpers click a tag and return whatever page the activity shows next. The
 * player tests follow the timeline that Packs writes for lesson 1 and move along it with seekTo
 * and short pauses. The shared state in pyApp.g_iniInfos is read directly and, in the song test,
 * also changed.
 */
package wellanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import cn.lanbedor.wellanor.R;
import usercenter.UserAppCenter;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class LessonTest {
    /**
     * Activity of the current test, set by title(); click, backToTitle and lessonList read it, so
     * title() must run before them.
     */
    private MainActivity main;

    /** A user who started the app before, last on the day stored here (today unless changed). */
    private static void returningUser(String... more) {
        Calendar now = Calendar.getInstance();
        // Calendar months count from 0, hence the +1 on the stored month, e.g. January is stored
        // as "1".
        Device.prefs("DM_FIRST_PLAY", "1", "BUY_PACK0", "1", "BUY_PACK1", "1", "BUY_PACK2", "1",
                "DM_YEAR", "" + now.get(Calendar.YEAR), "DM_MONTH", "" + (now.get(Calendar.MONTH) + 1),
                "DM_DAY", "" + now.get(Calendar.DAY_OF_MONTH), "DM_COUNT_PLAY_DAY", "0", "DM_ONEDAYONELESSON", "1");
        // The extra pairs are written after the defaults, so a key given here replaces its
        // default, as DM_YEAR "2000" does in aNewDayMovesTodayOnAfterThePlayedLesson.
        Device.prefs(more);
    }

    /**
     * Launches to the title screen and keeps the activity in main for the other helpers.
     */
    private PYGameStart title() throws Exception {
        main = Device.atTitle().get();
        return (PYGameStart) Device.page(main);
    }

    /**
     * Returns the page shown after the click, which is a new page whenever the click changes
     * scene.
     */
    private pyBaseLayout click(View page, int id) {
        Device.click(page, id);
        return Device.page(main);
    }

    /**
     * Asks Robolectric's bitmap shadow which drawable resource the image was decoded from; it
     * throws ClassCastException unless the view is an ImageView holding a BitmapDrawable.
     */
    private static int shownRes(View image) {
        return shadowOf(((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap()).getCreatedFromResId();
    }

    private static int soundOf(Object page) throws Exception {
        // Reads the private soundplayer field by reflection and returns the raw resource its
        // MediaPlayer was last given, so a test can tell which narration a page played.
        return shadowOf((MediaPlayer) Device.field(page, "soundplayer")).getSourceResId();
    }

    /** Back to the title screen, once its video has settled. */
    private PYGameStart backToTitle() throws Exception {
        // Message 1,1 switches back to the title scene, which builds a new title page, so callers
        // must use the returned one.
        Device.send(main, 1, 1, 0);
        PYGameStart title = (PYGameStart) Device.page(main);
        // View id 0 is the title's VideoView; the helper returns only once it has stopped, and
        // fails the test if that takes longer than 3 s.
        VideoView movie = (VideoView) title.findViewById(0);
        assertTrue(Device.waitFor(() -> !movie.isPlaying(), 3000));
        return title;
    }

    @Test
    public void titleMenuOpensEveryPlace() throws Exception {
        returningUser("DM_GOLD_COUNT", "35");
        PYGameStart title = title();
        // The counter tagged 12000 shows the stored gold, 35 here.
        assertEquals(35, ((czImageNumber) title.self.getChildByTag(12000)).m_nCurNumber);
        // Each of tags 10 to 13 opens a different page, so the test returns to the title before
        // each next click.
        assertTrue(click(title.self, 10) instanceof AdvMain);
        title = backToTitle();
        assertTrue(click(title.self, 11) instanceof PYLessonList);
        title = backToTitle();
        assertTrue(click(title.self, 12) instanceof PYDYMList);
        title = backToTitle();
        assertTrue(click(title.self, 13) instanceof ParentsHomePage);
        title = backToTitle();
        click(title.self, 2020);
        // Tag 2020 starts the UserAppCenter activity instead of changing scene, so it is checked
        // through the next started intent.
        assertEquals(UserAppCenter.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void titlePanelBrowsesTheDaysAndStartsTheirLessons() throws Exception {
        returningUser();
        Packs.installed(1);
        PYGameStart title = title();
        assertEquals(R.drawable.titletoday, shownRes(title.self.getChildByTag(6)));
        // On today's card there is no backward arrow (tag 17), and the start control is a plain
        // Button.
        assertNull(title.self.getChildByTag(17));
        assertTrue(title.self.getChildByTag(21) instanceof android.widget.Button);

        // Tag 18 steps one card forward; card 1 narrates py_title_l2 and switches to the tomorrow
        // label and the pack icon.
        click(title.self, 18);
        assertEquals(getRaw("py_title_l2"), soundOf(title));
        assertEquals(R.drawable.titletomorrow, shownRes(title.self.getChildByTag(6)));
        assertEquals(R.drawable.py_loadicon1, shownRes(title.self.getChildByTag(21)));
        // Two more steps reach card 3, whose start control shows the lock image.
        click(title.self, 18);
        click(title.self, 18);
        assertEquals(R.drawable.pylessonlock, shownRes(title.self.getChildByTag(21)));
        // On the locked card, a tap at 720,523 opens UserAppCenter.
        Device.tap(title, 720, 523);
        assertEquals(UserAppCenter.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // 3 earlier steps plus 27 here make 30, so the panel reaches card 30: the wait sound plays
        // and tag 18 disappears, which makes card 30 the last one, and the same tap now starts
        // nothing.
        for (int i = 3; i < 30; i++) click(title.self, 18);
        assertEquals(getRaw("py_wait"), soundOf(title));
        assertNull(title.self.getChildByTag(18));
        Device.tap(title, 720, 523);
        assertNull(shadowOf(main).getNextStartedActivity());
        click(title.self, 17);
        // One step back to card 29 plays py_title_l30, so card i narrates l(i+1), as card 1 played
        // l2.
        assertEquals(getRaw("py_title_l30"), soundOf(title));
        // 28 more backward steps land on card 1 again.
        for (int i = 29; i > 1; i--) click(title.self, 17);

        // On card 1, which showed the pack icon rather than the lock, the same tap opens the
        // parents' course page.
        Device.tap(title, 720, 523);
        assertTrue(Device.page(main) instanceof ParentsCoursePagePro);
        title = backToTitle();
        click(title.self, 17);
        // After the return, one backward step reaches card 0, whose start control opens the player
        // with video index 0.
        assertTrue(click(title.self, 21) instanceof PYLessonPlayer);
        assertEquals(0, ((pyApp) main.getApplication()).g_playVideoIndex);
    }

    private static int getRaw(String name) {
        // Looks up a raw resource by name at run time, so narration ids can be built from strings;
        // getIdentifier gives 0 when no such resource exists.
        return Device.app().getResources().getIdentifier(name, "raw", Device.app().getPackageName());
    }

    @Test
    public void oneLessonADayRefusesTheNextOnceTodaysIsDone() throws Exception {
        // With day 0 already played today, the title opens on the next card, labelled tomorrow.
        returningUser("DM_IS_PLAYED_2_WEEK_DAY0", "1", "DOWN_PACK1", "1");
        PYGameStart title = title();
        assertEquals(R.drawable.titletomorrow, shownRes(title.self.getChildByTag(6)));
        // While one lesson a day is on, the second lesson is refused: the refusal sound plays and
        // the page stays the title.
        click(title.self, 21);
        assertTrue(Device.played(main, R.raw.py_tomorrow));
        assertTrue(Device.page(main) instanceof PYGameStart);

        // Once the setting is cleared, the same click opens the player with video index 1.
        Device.prefs("DM_ONEDAYONELESSON", "0");
        assertTrue(click(title.self, 21) instanceof PYLessonPlayer);
        assertEquals(1, ((pyApp) main.getApplication()).g_playVideoIndex);
    }

    @Test
    public void aNewDayMovesTodayOnAfterThePlayedLesson() throws Exception {
        // DM_YEAR 2000 turns the stored last start into a past day, so the launch counts a new
        // play day.
        returningUser("DM_IS_PLAYED_2_WEEK_DAY0", "1", "DM_YEAR", "2000");
        PYGameStart title = title();
        // The played-day count goes from 0 to 1, today moves to index 1 after played lesson 0, the
        // label reads today again and lesson 0 loads as learned.
        assertEquals("1", Device.stored("DM_COUNT_PLAY_DAY"));
        assertEquals(1, ((pyApp) main.getApplication()).curIndexDay);
        assertEquals(R.drawable.titletoday, shownRes(title.self.getChildByTag(6)));
        assertTrue(pyApp.g_iniInfos.g_pyLesson[0].hasLearn);
    }

    @Test
    public void lessonListPreviewsPagesAndStartsLessons() throws Exception {
        returningUser();
        Packs.installed(1);
        PYGameStart title = title();
        PYLessonList list = (PYLessonList) click(title.self, 11);
        PYLessonListMenu menu = (PYLessonListMenu) Device.field(list, "plm");
        // Tag 100 opens the preview menu on lesson 1 with its picture, its narration and a visible
        // start button, 200005.
        click(list.self, 100);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(R.drawable.pylessonview1, shownRes(menu.getChildByTag(200001)));
        assertEquals(getRaw("py_title_l1"), soundOf(menu));
        assertEquals(View.VISIBLE, menu.getChildByTag(200005).getVisibility());

        // Tag 200004 moves the preview on by one lesson; for lesson 2 the menu shows button
        // 200007.
        click(menu, 200004);
        assertEquals(R.drawable.pylessonview2, shownRes(menu.getChildByTag(200001)));
        assertEquals(getRaw("py_title_l2"), soundOf(menu));
        assertEquals(View.VISIBLE, menu.getChildByTag(200007).getVisibility());
        // Two more steps reach the fourth lesson, whose button 200006 opens the course page.
        click(menu, 200004);
        click(menu, 200004);
        assertEquals(View.VISIBLE, menu.getChildByTag(200006).getVisibility());
        assertTrue(click(menu, 200006) instanceof ParentsCoursePagePro);

        // Leaving the list discards its menu, so each later check reopens the list with lessonList
        // and fetches plm from the new page.
        list = lessonList();
        menu = (PYLessonListMenu) Device.field(list, "plm");
        click(list.self, 100);
        click(menu, 200004);
        assertTrue(click(menu, 200007) instanceof ParentsCoursePagePro);

        list = lessonList();
        menu = (PYLessonListMenu) Device.field(list, "plm");
        click(list.self, 100);
        // Tag 200002 closes the preview and leaves the menu invisible.
        click(menu, 200002);
        assertEquals(View.INVISIBLE, menu.getVisibility());
        // Tag 12 on the list opens the song list and tag 13 returns to the title.
        assertTrue(click(list.self, 12) instanceof PYSongList);
        list = lessonList();
        assertTrue(click(list.self, 13) instanceof PYGameStart);

        backToTitle();
        list = lessonList();
        click(list.self, 100);
        // A lesson started from the list's preview records 1 in the player's m_fromPage.
        PYLessonPlayer player = (PYLessonPlayer) click((View) Device.field(list, "plm"), 200005);
        assertEquals(1, player.m_fromPage);
    }

    private PYLessonList lessonList() {
        // Message 1,3 switches the activity to the lesson list scene.
        Device.send(main, 1, 3, 0);
        return (PYLessonList) Device.page(main);
    }

    /** The lesson player of lesson 1, started from the title screen. */
    private PYLessonPlayer play() throws Exception {
        returningUser();
        Packs.installed(1);
        // Tag 21 is the title's start control for the card it shows, here lesson 1.
        return (PYLessonPlayer) click(title().self, 21);
    }

    /** The video reaches ms, and the player's clock ticks. */
    private static void at(PYLessonPlayer player, int ms) throws Exception {
        ((VideoView) player.findViewById(0)).seekTo(ms);
        // A condition that never holds turns waitFor into a plain 300 ms pause; its false result
        // is ignored.
        Device.waitFor(() -> false, 300);
    }

    /** Waits until the five 5-gold rewards of the video's time have been given. */
    private static void timedGoldGiven(PYLessonPlayer player) throws Exception {
        assertTrue(Device.waitFor(() -> {
            try {
                // m_curCreateGold is private and read by reflection; reflection errors are wrapped
                // in IllegalStateException so the condition throws no checked exception, and the
                // wait fails after 3 s.
                return (Integer) Device.field(player, "m_curCreateGold") == 5;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 3000));
    }

    private static int position(PYLessonPlayer player) {
        return ((VideoView) player.findViewById(0)).getCurrentPosition();
    }

    private static boolean playing(PYLessonPlayer player) {
        return ((VideoView) player.findViewById(0)).isPlaying();
    }

    @Test
    public void lessonPlayerRunsItsActionsToTheEndBoard() throws Exception {
        PYLessonPlayer player = play();
        // Merely opening the lesson marks day 0 as played, and the video comes from the unpacked
        // lqsl1 folder.
        assertEquals("1", Device.stored("DM_IS_PLAYED_2_WEEK_DAY0"));
        assertTrue(shadowOf((VideoView) player.findViewById(0)).getVideoURIString().endsWith("lqsl1/movie_class1.3gp"));
        // The action at 2 s waits for a tap in the top-left quarter, below x 512 and y 384; the
        // tap at 700,500 misses it, so the video stays stopped and control tag 14 shows.
        at(player, 2000);
        assertFalse(playing(player));
        Device.tap(player, 700, 500);
        assertFalse(playing(player));
        assertEquals(View.VISIBLE, player.self.getChildByTag(14).getVisibility());
        // While the dialog opened by tag 14 shows, even the correct tap at 100,100 is ignored;
        // once dialog button 2 closes it, the same tap resumes play.
        click(player.self, 14);
        Device.tap(player, 100, 100);
        assertFalse(playing(player));
        click(player.dlgLayer, 2);
        Device.tap(player, 100, 100);
        assertTrue(playing(player));

        // Opened during play, the dialog pauses the video, and button 2 hides it and resumes play.
        click(player.self, 14);
        assertFalse(playing(player));
        assertEquals(View.VISIBLE, player.dlgLayer.getChildByTag(1).getVisibility());
        click(player.dlgLayer, 2);
        assertTrue(playing(player));
        assertEquals(View.INVISIBLE, player.dlgLayer.getChildByTag(1).getVisibility());

        // The hold at 4 s pulls the seek to 4.5 s back to 4000 until the tap at 900,700 releases
        // it.
        at(player, 4500);
        assertEquals(4000, position(player));
        Device.tap(player, 900, 700);
        at(player, 6000);
        // With no answer, the seek to 7.6 s inside game 1 lands at 8500, the game's end.
        at(player, 7600);
        assertEquals(8500, position(player));
        timedGoldGiven(player);
        // Taken after the five timed rewards, this baseline leaves only the 25 gold of the 9 s
        // action in the difference.
        int gold = Integer.parseInt(Device.stored("DM_GOLD_COUNT"));
        at(player, 9000);
        assertEquals(gold + 25, Integer.parseInt(Device.stored("DM_GOLD_COUNT")));
        // The 9.5 s skip and the 10 s end board follow; after one more pause DM_OPEN_ADV0 is
        // stored, hasOpenAdv is set, the video stops and tag 22 appears.
        at(player, 9500);
        at(player, 10000);
        Device.waitFor(() -> false, 300);
        assertEquals("1", Device.stored("DM_OPEN_ADV0"));
        assertTrue(pyApp.g_iniInfos.g_pyLesson[0].hasOpenAdv);
        assertFalse(playing(player));
        assertNotNull(player.self.getChildByTag(22));
        // Tag 22 leads to AdvMap after a short idle, and the map's pageLayer holds a child tagged
        // 2.
        click(player.self, 22);
        Device.idle(java.time.Duration.ofMillis(200));
        AdvMap map = (AdvMap) Device.page(main);
        assertNotNull(((pyBaseLayout) Device.field(map, "pageLayer")).getChildByTag(2));
    }

    @Test
    public void homeDialogLeavesTheLesson() throws Exception {
        PYLessonPlayer player = play();
        Device.tap(player, 500, 500);
        click(player.self, 14);
        // Dialog button 1, unlike button 2, leaves the lesson, and the title shows after a short
        // idle.
        click(player.dlgLayer, 1);
        Device.idle(java.time.Duration.ofMillis(200));
        assertTrue(Device.page(main) instanceof PYGameStart);
    }

    @Test
    public void gameScoresTapsTogglesItsMusicAndGivesGold() throws Exception {
        PYLessonPlayer player = play();
        at(player, 2000);
        Device.tap(player, 100, 100);
        at(player, 4500);
        Device.tap(player, 900, 700);
        at(player, 5000);
        // A tap at 5 s, between the hold and the game, has no effect: the position stays 5000.
        Device.tap(player, 100, 400);
        assertEquals(5000, position(player));

        // During the game, tag 200 is present; 500,400 falls in the middle of the areas 0 to 340,
        // 340 to 680 and 680 to 1024, a wrong answer that plays the wrong sound and leaves the
        // video at 6000.
        at(player, 6000);
        assertNotNull(player.getChildByTag(200));
        Device.tap(player, 500, 400);
        assertTrue(Device.played(main, R.raw.py_gamewrong));
        assertEquals(6000, position(player));
        MediaPlayer bgm = (MediaPlayer) Device.field(player, "bgmPlayer");
        assertTrue(bgm.isPlaying());
        // Tag 200 toggles the game music, and a pause and resume of the player keeps it off once
        // the user has turned it off.
        click(player, 200);
        assertFalse(bgm.isPlaying());
        player.pause();
        player.resume();
        assertFalse(bgm.isPlaying());
        click(player, 200);
        assertTrue(bgm.isPlaying());

        at(player, 7000);
        timedGoldGiven(player);
        int gold = Integer.parseInt(Device.stored("DM_GOLD_COUNT"));
        // A tap at 100,400 hits the left, correct area: the right sound plays, the video jumps to
        // the game's end at 8500, the stored gold rises by 25 and tag 200 is removed.
        Device.tap(player, 100, 400);
        assertTrue(Device.played(main, R.raw.py_gameright));
        assertEquals(8500, position(player));
        Device.waitFor(() -> false, 300);
        assertEquals(gold + 25, Integer.parseInt(Device.stored("DM_GOLD_COUNT")));
        assertNull(player.getChildByTag(200));
    }

    @Test
    public void crlfPackLoadsAndATouchPastItsLastActionShowsHome() throws Exception {
        returningUser();
        Packs.installedCrlf(1);
        PYLessonPlayer player = (PYLessonPlayer) click(title().self, 21);
        // The CRLF files, with a comment line and a blank line, still give two songs and one game,
        // and atoi reads a lone newline as 0.
        assertEquals(2, pyApp.g_iniInfos.g_pyLesson[0].songCount);
        assertEquals(1, pyApp.g_iniInfos.g_pyLesson[0].gameCount);
        assertEquals(0, PYStructInfo.atoi("\n"));
        at(player, 2000);
        assertFalse(playing(player));
        Device.tap(player, 100, 100);
        assertTrue(playing(player));
        // Past its only action, the lesson has no end board: 3.1 s after the correct tap, tag 14
        // hides, and a touch shows it again.
        Device.idle(java.time.Duration.ofMillis(3100));
        assertEquals(View.INVISIBLE, player.self.getChildByTag(14).getVisibility());
        Device.tap(player, 500, 500);
        assertEquals(View.VISIBLE, player.self.getChildByTag(14).getVisibility());
    }

    @Test
    public void songsOfLearnedLessonsPlayTheirPartAndReturn() throws Exception {
        returningUser("DM_IS_PLAYED_2_WEEK_DAY0", "1");
        Packs.installed(1);
        PYGameStart title = title();
        // Pack 1's single song gives a song count of 1.
        assertEquals(1, pyApp.g_iniInfos.g_songCount);
        // Tag 11 on the title and then tag 12 on the lesson list reach the song list.
        PYSongList songs = (PYSongList) click(click(title.self, 11), 12);
        assertEquals(R.drawable.pysongview1, shownRes(songs.getChildByTag(200002)));
        assertEquals(View.VISIBLE, songs.getChildByTag(200005).getVisibility());
        // Tag 200004 steps to a song that does not exist yet: the waiting picture shows and the
        // forward button hides.
        click(songs, 200004);
        assertEquals(R.drawable.pysongviewwait, shownRes(songs.getChildByTag(200002)));
        assertEquals(View.INVISIBLE, songs.getChildByTag(200004).getVisibility());
        click(songs, 200003);

        // With hasLearn cleared and the list redrawn by setSongIndex(0), button 200006 shows and
        // only plays py_songunplay; the flag is restored and the list redrawn before going on.
        pyApp.g_iniInfos.g_pyLesson[0].hasLearn = false;
        songs.setSongIndex(0);
        assertEquals(View.VISIBLE, songs.getChildByTag(200006).getVisibility());
        click(songs, 200006);
        assertTrue(Device.played(main, R.raw.py_songunplay));
        pyApp.g_iniInfos.g_pyLesson[0].hasLearn = true;
        songs.setSongIndex(0);

        ((pyApp) main.getApplication()).g_playVideoIndex = 5;
        // Even with g_playVideoIndex set to 5, the song plays lqsl1's video from 12000 ms, the
        // start of its song line.
        PYSongPlayer song = (PYSongPlayer) click(songs, 200005);
        VideoView movie = (VideoView) song.findViewById(0);
        assertEquals(12000, movie.getCurrentPosition());
        song.pause();
        song.resume();
        assertTrue(shadowOf(movie).getVideoURIString().endsWith("lqsl1/movie_class1.3gp"));
        // Seeking to 15 s, the end of the song, returns to the song list within 2 s.
        movie.seekTo(15000);
        Device.waitFor(() -> Device.page(main) instanceof PYSongList, 2000);
        assertTrue(Device.page(main) instanceof PYSongList);
    }
}
