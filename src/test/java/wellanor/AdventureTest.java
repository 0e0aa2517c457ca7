/*
 * Robolectric tests of the adventure mode on a fixed 1024x768 landscape screen: the role home, its
 * shop, the map pages and the question game with its end board. Each test seeds saved data, boots
 * to the title menu and sends a scene message through open. It then drives the page with Device
 * taps, clicks and drags, lets both looper and real time pass with Device.run, and checks views
 * found by tag, private fields read by reflection and saved strings. The game and answer helpers
 * build on open, so a game test starts at a first question and then plays rounds.
 */
package wellanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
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

import java.lang.reflect.Method;

import cn.lanbedor.wellanor.R;

/**
 * The qualifiers fix the screen at 1024 by 768 in landscape, and the coordinate checks, such as
 * the notice position, rely on that size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdventureTest {
    /**
     * The activity booted by the latest open call; sound checks read its sound pool.
     */
    private MainActivity main;

    /**
     * Writes the first-play flag and 25 gold before the caller's pairs, so a caller can override
     * either. It then boots to the title menu, sends message 1 with scene and arg, and returns
     * whichever page is then on top.
     */
    private pyBaseLayout open(int scene, int arg, String... prefs) throws Exception {
        Device.prefs("DM_FIRST_PLAY", "1", "DM_GOLD_COUNT", "25");
        Device.prefs(prefs);
        main = Device.atTitle().get();
        Device.send(main, 1, scene, arg);
        return Device.page(main);
    }

    /**
     * Compares images by the resource the shown bitmap was made from, not by pixels; the view must
     * be an ImageView holding a BitmapDrawable, or the casts throw.
     */
    private static int shownRes(View image) {
        return shadowOf(((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap()).getCreatedFromResId();
    }

    /**
     * An unknown name gives id 0, which then fails the comparison.
     */
    private static int drawable(String name) {
        return Device.app().getResources().getIdentifier(name, "drawable", Device.app().getPackageName());
    }

    @Test
    public void roleHomeShowsTheRoleAndSwitchesItByTapOrSwipe() throws Exception {
        // Scene 16 opens the role home, with role 0 at 25 experience and its first skill learned.
        AdvMain home = (AdvMain) open(16, 0, "DM_ROLE_EXP0", "25", "DM_ROLE_SKILL00", "1");
        // Tag 12000 shows 1, tag 12001 shows the 25 gold, and the 25 experience puts the bar at
        // 50.
        assertEquals(1, ((czImageNumber) home.getChildByTag(12000)).m_nCurNumber);
        assertEquals(25, ((czImageNumber) home.getChildByTag(12001)).m_nCurNumber);
        assertEquals(50, ((czProgress) Device.field(home, "progress")).m_nProgress);
        assertEquals(drawable("pyad_skill_r1s1"), shownRes(home.getChildByTag(410)));
        assertEquals(drawable("pyad_skill_r1sbg2"), shownRes(home.getChildByTag(411)));

        // Taps the centre of the second role's view, computed from its layout box.
        AbsoluteLayout.LayoutParams rabbit = (AbsoluteLayout.LayoutParams) ((View) Device.field(home, "m_pRoleR")).getLayoutParams();
        Device.tap(home, rabbit.x + rabbit.width / 2, rabbit.y + rabbit.height / 2);
        Device.run(1200);
        // The choice is saved as "1", and slot 410 now shows the second role's background image.
        assertEquals("1", Device.stored("DM_CUR_ROLE"));
        assertEquals(drawable("pyad_skill_r2sbg1"), shownRes(home.getChildByTag(410)));

        // A 200 px drag from x 600 to x 400 switches back, and the role is saved as "0".
        home.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 600, 400, 0));
        home.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 400, 400, 0));
        home.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 400, 400, 0));
        Device.run(1200);
        assertEquals("0", Device.stored("DM_CUR_ROLE"));
        assertEquals(drawable("pyad_skill_r1s1"), shownRes(home.getChildByTag(410)));
    }

    @Test
    public void shopBuysWearsAndScrolls() throws Exception {
        AdvMain home = (AdvMain) open(16, 0);
        // Tag 10000 opens the shop.
        Device.click(home, 10000);
        Device.run(500);
        PYADMainShop shop = (PYADMainShop) Device.field(home, "shopLayer");
        // Tapping the first item at (90, 250) shows the dialog tagged 1; tag 2 closes it without
        // spending.
        Device.tap(home, 90, 250);
        assertEquals(View.VISIBLE, home.getChildByTag(1).getVisibility());
        home.getChildByTag(2).performClick();
        assertEquals(View.INVISIBLE, home.getChildByTag(1).getVisibility());
        assertEquals("25", Device.stored("DM_GOLD_COUNT"));

        Device.tap(home, 90, 250);
        // Confirming takes the gold from 25 to 15, marks the item bought and wears it as "0".
        home.getChildByTag(1).performClick();
        assertEquals("15", Device.stored("DM_GOLD_COUNT"));
        assertEquals(15, ((czImageNumber) home.getChildByTag(12001)).m_nCurNumber);
        assertEquals("1", Device.stored("DM_BROUGHT_ITEM00"));
        assertEquals("0", Device.stored("DM_ROLE_WEARH0"));
        // Each further tap on a bought item toggles wearing it, and -1 is saved when nothing is
        // worn.
        Device.tap(home, 90, 250);
        assertEquals("-1", Device.stored("DM_ROLE_WEARH0"));
        Device.tap(home, 90, 250);
        assertEquals("0", Device.stored("DM_ROLE_WEARH0"));

        // With 15 gold left, the second item is refused: the no-money notice and sound appear, and
        // nothing is bought.
        home.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 90, 550, 0));
        home.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 90, 550, 0));
        assertNotNull(Device.field(home, "m_pNoMoney"));
        assertTrue(Device.played(main, R.raw.pyad_man_nosnd));
        assertEquals("0", Device.stored("DM_BROUGHT_ITEM01"));

        // A 200 px upward drag moves the list tagged 2 up by 300.
        int before = ((AbsoluteLayout.LayoutParams) shop.getChildByTag(2).getLayoutParams()).y;
        home.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 90, 600, 0));
        home.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 90, 400, 0));
        home.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 90, 400, 0));
        Device.run(500);
        assertEquals(before - 300, ((AbsoluteLayout.LayoutParams) shop.getChildByTag(2).getLayoutParams()).y);

        // Tag 10002 closes the shop and clears isShopping, and the home stays the page.
        Device.click(home, 10002);
        Device.run(500);
        assertFalse((Boolean) Device.field(home, "isShopping"));
        assertTrue(Device.page(main) instanceof AdvMain);
    }

    @Test
    public void aClosedShopTakesNoTaps() throws Exception {
        // The first item starts bought, so a tap reaching it would toggle what is worn.
        AdvMain home = (AdvMain) open(16, 0, "DM_BROUGHT_ITEM00", "1");
        Device.click(home, 10000);
        Device.run(500);
        Device.click(home, 10002);
        Device.run(500);
        String worn = Device.stored("DM_ROLE_WEARH0");
        // Once the shop is closed, taps at the item and dialog spots change nothing.
        Device.tap(home, 90, 255);
        Device.tap(home, 90, 555);
        assertEquals(worn, Device.stored("DM_ROLE_WEARH0"));
        assertEquals(View.INVISIBLE, home.getChildByTag(1).getVisibility());
    }

    @Test
    public void mapPagesOpensUnlockedNodesAndRefusesLockedOnes() throws Exception {
        // Scene 17 opens the map with node 0 unlocked.
        AdvMap map = (AdvMap) open(17, 0, "DM_OPEN_ADV0", "1");
        pyBaseLayout pages = (pyBaseLayout) Device.field(map, "pageLayer");
        assertEquals(View.INVISIBLE, map.getChildByTag(10000).getVisibility());
        Device.click(map, 10001);
        assertEquals(View.INVISIBLE, map.getChildByTag(10001).getVisibility());
        // Node 10 on the next page is locked: a no-money notice appears, the lock sound is loaded
        // into soundPlayer, and the map stays.
        pages.getChildByTag(10).performClick();
        assertNotNull(Device.field(map, "m_pNoMoney"));
        MediaPlayer lock = (MediaPlayer) Device.field(map, "soundPlayer");
        assertEquals(R.raw.py_gamelock, shadowOf(lock).getSourceResId());
        assertTrue(Device.page(main) instanceof AdvMap);
        // After 4 s the notice is gone; a second locked tap ends the earlier player, so the field
        // is read again.
        Device.run(4000);
        assertNull(Device.field(map, "m_pNoMoney"));
        pages.getChildByTag(10).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(lock).getState());
        lock = (MediaPlayer) Device.field(map, "soundPlayer");

        // Back on the first page, node 10 opens game 0 and ends the map's player; tag 0x2712
        // returns to the map, and 10002 then returns to the home.
        Device.click(map, 10000);
        Device.click(pages, 10);
        AdvGame game = (AdvGame) Device.page(main);
        assertEquals(0, game.m_nGameIndex);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(lock).getState());
        Device.click(game, 0x2712);
        assertTrue(Device.page(main) instanceof AdvMap);
        Device.click(Device.page(main), 10002);
        assertTrue(Device.page(main) instanceof AdvMain);
    }

    /** The game of map node k, opened from its node on the map; its first question is asked. */
    private AdvGame game(int k, String... prefs) throws Exception {
        // This unlock is saved before open, and open's own pairs use other keys, so it survives.
        Device.prefs("DM_OPEN_ADV" + k, "1");
        AdvMap map = (AdvMap) open(17, 0, prefs);
        // Each 10001 click turns one page, so node k is reached as tag 10 on page k.
        for (int page = 0; page < k; page++) Device.click(map, 10001);
        Device.click((View) Device.field(map, "pageLayer"), 10);
        AdvGame game = (AdvGame) Device.page(main);
        assertEquals(k, game.m_nGameIndex);
        Device.run(1000);
        assertEquals(View.VISIBLE, game.getChildByTag(0x2715).getVisibility());
        return game;
    }

    /** Taps the right answer, or a wrong one, and lets the attacks play out. */
    private static void answer(AdvGame game, boolean right) throws Exception {
        // A slot holding 0 counts as the right answer; the loop taps the first of the 4 slots,
        // tagged from 0x2715, that matches the wanted kind.
        int[] slots = ((AdvGameDatas) Device.field(game, "m_pDatas")).m_nAnsArray;
        for (int i = 0; i < 4; i++) {
            if ((slots[i] == 0) == right) {
                game.getChildByTag(0x2715 + i).performClick();
                break;
            }
        }
        // 6.5 s lets the attacks finish before hp is read.
        Device.run(6500);
    }

    private static int hp(AdvGame game, String side) throws Exception {
        return (Integer) Device.field(game, side);
    }

    @Test
    public void winningGivesExperienceGoldAndTheGamesSkill() throws Exception {
        // In game 0 the monster and the role both start at 2 hp; each right answer lowers the
        // monster by 1, first to 1, then to 0.
        AdvGame game = game(0);
        AdvGameDatas data = (AdvGameDatas) Device.field(game, "m_pDatas");
        MediaPlayer firstWord = (MediaPlayer) Device.field(game, "wordPlayer");
        for (int round = 0; round < 2; round++) {
            // For question type 1, the notice tagged 10 is centred 640 above the bottom of the
            // 768-high screen; for example, a 100-high notice sits at y 78.
            if (data.m_nSubjArray[(Integer) Device.field(game, "m_nUsedSubjCount")] == 1) {
                View notice2 = game.getChildByTag(10);
                int h = notice2.getLayoutParams().height;
                assertEquals(768 - 640 - h / 2, ((AbsoluteLayout.LayoutParams) notice2.getLayoutParams()).y);
            }
            answer(game, true);
            assertEquals(1 - round, hp(game, "m_nMonsterHp"));
            assertEquals(2, hp(game, "m_nRoleHp"));
        }
        // The first word's player has ended by the time the game is won.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(firstWord).getState());
        assertTrue(Device.played(main, R.raw.py_gameright));
        // The win board shows tag 1008, gold goes from 25 to 30, experience goes from 0 to 10, and
        // the level stays 0.
        AdvGameEnd end = (AdvGameEnd) Device.field(game, "m_pGameEnd");
        assertNotNull(end.getChildByTag(1008));
        assertEquals("30", Device.stored("DM_GOLD_COUNT"));
        assertEquals("10", Device.stored("DM_ROLE_EXP0"));
        assertEquals("0", Device.stored("DM_ROLE_LEVEL0"));

        // Clicking 1008 learns the game's skill and brings up tag 1010, which returns to the map.
        Device.click(end, 1008);
        assertEquals("1", Device.stored("DM_ROLE_SKILL00"));
        assertNotNull(end.getChildByTag(1010));
        Device.click(end, 1010);
        assertTrue(Device.page(main) instanceof AdvMap);
    }

    @Test
    public void aRightAnswerWithReplacementTextAndNoAskIsSwappedAndEmptySlotsDraw() throws Exception {
        AdvGame game = game(0);
        AdvGameDatas data = (AdvGameDatas) Device.field(game, "m_pDatas");
        for (int i = 0; i < data.m_nTotalSubjs; i++) {
            // Every question's right answer is set to its first text, and the second text gets an
            // empty middle field, so the right tap takes the replacement-text path.
            data.m_aGameInfo[i].answersRight = data.m_aGameInfo[i].answers[0];
            data.m_aGameInfo[i].answers[1] = "2,,pa";
        }
        answer(game, true);
        assertEquals(1, hp(game, "m_nMonsterHp"));
        // The tapped slot is then an AdvGamePinyin view.
        assertTrue(game.getChildByTag((Integer) Device.field(game, "sendertag")) instanceof AdvGamePinyin);
        // Drawing the whole window into a 1024x768 bitmap must not throw with such slots.
        main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1024, 768, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void losingShowsTheLostBoard() throws Exception {
        // Game 1 starts with 45 experience; a wrong answer drops the role from 2 to 1 and leaves
        // the monster at 2.
        AdvGame game = game(1, "DM_ROLE_EXP0", "45");
        answer(game, false);
        assertEquals(1, hp(game, "m_nRoleHp"));
        assertEquals(2, hp(game, "m_nMonsterHp"));
        assertTrue(Device.played(main, R.raw.py_gamewrong));
        // A right answer and then a wrong one bring the role to 0, so board tag 1009 shows and
        // experience stays 45.
        answer(game, true);
        answer(game, false);
        AdvGameEnd end = (AdvGameEnd) Device.field(game, "m_pGameEnd");
        assertNotNull(end.getChildByTag(1009));
        assertEquals("45", Device.stored("DM_ROLE_EXP0"));
        Device.click(end, 1009);
        assertTrue(Device.page(main) instanceof AdvMap);
    }

    @Test
    public void musicButtonTogglesTheGameMusic() throws Exception {
        AdvGame game = game(0);
        // Button 200 pauses the playing music and sets the shared g_bPauseAdvBGM flag; a second
        // click undoes both.
        MediaPlayer music = (MediaPlayer) Device.field(game, "soundPlayer");
        assertTrue(music.isPlaying());
        Device.click(game, 200);
        assertFalse(music.isPlaying());
        assertTrue(pyApp.g_iniInfos.g_bPauseAdvBGM);
        Device.click(game, 200);
        assertTrue(music.isPlaying());
        assertFalse(pyApp.g_iniInfos.g_bPauseAdvBGM);
    }

    @Test
    public void questionsBeyondTheTableAreDrawnFromIt() throws Exception {
        // Scene 18 with arg 1 opens a game directly; readysubj is private, so the test calls it by
        // reflection.
        AdvGame game = (AdvGame) open(18, 1);
        AdvGameDatas data = (AdvGameDatas) Device.field(game, "m_pDatas");
        Method ready = AdvGame.class.getDeclaredMethod("readysubj");
        ready.setAccessible(true);
        // Over thirty draws, each of the first m_nSubjCount*2 picks must index the question table,
        // from 0 to m_nTotalSubjs - 1.
        for (int n = 0; n < 30; n++) {
            ready.invoke(game);
            for (int i = 0; i < data.m_nSubjCount * 2; i++) {
                assertTrue(data.m_nSubjArray[i] >= 0 && data.m_nSubjArray[i] < data.m_nTotalSubjs);
            }
        }
    }
}
