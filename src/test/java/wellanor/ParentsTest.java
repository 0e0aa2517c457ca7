package wellanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import usercenter.UserAppCenter;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class ParentsTest {
    /**
     * Activity set by open(), which each test calls first; click reads its current page.
     */
    private MainActivity main;

    /**
     * The tests show the scenes as 11 for home, 12 for the course pages, 13 for statistics, 14 for
     * settings and 15 for recommend.
     */
    private pyBaseLayout open(int scene) throws Exception {
        main = Device.atTitle().get();
        Device.send(main, 1, scene, 0);
        return Device.page(main);
    }

    private pyBaseLayout click(int id) {
        Device.click(Device.page(main), id);
        return Device.page(main);
    }

    @Test
    public void homeOpensCoursesSettingsAndStatistics() throws Exception {
        // Home tags 2, 3 and 4 open courses, settings and statistics; tag 13 goes back one level,
        // and from home back to the title.
        assertTrue(open(11) instanceof ParentsHomePage);
        assertTrue(click(2) instanceof ParentsCoursePagePro);
        assertTrue(click(13) instanceof ParentsHomePage);
        assertTrue(click(3) instanceof ParentsSettingPage);
        assertTrue(click(13) instanceof ParentsHomePage);
        assertTrue(click(4) instanceof ParentsStatisticsPage);
        assertTrue(click(13) instanceof ParentsHomePage);
        assertTrue(click(13) instanceof PYGameStart);
    }

    private static void press(View v) {
        v.performClick();
        // Runs pending main-looper work after the click, so posted results show before the next
        // assert.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    private int middle(pyBaseLayout course) throws Exception {
        // _currentMiddlePageIndex is the page now centred, read by reflection.
        return (Integer) Device.field(course, "_currentMiddlePageIndex");
    }

    private View courseButton(pyBaseLayout course, int id) {
        try {
            // Buttons are children of the private courseImgLayer; reflection errors are rethrown
            // unchecked, so the helper can be used in waitFor lambdas.
            return ((pyBaseLayout) Device.field(course, "courseImgLayer")).getChildByTag(id);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void coursePagesRunToTheWaitingCardAndNoFurther() throws Exception {
        pyBaseLayout course = open(12);
        assertEquals(0, middle(course));
        // A swipe from x 600 to 400 moves one page on; from 400 to 600 it moves one page back.
        Device.swipe(course, 600, 300, 400);
        assertEquals(1, middle(course));
        Device.swipe(course, 400, 300, 600);
        assertEquals(0, middle(course));
        // 32 forward swipes stop at page 30, which holds no buttons; one backward swipe reaches
        // 29, whose button 1 opens UserAppCenter.
        for (int i = 1; i <= 32; i++) Device.swipe(course, 600, 300, 400);
        assertEquals(30, middle(course));
        assertEquals(0, ((pyBaseLayout) Device.field(course, "courseImgLayer")).getChildCount());
        Device.swipe(course, 400, 300, 600);
        assertEquals(29, middle(course));
        press(courseButton(course, 1));
        assertEquals(UserAppCenter.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void downloadsAndClearsABoughtLesson() throws Exception {
        Packs.serve(1);
        pyBaseLayout course = open(12);
        // Button 4 downloads the pack; success shows as DOWN_PACK0 set to 1, the files unpacked in
        // lqsl1, isUnZip set and button 4 replaced by 300.
        press(courseButton(course, 4));
        assertTrue(Device.waitFor(() -> main.getSharedPreferences("gameDatas", 0).getString("DOWN_PACK0", "").equals("1"), 5000));
        File dir = new File(main.getFilesDir(), "lqsl1");
        assertTrue(new File(dir, "classinfo1.ini").isFile() && new File(dir, "movie_class1.3gp").isFile());
        assertTrue(pyApp.g_iniInfos.g_pyLesson[0].isUnZip);
        assertNotNull(courseButton(course, 300));
        assertNull(courseButton(course, 4));

        // After a swipe away and back, button 3 opens the clear dialog, and a swipe while it shows
        // leaves page 0 in place.
        Device.swipe(course, 600, 300, 400);
        Device.swipe(course, 400, 300, 600);
        press(courseButton(course, 3));
        pyBaseLayout dialog = (pyBaseLayout) Device.field(course, "coursedlgLayer");
        assertEquals(View.VISIBLE, dialog.getChildByTag(1).getVisibility());
        Device.swipe(course, 600, 300, 300);
        assertEquals(0, middle(course));
        // Dialog button 2 cancels and keeps the folder; button 1 deletes lqsl1, stores DOWN_PACK0
        // as 0 and brings back button 4.
        press(dialog.getChildByTag(2));
        assertEquals(View.INVISIBLE, dialog.getChildByTag(1).getVisibility());
        assertTrue(dir.isDirectory());

        press(courseButton(course, 3));
        press(dialog.getChildByTag(1));
        assertFalse(dir.exists());
        assertEquals("0", main.getSharedPreferences("gameDatas", 0).getString("DOWN_PACK0", ""));
        assertNotNull(courseButton(course, 4));
    }

    @Test
    public void aDownloadEndingAfterASwipeIsStillRecorded() throws Exception {
        Packs.serve(1);
        pyBaseLayout course = open(12);
        press(courseButton(course, 4));
        // The swipe moves to page 1 while the download runs, and the finished download is still
        // stored.
        Device.swipe(course, 600, 300, 400);
        assertEquals(1, middle(course));
        assertTrue(Device.waitFor(() -> "1".equals(Device.stored("DOWN_PACK0")), 5000));
    }

    @Test
    public void failedDownloadsTellAndCanBeTriedAgain() throws Exception {
        // No archive exists for pack 3, whose button sits on page 2.
        Packs.remove(3);
        pyBaseLayout course = open(12);
        Device.swipe(course, 600, 300, 400);
        Device.swipe(course, 600, 300, 400);
        assertEquals(2, middle(course));

        ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        // With no active network the button fails at once with a toast; the saved network info is
        // put back afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        press(courseButton(course, 4));
        assertEquals("下载失败,请检查网络", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(wifi);

        press(courseButton(course, 4));
        // With a network but no archive, the failure toast comes later and button 4 stays; once
        // the archive is served, the same button downloads it and 300 appears.
        assertTrue(Device.waitFor(() -> "下载失败,服务器没有这个课程包".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertNotNull(courseButton(course, 4));
        assertNull(courseButton(course, 300));

        Packs.serve(3);
        press(courseButton(course, 4));
        assertTrue(Device.waitFor(() -> courseButton(course, 300) != null, 5000));
        assertTrue(new File(main.getFilesDir(), "lqsl3/classinfo3.ini").isFile());
    }

    @Test
    public void statisticsTickLearnedLessonsAndShowTheShare() throws Exception {
        Device.prefs("DM_FIRST_PLAY", "1", "DM_IS_PLAYED_2_WEEK_DAY0", "1", "DM_IS_PLAYED_2_WEEK_DAY2", "1");
        pyBaseLayout stats = open(13);
        pyBaseLayout flow = (pyBaseLayout) Device.field(stats, "menuLayer");
        // With days 0 and 2 played, ticks 102 and 104 exist and 103 does not, so day i is ticked
        // at tag 102+i; two days give a share of 6 on the bar and on text tag 5.
        assertNotNull(flow.getChildByTag(102));
        assertNull(flow.getChildByTag(103));
        assertNotNull(flow.getChildByTag(104));
        assertEquals(6, ((czProgressBar) Device.field(stats, "progress")).m_nPresent);
        assertEquals("6", ((TextView) stats.getChildByTag(5)).getText().toString());
    }

    private static int markerX(pyBaseLayout page, int tag) {
        // Reads a marker's x from its AbsoluteLayout params; the tests write each expected value
        // as an option's x minus 30.
        return ((android.widget.AbsoluteLayout.LayoutParams) page.getChildByTag(tag).getLayoutParams()).x;
    }

    @Test
    public void settingsStoreTheirChoicesAndTheRestLevelTimesTheReminder() throws Exception {
        pyBaseLayout settings = open(14);
        assertEquals(380 - 30, markerX(settings, 1));
        // The notice marker starts on the left option; a tap at 700,200 stores 0 and moves it
        // right, and a tap at 450,200 stores 1 again.
        Device.tap(settings, 700, 200);
        assertEquals("0", Device.stored("DM_KEEPNOTICE"));
        assertEquals(650 - 30, markerX(settings, 1));
        Device.tap(settings, 450, 200);
        assertEquals("1", Device.stored("DM_KEEPNOTICE"));

        // The row at y 400 sets one lesson a day: the left option stores 0 and the right one 1,
        // each moving marker 2.
        Device.tap(settings, 450, 400);
        assertEquals("0", Device.stored("DM_ONEDAYONELESSON"));
        assertEquals(388 - 30, markerX(settings, 2));
        Device.tap(settings, 800, 400);
        assertEquals("1", Device.stored("DM_ONEDAYONELESSON"));
        assertEquals(695 - 30, markerX(settings, 2));

        // The rest level starts at 1; on the row at y 590, a tap at 850 stores 3 and a tap at 620
        // stores 2.
        assertEquals("1", Device.stored("KEY_IndulgeLV"));
        Device.tap(settings, 850, 590);
        assertEquals("3", Device.stored("KEY_IndulgeLV"));
        assertEquals(782 - 30, markerX(settings, 3));
        Device.tap(settings, 620, 590);
        assertEquals("2", Device.stored("KEY_IndulgeLV"));
        assertEquals(582 - 30, markerX(settings, 3));

        // At level 2 there is no reminder after 30 minutes but there is one by 45, where level 1
        // gave one at 30.
        Device.idle(Duration.ofMinutes(30));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Device.idle(Duration.ofMinutes(15));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void recommendLoadsItsPageAndSendsAppLinksToTheStore() throws Exception {
        pyBaseLayout recommend = open(15);
        WebView web = null;
        // The page's WebView is found among its children; a link with a pkgname parameter opens
        // the app's store page and is consumed, while other links load in the WebView.
        for (int i = 0; i < recommend.getChildCount(); i++) {
            if (recommend.getChildAt(i) instanceof WebView) web = (WebView) recommend.getChildAt(i);
        }
        assertEquals("http://ipdl.app.example/recommend/android/andmi.htm", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://ipdl.app.example/go?pkgname=cn.lanbedor.sxspub"));
        assertEquals("market://details?id=cn.lanbedor.sxspub", shadowOf(main).getNextStartedActivity().getDataString());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://ipdl.app.example/recommend/more.htm");
        assertEquals("http://ipdl.app.example/recommend/more.htm", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(main).getNextStartedActivity());
        // With activity checking on, the app link is still reported as handled.
        shadowOf(main.getApplication()).checkActivities(true);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://ipdl.app.example/go?pkgname=cn.lanbedor.sxspub"));
        assertTrue(click(13) instanceof ParentsHomePage);
    }
}
