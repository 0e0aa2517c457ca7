/*
 * Drives the pinyin word screens under Robolectric on a landscape 1024x768 mdpi device. Each test
 * enters the word lists through words(), then switches list tabs and pages or opens a word's
 * tracing board to check its read and write modes. After every click, the page now on screen is
 * fetched again from the activity. A media info provider records each source the app's players
 * open, so the tests can compare the order of sounds.
 */
package wellanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class WordsTest {
    /**
     * Set by words() and read by click(), so click() must not run before words().
     */
    private MainActivity main;

    private pyBaseLayout words() throws Exception {
        main = Device.atTitle().get();
        Device.send(main, 1, 6, 0);
        return Device.page(main);
    }

    /**
     * The result may be a new page object, or the same one when the click only pages within a
     * list; the tab test relies on both cases.
     */
    private pyBaseLayout click(View page, int id) {
        Device.click(page, id);
        return Device.page(main);
    }

    /**
     * Resolves a raw resource by name at run time, so the tests can compare against ids without
     * the generated R class; getIdentifier gives 0 for an unknown name.
     */
    private static int raw(String name) {
        return Device.app().getResources().getIdentifier(name, "raw", Device.app().getPackageName());
    }

    /**
     * Reads the private field through Device.field each time, because the board replaces or clears
     * it; the write test expects null after leaving write mode.
     */
    private static MediaPlayer player(Object board) throws Exception {
        return (MediaPlayer) Device.field(board, "wordPlayer");
    }

    @Test
    public void tabsShowEachListAndArrowsPageIt() throws Exception {
        pyBaseLayout dym = words();
        assertTrue(dym instanceof PYDYMList);
        assertTrue(dym.getChildByTag(100) != null && dym.getChildByTag(101) == null);

        pyBaseLayout sm = click(dym, 2);
        assertTrue(sm instanceof PYSMList);
        assertTrue(sm.getChildByTag(108) != null);
        // Arrow 10 is hidden on the first page, and after one press of 11, arrow 11 is hidden, so
        // this list spans exactly two pages.
        assertEquals(View.INVISIBLE, sm.getChildByTag(10).getVisibility());
        click(sm, 11);
        assertTrue(sm.getChildByTag(100) != null && sm.getChildByTag(101) == null);
        assertEquals(View.INVISIBLE, sm.getChildByTag(11).getVisibility());
        click(sm, 10);
        assertTrue(sm.getChildByTag(108) != null);

        pyBaseLayout fym = click(sm, 3);
        assertTrue(fym instanceof PYFYMList);
        click(fym, 11);
        assertTrue(fym.getChildByTag(100) != null && fym.getChildByTag(101) == null);

        pyBaseLayout ztrd = click(fym, 4);
        assertTrue(ztrd instanceof PYZTRDList);
        assertTrue(ztrd.getChildByTag(108) != null);
        click(ztrd, 11);
        assertTrue(ztrd.getChildByTag(100) != null && ztrd.getChildByTag(101) == null);
        assertEquals(View.INVISIBLE, ztrd.getChildByTag(200).getVisibility());
        assertTrue(click(ztrd, 1) instanceof PYDYMList);
        // Tab 1 returns a new page, so tab 5 is clicked on the page fetched afresh from the
        // activity.
        assertTrue(click(Device.page(main), 5) instanceof PYGameStart);
    }

    @Test
    public void aWordOpensItsBoardWhichReturnsToItsListPage() throws Exception {
        pyBaseLayout sm = click(words(), 2);
        click(sm, 11);
        PYTracingBoard board = (PYTracingBoard) click(sm, 100);
        // Checks the first word on the second page by the tail of its fourName; for example
        // "four_k".substring(5) gives "k".
        assertEquals("k", ((PYWordInfo) Device.field(board, "m_pWordInfo")).fourName.substring(5));
        pyBaseLayout back = click(board, 3);
        assertTrue(back instanceof PYSMList);
        // The list reopens on the page the word came from, which after one press of 11 is stored
        // as 2.
        assertEquals(2, (int) (Integer) Device.field(back, "m_nCurrentPage"));

        PYTracingBoard dymBoard = (PYTracingBoard) click(click(back, 1), 100);
        assertEquals("four_a", ((PYWordInfo) Device.field(dymBoard, "m_pWordInfo")).fourName);
        assertTrue(click(dymBoard, 3) instanceof PYDYMList);
    }

    private static DataSource src(String raw) {
        return DataSource.toDataSource(Device.app(), Uri.parse("android.resource://" + Device.app().getPackageName() + "/" + raw(raw)));
    }

    /** From now on, the sources the app's players open, in order. */
    private static List<DataSource> heard() {
        List<DataSource> heard = new ArrayList<>();
        // The provider is static in ShadowMediaPlayer, so it sees every player set up after this
        // call. The one-hour duration keeps any sound from completing within the test's idle
        // windows of at most 10 seconds.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            heard.add(ds);
            return new ShadowMediaPlayer.MediaInfo(3600000, 0);
        });
        return heard;
    }

    @Test
    public void readModePlaysTheTonesThenTheWordAndReplaysTaps() throws Exception {
        PYTracingBoard board = (PYTracingBoard) click(words(), 100);
        PYTBRead read = (PYTBRead) Device.field(board, "pytbR");
        List<DataSource> heard = heard();
        click(board, 2);
        // Eight seconds of idle time lets autoplay run through the four tones and then the word.
        Device.idle(Duration.ofSeconds(8));
        assertEquals(View.VISIBLE, read.getVisibility());
        assertEquals(Arrays.asList(src("four_a1"), src("four_a2"), src("four_a3"), src("four_a4"), src("voice_a")), heard);

        // A tap appends one more source, so the replayed third tone lands at index 5 and the next
        // tap at index 6.
        read.getChildByTag(200007).performClick();
        assertEquals(src("four_a3"), heard.get(5));
        Device.idle(Duration.ofMillis(1400));
        read.getChildByTag(200009).performClick();
        assertEquals(src("voice_a"), heard.get(6));

        // The player is taken before leaving the board, because leaving releases it and the shadow
        // then reports END.
        MediaPlayer sound = player(read);
        click(board, 3);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
    }

    @Test
    public void readModeStepsOverShownOnlyEntriesUpToEachEnd() throws Exception {
        pyBaseLayout dym = words();
        // Edits the shared word data before the board opens, so the board reads these actions.
        // Entries 1 to 3 get types 2, 1, 2 at x = 200, 400, 600.
        PYWordInfo word = pyApp.g_iniInfos.g_pyDYMWord[0];
        for (int i = 1; i < 4; i++) {
            word.wordAction[i].x = 200 * i;
            word.wordAction[i].y = 300;
            word.wordAction[i].resName = "img_a";
            word.wordAction[i].voiceName = "voice_a";
            word.wordAction[i].type = i % 2 == 1 ? 2 : 1;
        }
        word.wordActionCount1 = 2;
        word.wordActionCount2 = 2;
        PYTracingBoard board = (PYTracingBoard) click(dym, 100);
        PYTBRead read = (PYTBRead) Device.field(board, "pytbR");
        List<DataSource> heard = heard();
        click(board, 2);
        Device.idle(Duration.ofSeconds(10));
        // Only one action sound follows the word during autoplay, and auto run is off afterwards.
        assertEquals(Arrays.asList(src("four_a1"), src("four_a2"), src("four_a3"), src("four_a4"), src("voice_a"), src("voice_a")), heard);
        assertFalse((Boolean) Device.field(read, "m_bAutoRun"));

        read.getChildByTag(200009).performClick();
        Device.idle(Duration.ofSeconds(3));
        assertEquals(7, heard.size());
        assertFalse((Boolean) Device.field(read, "m_bAction"));
        read.getChildByTag(200011).performClick();
        Device.idle(Duration.ofSeconds(3));
        assertEquals(8, heard.size());
        assertFalse((Boolean) Device.field(read, "m_bAction"));
    }

    /**
     * Samples every fourth pixel in both directions and counts the non-zero ones; a 400x300 clip
     * gives 100 x 75 = 7500 samples. The stroke only reaches the bitmap under NATIVE graphics
     * mode.
     */
    private static int ink(PYTBWrite write) throws Exception {
        ImageView clip = (ImageView) Device.field(write, "imgClip");
        Bitmap bmp = ((BitmapDrawable) clip.getDrawable()).getBitmap();
        int inked = 0;
        for (int x = 0; x < bmp.getWidth(); x += 4) for (int y = 0; y < bmp.getHeight(); y += 4) if (bmp.getPixel(x, y) != 0) inked++;
        return inked;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void writeModeSoundsTheWordTakesInkWipesAndReplays() throws Exception {
        PYTracingBoard board = (PYTracingBoard) click(words(), 100);
        PYTBWrite write = (PYTBWrite) Device.field(board, "pytbW");
        assertEquals(View.VISIBLE, write.getVisibility());
        assertEquals(raw("four_a"), shadowOf(player(write)).getSourceResId());
        assertTrue(player(write).isPlaying());

        AbsoluteLayout.LayoutParams pad = (AbsoluteLayout.LayoutParams) ((View) Device.field(write, "imgClip")).getLayoutParams();
        // Touches are given in board coordinates, 100 px inside the pad's top-left corner, and
        // dispatched to the board so that it routes them to the write view.
        int x = pad.x + 100, y = pad.y + 100;
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x + 200, y + 100, 0));
        assertNotEquals(0, ink(write));

        write.getChildByTag(1).performClick();
        assertEquals(0, ink(write));

        // Seeking away from 0 first means only a real restart by tag 2 can bring the position back
        // to 0.
        player(write).seekTo(300);
        write.getChildByTag(2).performClick();
        assertEquals(0, player(write).getCurrentPosition());
        assertTrue(player(write).isPlaying());
        assertTrue(((GifView) write.getChildByTag(0x0a)).isReplay);

        // Switching the board to read mode releases the write player and hides the write view.
        click(board, 2);
        assertNull(player(write));
        assertFalse(write.getVisibility() == View.VISIBLE);
    }
}
