/*
 * Robolectric tests that open the user center from the title page and drive it end to end against
 * StandIns.maker. They cover the account display, register, login, logout and account deletion,
 * ordering by Alipay and by QR code, restoring a purchase, the promo page and its QR scan, the
 * privacy prompt, and behaviour without a network. Each test starts at the title through
 * Device.atTitle, with the promo answer "1|hd.png", orders unpaid and PayTask.answerPaid(false).
 * reset puts the static channel and payment answers back so no test leaks into the next.
 * Asynchronous answers are awaited with Device.waitFor.
 */
package usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.Platconst;
import com.alipay.sdk.app.PayTask;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import alipay.CzPurchaseView;
import alipay.PayTools;
import cn.lanbedor.wellanor.R;
import stubs.StandIns;
import wellanor.Device;
import wellanor.MainActivity;
import wellanor.PYGameStart;
import wellanor.pyApp;

/**
 * Every test runs at a 1024x768 landscape mdpi configuration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
public class UserCenterTest {
    /**
     * Kept so that a test can pause and resume the main activity, as the privacy test does.
     */
    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    /**
     * The controller of the center built by open; the helpers read and click through it.
     */
    private ActivityController<UserAppCenter> uc;

    @Before
    public void openFromTitle() throws Exception {
        mainController = Device.atTitle();
        main = mainController.get();
        StandIns.maker.setPromo("1|hd.png");
        StandIns.maker.setOrdersPaid(false);
        PayTask.answerPaid(false);
    }

    @After
    public void reset() {
        // platform is static, so a test that sets xtc would otherwise change the tests after it.
        Platconst.platform = "pub";
        PayTask.answerPaid(false);
        StandIns.maker.setOrdersPaid(false);
    }

    private UserAppCenter open() {
        ((PYGameStart) Device.page(main)).self.findViewById(2020).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(UserAppCenter.class.getName(), intent.getComponent().getClassName());
        uc = Robolectric.buildActivity(UserAppCenter.class, intent).setup();
        return uc.get();
    }

    private String text(int id) {
        return ((TextView) uc.get().findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return uc.get().findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void click(int id) {
        Device.click(uc.get().getWindow().getDecorView(), id);
    }

    /** Logs in (mode 1) or registers (mode 2) through LoginActivity; returns it. */
    private LoginActivity login(int button, String user, String password) throws Exception {
        click(button);
        Intent intent = shadowOf(uc.get()).getNextStartedActivity();
        // The register button must send mode 2 and the login button mode 1.
        assertEquals(button == R.id.btn_reg ? 2 : 1, intent.getIntExtra("mode", 0));
        // The center is paused while LoginActivity runs and resumed afterwards, as on a real
        // return, so its account display is checked after that resume.
        uc.pause();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.edit_user_id)).setText(user);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        // Reset so that the wait below sees only a toast from this attempt.
        ShadowToast.reset();
        login.findViewById(R.id.btn_1).performClick();
        // Success finishes the activity and failure shows a toast; either one ends the wait, which
        // lasts at most 5 s.
        Device.waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null, 5000);
        uc.resume();
        return login;
    }

    private String newUser() throws Exception {
        open();
        // nanoTime makes the user name distinct across tests, so registration does not hit an
        // existing account.
        String user = "kid" + System.nanoTime();
        // A finished LoginActivity means the server answered rst 0 with a session.
        assertTrue(login(R.id.btn_reg, user, "secret").isFinishing());
        return user;
    }

    @Test
    public void showsTheAccountAndPurchaseState() {
        open();
        assertEquals("未登录", text(R.id.user_state));
        assertTrue(shown(R.id.btn_login) && shown(R.id.btn_reg));
        assertFalse(shown(R.id.btn_logout) || shown(R.id.btn_del) || shown(R.id.btn_dg) || shown(R.id.btn_recover));

        // Storing a session and user id directly, then pausing and resuming, brings up the
        // logged-in state without a server round trip.
        UserCenterTool.setStringValueByKey(main, "uc_se", "s1");
        UserCenterTool.setStringValueByKey(main, "uc_userid", "mom");
        uc.pause().resume();
        assertEquals("才智用户：mom", text(R.id.user_id));
        assertTrue(shown(R.id.btn_logout) && shown(R.id.btn_del) && shown(R.id.btn_dg) && shown(R.id.btn_recover));
        assertFalse(shown(R.id.btn_login) || shown(R.id.btn_reg));

        // Writing only BUY_PACK5 is enough for the center to show the bought state and hide the
        // order and restore buttons.
        PayTools.dm_write(main, "BUY_PACK5", "1");
        uc.pause().resume();
        assertEquals("已订购", text(R.id.user_state));
        assertFalse(shown(R.id.btn_dg) || shown(R.id.btn_recover));
    }

    @Test
    public void registersLogsInAndRefusesWrongEntries() throws Exception {
        String user = newUser();
        assertEquals("才智用户：" + user, text(R.id.user_id));
        assertTrue(StandIns.maker.hasAccount(user));

        // After logout, a wrong password and an empty user id both leave LoginActivity open with
        // their own toast and store no session.
        click(R.id.btn_logout);
        assertFalse(login(R.id.btn_login, user, "wrong").isFinishing());
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login(R.id.btn_login, "", "secret").isFinishing());
        assertEquals("请输入完整信息", ShadowToast.getTextOfLatestToast());
        assertNull(UserCenterTool.getStringValueByKey(main, "uc_se"));
        assertEquals("未登录", text(R.id.user_state));

        // The right password then logs in again and stores the user id.
        assertTrue(login(R.id.btn_login, user, "secret").isFinishing());
        assertEquals(user, UserCenterTool.getStringValueByKey(main, "uc_userid"));
        assertEquals("才智用户：" + user, text(R.id.user_id));
    }

    @Test
    public void logOutClearsTheAccountAndLessonsBeyondTheFree() throws Exception {
        newUser();
        // Every lesson is marked bought first, so the checks below show what logout removes.
        PayTools.writeAllBuyRecord((pyApp) main.getApplication());
        click(R.id.btn_logout);
        assertNull(UserCenterTool.getStringValueByKey(main, "uc_se"));
        assertNull(UserCenterTool.getStringValueByKey(main, "uc_userid"));
        // After logout pack 2 still reads 1 while pack 3 and lesson 29 are cleared, which is the
        // line between the kept lessons and the removed ones.
        assertEquals(1, PayTools.dm_readasint(main, "BUY_PACK2"));
        assertEquals(0, PayTools.dm_readasint(main, "BUY_PACK3"));
        assertFalse(pyApp.g_iniInfos.g_pyLesson[29].hasBought);
        assertEquals("未登录", text(R.id.user_state));
    }

    @Test
    public void deletesTheAccountWithItsPassword() throws Exception {
        String user = newUser();
        // Deleting passes through a warning dialog whose second button leads on to the revoke
        // form.
        click(R.id.btn_del);
        assertEquals("仍要注销", ((TextView) uc.get().findViewById(R.id.btn_2)).getText().toString());
        click(R.id.btn_2);
        View revoke = uc.get().findViewById(R.id.btn_goto_revoke);
        assertNotNull(revoke);

        // An empty password is refused before any request. A wrong one reaches the server and
        // keeps the account. Only the right one deletes it, clears the session and closes the
        // center.
        revoke.performClick();
        assertEquals("请输入完整信息", ShadowToast.getTextOfLatestToast());
        ((EditText) uc.get().findViewById(R.id.edit_password)).setText("wrong");
        revoke.performClick();
        assertTrue(Device.waitFor(() -> "输入有误".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertTrue(StandIns.maker.hasAccount(user));

        ((EditText) uc.get().findViewById(R.id.edit_password)).setText("secret");
        revoke.performClick();
        assertTrue(Device.waitFor(() -> "账户已注销".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(StandIns.maker.hasAccount(user));
        assertNull(UserCenterTool.getStringValueByKey(main, "uc_se"));
        assertTrue(uc.get().isFinishing());
    }

    /**
     * Opens the order dialog and checks that the price from the pack config and the Alipay button
     * appear.
     */
    private void orderDialog() throws Exception {
        click(R.id.btn_dg);
        assertTrue(Device.waitFor(() -> uc.get().findViewById(R.id.btn_1) != null, 5000));
        assertTrue(((TextView) uc.get().findViewById(R.id.dialog_msg)).getText().toString().contains("订购价：30.00 元"));
        assertEquals("支付宝订购", ((TextView) uc.get().findViewById(R.id.btn_1)).getText().toString());
    }

    @Test
    public void ordersUnpaidThenPaid() throws Exception {
        String user = newUser();
        orderDialog();
        // The processing flag must be set as soon as the payment starts and cleared when the
        // cancelled payment returns, with nothing bought.
        click(R.id.btn_1);
        assertTrue(CzPurchaseView.mMiPayProcessing);
        assertTrue(Device.waitFor(() -> "用户中途取消支付操作。".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(CzPurchaseView.mMiPayProcessing);
        assertNull(uc.get().findViewById(R.id.btn_1));
        assertEquals(0, PayTools.readAllBuyRecord(main));

        // With PayTask and the maker both set to paid, the second attempt must mark all 30 packs,
        // 0 through 29, and set this user's lqsmibuy value to 1.
        PayTask.answerPaid(true);
        StandIns.maker.setOrdersPaid(true);
        orderDialog();
        click(R.id.btn_1);
        assertTrue(Device.waitFor(() -> "已订购".equals(text(R.id.user_state)), 5000));
        assertEquals("恭喜您购买成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        for (int i = 0; i < 30; i++) assertEquals(1, PayTools.dm_readasint(main, "BUY_PACK" + i));
        // The server record is awaited separately, because it arrives through its own request.
        assertTrue(Device.waitFor(() -> "1".equals(StandIns.maker.value(user, "lqsmibuy")), 5000));
        assertFalse(CzPurchaseView.mMiPayProcessing);
    }

    @Test
    public void restoresARecordedPurchaseOnly() throws Exception {
        String user = newUser();
        click(R.id.btn_recover);
        assertTrue(Device.waitFor(() -> "没有找到购买记录".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Without a record the account stays logged in but unbought, and the order button is still
        // shown.
        assertEquals("登录中", text(R.id.user_state));
        assertTrue(shown(R.id.btn_dg));

        // Once the maker holds the purchase, a restore marks the lessons bought; lesson 29 is the
        // last of the 30.
        StandIns.maker.recordPurchase(user, "lqsmibuy");
        click(R.id.btn_recover);
        assertTrue(Device.waitFor(() -> "已订购".equals(text(R.id.user_state)), 5000));
        assertTrue(pyApp.g_iniInfos.g_pyLesson[29].hasBought);
    }

    @Test
    public void promoShowsTheImageOrTheAppListAndOpensTheStore() throws Exception {
        open();
        // The promo image view gets a tag once the "1|hd.png" answer has been handled.
        assertTrue(Device.waitFor(() -> uc.get().findViewById(R.id.img_hd).getTag() != null, 5000));

        // A store package with a launcher activity is added to the package manager before the "5|"
        // promo brings up the app list.
        ComponentName store = new ComponentName("com.tencent.android.qqdownloader", "Store");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(store, launcher);
        StandIns.maker.setPromo("5|");
        uc.get().finish();
        open();
        assertTrue(Device.waitFor(() -> shown(R.id.layout_applist), 5000));
        assertFalse(shown(R.id.img_hd));
        assertEquals("活动", text(R.id.btn_changepage));

        click(R.id.id_swkd1);
        assertEquals("market://details?id=cn.lanbedor.swkd1pub", shadowOf(uc.get()).getNextStartedActivity().getDataString());
        click(R.id.app_version);
        assertEquals("market://details?id=cn.lanbedor.lqspub", shadowOf(uc.get()).getNextStartedActivity().getDataString());
        assertEquals("8.0", text(R.id.app_version));

        // The page button switches back to the image and changes its label.
        click(R.id.btn_changepage);
        assertTrue(shown(R.id.img_hd) && !shown(R.id.layout_applist));
        assertEquals("应用", text(R.id.btn_changepage));
    }

    /** The user center opened on a promo image that the stand-in serves: white, with text's QR code if any. */
    private ImageView openOnPromo(String name, String text) throws Exception {
        // A 200x200 white image, with text's QR code drawn in black when text is given, is saved
        // to StandIns.packFolder and served as promo type 1.
        Bitmap image = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        if (text != null) {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            for (int x = 0; x < 200; x++) for (int y = 0; y < 200; y++) if (m.get(x, y)) image.setPixel(x, y, Color.BLACK);
        }
        try (FileOutputStream out = new FileOutputStream(new File(StandIns.packFolder, name))) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StandIns.maker.setPromo("1|" + name);
        open();
        ImageView img = uc.get().findViewById(R.id.img_hd);
        assertTrue(Device.waitFor(() -> img.getDrawable() != null, 5000));
        return img;
    }

    /** A long press on the promo, then 识别二维码 until its progress closes; the browser's intent, or null. */
    private Intent scan(ImageView img) throws Exception {
        // The long press opens the menu, and the scan button closes it and shows a progress
        // dialog; the started intent is read once that progress closes.
        img.performLongClick();
        assertTrue(shown(R.id.dialog_bg));
        click(R.id.btn_qrscan);
        assertFalse(shown(R.id.dialog_bg));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(Device.waitFor(() -> !progress.isShowing(), 5000));
        // Null when no browser was started.
        return shadowOf(uc.get()).getNextStartedActivity();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scansTheQrCodeOfThePromo() throws Exception {
        // A QR code opens its URL with ACTION_VIEW, while a plain image, or no image at all,
        // starts nothing.
        Intent browser = scan(openOnPromo("hdqr.png", "https://www.example.org/hd"));
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.org/hd", browser.getDataString());

        uc.get().finish();
        ImageView plain = openOnPromo("hdplain.png", null);
        assertNull(scan(plain));

        plain.setImageDrawable(null);
        assertNull(scan(plain));
    }

    @Test
    public void privacyAgreeKeepsAndDisagreeClosesTheApp() throws Exception {
        open();
        click(R.id.btn_pri);
        click(R.id.btn_agree);
        // Agreeing must store 1; since the default here is 0, reading 1 shows that the value was
        // written.
        assertEquals(1, main.getSharedPreferences("privacy_agree", 0).getInt("privacy_agree", 0));
        assertNull(uc.get().findViewById(R.id.btn_agree));

        click(R.id.btn_pri);
        click(R.id.btn_disagree);
        // Here the default is 1, so reading 0 proves that disagreeing wrote 0.
        assertEquals(0, main.getSharedPreferences("privacy_agree", 0).getInt("privacy_agree", 1));
        // 1.6 s is idled before checking that the center finished and that
        // pyApp.isWantFinishMainAct was set.
        Device.idle(Duration.ofMillis(1600));
        assertTrue(uc.get().isFinishing());
        assertTrue(pyApp.isWantFinishMainAct);
        // Device.trapExit is set around the resume, and a SecurityException from it is tolerated.
        // The trap and the flag are always undone so that later tests are not affected.
        Device.trapExit();
        try {
            mainController.pause().resume(); // the main activity comes back to the front
        } catch (SecurityException expected) {
        } finally {
            Device.releaseExit();
            pyApp.isWantFinishMainAct = false;
        }
        assertTrue(main.isFinishing());
    }

    @Test
    public void withoutNetworkOnlyPrivacyWorks() throws Exception {
        open();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(ConnectivityManager.class);
        // With no active network, every listed button must only toast the network message, start
        // nothing and leave the center open.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (int id : new int[] {R.id.btn_login, R.id.btn_reg, R.id.btn_logout, R.id.btn_del, R.id.btn_dg,
                R.id.btn_recover, R.id.btn_close, R.id.btn_changepage, R.id.app_version, R.id.btn_qrscan}) {
            ShadowToast.reset();
            click(id);
            assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(uc.get()).getNextStartedActivity());
        assertFalse(uc.get().isFinishing());
        // The privacy prompt still opens without a network.
        click(R.id.btn_pri);
        assertNotNull(uc.get().findViewById(R.id.btn_agree));
    }

    @Test
    public void xtcChannelHidesThePhoneAndOrdersByQrCode() throws Exception {
        // The xtc channel is set before registering, and reset puts pub back.
        Platconst.platform = "xtc";
        String user = newUser();
        // On this channel the phone info is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, uc.get().findViewById(R.id.info_phone).getVisibility());
        orderDialog();
        click(R.id.btn_1);
        // The QR dialog is the last child of contentView, because createDialog appends it.
        android.view.ViewGroup content = uc.get().findViewById(R.id.contentView);
        assertTrue(Device.waitFor(() -> "扫码订购".equals(((TextView) content.getChildAt(content.getChildCount() - 1)
                .findViewById(R.id.dialog_title)).getText().toString()), 5000));
        assertTrue(CzPurchaseView.mMiPayProcessing);
        // After one 2 s poll with the order unpaid the account must still be unbought; the extra
        // 500 ms wait gives that poll's answer time to arrive.
        Device.idle(Duration.ofSeconds(2));
        Device.waitFor(() -> false, 500);
        assertEquals("登录中", text(R.id.user_state));

        // Once the maker reports the order paid, the next poll ends it: lessons bought, the server
        // value recorded and the flag cleared by QrOrder.finish.
        StandIns.maker.setOrdersPaid(true);
        Device.idle(Duration.ofSeconds(2));
        assertTrue(Device.waitFor(() -> "已订购".equals(text(R.id.user_state)), 5000));
        assertTrue(Device.waitFor(() -> "1".equals(StandIns.maker.value(user, "lqsmibuy")), 5000));
        assertFalse(CzPurchaseView.mMiPayProcessing);
    }
}
