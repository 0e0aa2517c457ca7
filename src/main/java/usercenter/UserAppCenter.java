/*
 * Shows an account screen with login state, subscription state, a promo image or app list fetched
 * from the server, and actions for login, registration, logout, purchase, restore, account
 * deletion and privacy consent. onCreate first resolves the product key and channel from the
 * package name, binds the buttons to the same click dispatcher, and requests the promo content.
 * onResume then re-reads stored credentials and purchase records through updateUserState. Fields
 * shared across callbacks carry state: dialogView holds the current overlay dialog, rightPageType
 * selects image or app list, and intentGoOut blocks a second browser launch until the activity
 * resumes.
 */
package usercenter;

import alipay.PayTools;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanbedor.wellanor.R;

import com.Platconst;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import wellanor.MainActivity;
import wellanor.pyApp;
import wellanor.pyBaseLayout;

import network.CzAndHttpGet;
import network.CzAsyncHttpListener;
import network.CzHttpNetworkUtils;

import privacy.PrivacyCenter;

public class UserAppCenter extends Activity {
    String TAG = UserAppCenter.class.getSimpleName();
    Activity context;
    ImageView imgVhd;
    TextView txtUserID;
    TextView txtState;
    View viewInnerDialogBg;
    View btnClose, btnLogin, btnRegist, btnLogout, btnDel, btnRecover, btnPri;
    View btnChangePage;
    View btnQRScan, btnVersion;
    RelativeLayout topLayout;
    View dialogView;
    /**
     * 0 at start; set from the first field of the promo reply, where 1 means an image and 5 means
     * the app list, then toggled between 5 and 0 by btnChangePage.
     */
    int rightPageType = 0;
    View btnDg;
    ViewGroup contentView;
    /**
     * Set by initBuyPara from the package name; it stays null when the package matches none of the
     * listed names.
     */
    String serv_buy_key;
    int serv_hd_app =1; //1: pub，2: mi，3: xtc，由包名判断
    /**
     * Copied from PayTools on every resume; when it is 1, leaving through close or back starts
     * MainActivity before this screen finishes.
     */
    int restartMainActivity =0;
    View appSwkd1, appSwkd2, appSwkd3, appSwdbz,appLqs, appXhzjc, appXhztg, appXskj, appSxs;
    /**
     * Request code handed to startActivityForResult when a scanned URL is opened.
     */
    int FLAG_GOTO_LANBEDOR_WEB = 2020;
    /**
     * Guard so only one browser launch happens per visit; set by openUrlByBrowser and reset in
     * onCreate and onResume.
     */
    boolean intentGoOut = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_userappcenter);
        contentView = findViewById(R.id.contentView);
        // Must run before updateAppHD, because serv_hd_app is sent with the promo request, and
        // before any click that picks store or app package names.
        initBuyPara();
        // bindButtonClick returns null when the layout lacks the id; that field then never equals
        // a clicked view, so its branch in the dispatcher simply never runs.
        btnChangePage = bindButtonClick(R.id.btn_changepage);
        btnClose = bindButtonClick(R.id.btn_close);
        btnLogin = bindButtonClick(R.id.btn_login);
        btnRegist = bindButtonClick(R.id.btn_reg);
        btnLogout = bindButtonClick(R.id.btn_logout);
        btnPri = bindButtonClick(R.id.btn_pri);
        btnDel = bindButtonClick(R.id.btn_del);
        btnDg = bindButtonClick(R.id.btn_dg);
        btnRecover = bindButtonClick(R.id.btn_recover);
        imgVhd = findViewById(R.id.img_hd);
        // The dialog background goes through the same dispatcher, so a tap hides it, but only
        // after the network check passes.
        viewInnerDialogBg = bindButtonClick(R.id.dialog_bg);
        btnQRScan= bindButtonClick(R.id.btn_qrscan);
        btnVersion= bindButtonClick(R.id.app_version);
        txtState = findViewById(R.id.user_state);
        txtUserID = findViewById(R.id.user_id);
        // INVISIBLE rather than GONE keeps the hidden phone info's space in the layout.
        if (Platconst.platform.equals("xtc")) { //小天才样版，限制
            findViewById(R.id.info_phone).setVisibility(View.INVISIBLE);
        }

        //version
        try {
            // The versionName goes onto app_version, which is also bound as btnVersion, so the
            // same view shows the version and opens the store listing.
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            String version = info.versionName;
            TextView txtView = findViewById(R.id.app_version);
            txtView.setText(version);
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }

        // Asynchronous; the image or app list appears only when the server reply arrives.
        updateAppHD();

        intentGoOut = false;
        // Long press on the promo image vibrates for 30 ms and reveals the inner dialog that holds
        // the QR scan and close options; returning false leaves the long press unconsumed.
        imgVhd.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Vibrator vibrator = (Vibrator)getSystemService(Activity.VIBRATOR_SERVICE);
                vibrator.vibrate(30);
                viewInnerDialogBg.setVisibility(View.VISIBLE);
                return false;
            }
        });
    }

    /**
     * Reads a QR code from the bitmap that imgVhd shows and opens the decoded text as a URL. The
     * progress dialog is posted to the main looper, and the worker posts its close on both the
     * early-exit path and the normal path.
     */
    void scanQrCode() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable()  { @Override public void run() {
            UserCenterTool.showCommonProgress(context, null,"正在识别二维码",false,false);
        }});

        // Copying the pixels and decoding run on a new thread so the UI thread is not blocked.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Nothing to read while the promo is not loaded or is not a picture: the
                // progress just closes.
                if (!(imgVhd.getDrawable() instanceof BitmapDrawable)) {
                    new Handler(Looper.getMainLooper()).post(new Runnable()  { @Override public void run() {
                        UserCenterTool.closeCommonProgress();
                    }});
                    return;
                }
                BitmapDrawable  drawable = (BitmapDrawable)imgVhd.getDrawable();
                Bitmap bm = drawable.getBitmap();
                int width = bm.getWidth();
                int height = bm.getHeight();
                // One ARGB int per pixel with the row stride equal to width; a 400x300 promo image
                // gives 120000 ints.
                int[] pix = new int[width * height];
                bm.getPixels(pix, 0, width, 0, 0, width, height);
                // RGBLuminanceSource turns the ARGB pixels into luminance, HybridBinarizer
                // thresholds them by local blocks, and QRCodeReader looks for a single QR code.
                RGBLuminanceSource source = new RGBLuminanceSource(width, height, pix);
                QRCodeReader reader = new QRCodeReader();
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                Result result = null;
                // Each of the three decode failures is only printed and leaves result null, so no
                // URL is opened and the progress just closes.
                try {
                    result = reader.decode(bitmap);
                } catch (FormatException e) {
                    e.printStackTrace();
                } catch (ChecksumException e) {
                    e.printStackTrace();
                } catch (NotFoundException e) {
                    e.printStackTrace();
                }
                if (result != null) {
                    String url = result.getText();
                    // Called from the worker thread; the intentGoOut guard inside decides whether
                    // the browser actually starts.
                    openUrlByBrowser(context,url);
                }

                Handler h = new Handler(Looper.getMainLooper());
                h.post(new Runnable()  { @Override public void run() {
                    UserCenterTool.closeCommonProgress();
                }});
            }
        }.start();
    }

    /**
     * Builds a BROWSABLE ACTION_VIEW intent from the decoded text; intentGoOut becomes true before
     * launching, so a second scan before the next onResume returns without opening anything.
     */
    private void openUrlByBrowser(Activity c, String url){
        if (intentGoOut) return;
        intentGoOut = true;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory("android.intent.category.BROWSABLE");
        intent.setData(Uri.parse(url));
        c.startActivityForResult(intent, FLAG_GOTO_LANBEDOR_WEB);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the browser or another activity re-arms openUrlByBrowser.
        intentGoOut = false;
        // The flag is read into the field before PayTools clears its stored copy, so it still
        // applies to this visit while the next visit starts from the store's cleared value.
        restartMainActivity = PayTools.getRestartActivity(this);
        // Refreshes the buttons after LoginActivity or a payment flow returns, since either can
        // change the stored session or purchase records.
        updateUserState();
        PayTools.clearRestartActivity(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed already finishes the activity; MainActivity is started first only
        // when the restart flag was 1.
        if (restartMainActivity==1) backStartActivity();
        finish();
    }

    /**
     * The stored keys uc_se and mi_userid decide the layout. With neither, only login and register
     * show. Otherwise logout and delete always show, and purchase and restore show unless
     * readAllBuyRecord returns 1. Example: uc_se stored, mi_userid absent, record 0 gives the
     * "登录中" state, the id line from uc_userid, and visible purchase and restore buttons. It
     * touches views, so callers on other threads wrap it in runOnUiThread.
     */
    void updateUserState() {
// 判断是否登录过
        String uc_se = UserCenterTool.getStringValueByKey(context, "uc_se");
        String mi_uid = UserCenterTool.getStringValueByKey(context, "mi_userid");
        if ((uc_se == null) && (mi_uid == null)) { //未登录过
            btnLogout.setVisibility(View.GONE);
            btnDg.setVisibility(View.GONE);
            btnRecover.setVisibility(View.GONE);
            btnDel.setVisibility(View.GONE);
            btnLogin.setVisibility(View.VISIBLE);
            btnRegist.setVisibility(View.VISIBLE);
            txtState.setText("未登录");
            txtUserID.setVisibility(View.GONE);
        } else { //登录过
            btnRegist.setVisibility(View.GONE);
            btnLogin.setVisibility(View.GONE);
            txtState.setText("登录中");
            txtUserID.setVisibility(View.VISIBLE);
            // When both keys are stored, mi_userid wins for the id line, because the uc_userid
            // branch runs only when mi_userid is null.
            if (mi_uid==null) {
                String uc_userId = UserCenterTool.getStringValueByKey(context, "uc_userid");
                txtUserID.setText("才智用户："+uc_userId);
            } else {
                txtUserID.setText("小米用户："+mi_uid);
            }
            //检查订阅情况
            int nPayState = PayTools.readAllBuyRecord(context);
            // A result of 1 overrides the state text set above; any other value keeps "登录中" and
            // offers purchase and restore.
            if (nPayState ==1) { //已购
                btnDg.setVisibility(View.GONE);
                btnRecover.setVisibility(View.GONE);
                txtState.setText("已订购");
            } else {
                btnDg.setVisibility(View.VISIBLE);
                btnRecover.setVisibility(View.VISIBLE);
            }
            btnDel.setVisibility(View.VISIBLE);
            btnLogout.setVisibility(View.VISIBLE);
        }
    }

    void updateAppHD() {
        // In this callback a code of -1 is the branch that carries the reply "type|payload".
        // Example: "1|banner.png" sets rightPageType 1 and loads the base URL plus "banner.png"
        // into imgVhd. "5|..." switches to the app list, and any other type changes rightPageType
        // without changing the view.
        UserCenterNet.getAppHDResult(context, serv_hd_app, new UserCenterNet.CzNetResultCallback() {
            @Override
            public void callFinish(int code, String result) {
                if (code == -1) {
                    String[] res = result.split("\\|");
                    rightPageType = Integer.valueOf(res[0]);
                    if (rightPageType == 1) {
                        // The base comes from the system property cz.hd.url, falling back to the
                        // built-in default base; the second reply field is appended as the file
                        // name.
                        String imgUrl = System.getProperty("cz.hd.url", "https://downloads.example/android/") + res[1];
                        // DiskCacheStrategy.NONE means the image is fetched again on each load
                        // instead of being served from Glide's disk cache.
                        Glide.with(context).load(imgUrl).asBitmap().diskCacheStrategy(DiskCacheStrategy.NONE).into(imgVhd);
                    } else if (rightPageType == 5) {
                        // The view changes are posted to the main looper so they run on the UI
                        // thread whatever thread delivered the reply.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable()  { @Override public void run() {
                            TextView v = findViewById(R.id.btn_changepage);
                            if (v!=null)  v.setText("活动");
                            findViewById(R.id.img_hd).setVisibility(View.GONE);
                            findViewById(R.id.layout_applist).setVisibility(View.VISIBLE);
                            showAppList();
                        }});
                    }
                }
            }
        });
    }

    /**
     * Binds the nine app entries. It runs each time the list is shown, and re-binding just
     * replaces each view's click listener. An id missing from the layout leaves its field null,
     * and that entry never matches in the click handler.
     */
    void showAppList() {
        appSwkd1 = bindAppButtonClick(R.id.id_swkd1);
        appSwkd2 = bindAppButtonClick(R.id.id_swkd2);
        appSwkd3 = bindAppButtonClick(R.id.id_swkd3);
        appSwdbz = bindAppButtonClick(R.id.id_swdbz);
        appLqs = bindAppButtonClick(R.id.id_lqscq);
        appXhzjc = bindAppButtonClick(R.id.id_xhzjc);
        appXhztg = bindAppButtonClick(R.id.id_xhztg);
        appXskj = bindAppButtonClick(R.id.id_xskj);
        appSxs = bindAppButtonClick(R.id.id_sxszj);
    }

    /**
     * Lower-cases Build.MANUFACTURER and returns true only for the value in the first case; an
     * empty name, a null name, the second case or any other value gives false.
     */
    boolean isHuawei() {
        String manufacturer= Build.MANUFACTURER;
        if(manufacturer!=null && manufacturer.length() > 0) {
            manufacturer  = manufacturer.toLowerCase();
            Log.i("manufacturer", "initView: "+manufacturer);
            switch (manufacturer) {
                case "huawei":
                    return true;
                case "xiaomi":
                    return false;
            }
        }
        return false;
    }

    void goAppStore(String packageName ) {
        String[] packNames = new String[]{};
        boolean ish = isHuawei();
        // Both lists hold the same ten store packages; only the first two entries swap places.
        String[] packNames_h = new String[]{"com.huawei.appmarket", "com.tencent.android.qqdownloader", "com.baidu.appsearch", "com.qihoo.appstore", "com.oppo.market", "com.bbk.appstore", "com.wandoujia.phoenix2", "com.yingyonghui.market", "com.hiapk.marketpho", "com.xiaomi.market"};
        String[] packNames_ooo = new String[]{"com.tencent.android.qqdownloader", "com.huawei.appmarket", "com.baidu.appsearch", "com.qihoo.appstore", "com.oppo.market", "com.bbk.appstore", "com.wandoujia.phoenix2", "com.yingyonghui.market", "com.hiapk.marketpho", "com.xiaomi.market"};
        if (ish) {
            packNames_ooo = packNames_h;
        }
        if (serv_hd_app == 1 || serv_hd_app == 2) packNames = packNames_ooo;
        if (serv_hd_app == 3) { //小天才直接打开应用市场
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            // NEW_TASK lets the store open as its own task when started from here.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return;
        }

        boolean isMarket = false;
        for (int i = 0; i < packNames.length; i++) {
            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launcher entry, so the loop skips to the next store and stops at the first hit.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packNames[i]);
            if (intent != null) {
                // Putting the details URI on the store's launch intent asks that store to open the
                // given app's page instead of its home screen.
                intent.setData(Uri.parse("market://details?id=" + packageName));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                isMarket = true;
                break;
            }
        }
        // Shown only when none of the candidate stores is installed, or when the channel produced
        // no candidate list.
        if (!isMarket) {
            Toast.makeText(context, "未安装腾讯应用宝", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps the tapped entry to a package name by channel: channels 1 and 2 both use the pub
     * variant and channel 3 uses the xtc variant, for example appSxs on channel 2 gives the sxspub
     * package. The swdbz entry uses one package for every channel.
     */
    View bindAppButtonClick(int id) {
        View v = findViewById(id);
        if (v == null)  return null;
        v.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String packageName = null;
                // Matching compares against the fields at click time, so they hold the views
                // returned by showAppList even though the listener was created before the
                // assignment.
                if (view == appSwkd1) {
                    if (serv_hd_app == 1 || serv_hd_app == 2) packageName = "cn.lanbedor.swkd1pub";
                    else if (serv_hd_app == 3) packageName = "cn.lanbedor.swkd1xtc";
                } else if (view == appSwkd2) {
                    if (serv_hd_app == 1 || serv_hd_app == 2) packageName = "cn.lanbedor.swkd2pub";
                    else if (serv_hd_app == 3) packageName = "cn.lanbedor.swkd2xtc";
                } else if (view == appSwkd3) {
                    if (serv_hd_app == 1 || serv_hd_app == 2) packageName = "cn.lanbedor.swkd3pub";
                    else if (serv_hd_app == 3) packageName = "cn.lanbedor.swkd3xtc";
                } else if (view == appLqs) {
                    if (serv_hd_app == 1 || serv_hd_app == 2) packageName = "cn.lanbedor.lqspub";
                    else if (serv_hd_app == 3) packageName = "cn.lanbedor.lqsxtc";
                } else if (view == appXskj) {
                    if (serv_hd_app == 1 || serv_hd_app == 2) packageName = "cn.lanbedor.xskjpub";
                    else if (serv_hd_app == 3) packageName = "cn.lanbedor.xskjxtc";
                } else if (view == appSwdbz) {
                    if (serv_hd_app == 1 || serv_hd_app == 2 || serv_hd_app == 3) packageName = "cn.lanbedor.swdbz";
                } else if (view == appSxs) {
                    if (serv_hd_app == 1 || serv_hd_app == 2) packageName = "cn.lanbedor.sxspub";
                    else if (serv_hd_app == 3) packageName = "cn.lanbedor.sxsxtc";
                } else if (view == appXhzjc) {
                    if (serv_hd_app == 1 || serv_hd_app == 2)  packageName = "cn.lanbedor.xhzjcpub";
                    else if (serv_hd_app == 3) packageName = "cn.lanbedor.xhzjcxtc";
                } else if (view == appXhztg) {
                    if (serv_hd_app == 1 || serv_hd_app == 2)  packageName = "cn.lanbedor.xhztgpub";
                    else if (serv_hd_app == 3) packageName = "cn.lanbedor.xhztgxtc";
                }
                // An unknown channel or an unmatched view leaves the name null, and the tap does
                // nothing.
                if (packageName == null) return;
                goAppStore(packageName);
            }
        });
        return v;
    }

    /**
     * Shared dispatcher for the screen's buttons. Every button except privacy first requires a
     * network, where checkNetworkInfo returning -1 means none, so that consent stays reachable
     * offline. The dispatch then compares the clicked view with the fields by identity; those
     * fields are filled from this method's return value before any click can happen.
     */
    View bindButtonClick(int id) {
        View v = findViewById(id);
        if (v == null)  return null;
        v.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view!=btnPri) {
                    int nState = CzHttpNetworkUtils.checkNetworkInfo(context);
                    if (nState == -1) { //无网络
                        PayTools.showAToast(context, "请连接网络", false);
                        return;
                    }
                }
                if (view == viewInnerDialogBg) {
                    viewInnerDialogBg.setVisibility(View.GONE);
                } else if (view == btnQRScan) {
                    viewInnerDialogBg.setVisibility(View.GONE);
                    scanQrCode();
                } else if (view == btnVersion) {
                    // Only the pub platform opens this app's own store listing; on other platforms
                    // the tap does nothing.
                    if (Platconst.platform.equals("pub")) goAppStore(context.getPackageName());
                } else if (view == btnClose) {
                    // Mirrors onBackPressed, so both ways out honour the restart flag.
                    if (restartMainActivity==1) backStartActivity();
                    finish();
                } else if (view == btnChangePage) {
                    Looper mainLooper = Looper.getMainLooper();
                    Handler handler = new Handler(mainLooper);
                    // Any state other than 5, including 1 for the image, switches to the app list;
                    // 5 switches back to the image and resets the type to 0.
                    handler.post(new Runnable() {  @Override  public void run() {
                            if (rightPageType == 5) {
                                rightPageType = 0;
                                ((TextView)btnChangePage).setText("应用");
                                findViewById(R.id.img_hd).setVisibility(View.VISIBLE);
                                findViewById(R.id.layout_applist).setVisibility(View.GONE);
                            } else {
                                rightPageType = 5;
                                ((TextView)btnChangePage).setText("活动");
                                findViewById(R.id.img_hd).setVisibility(View.GONE);
                                findViewById(R.id.layout_applist).setVisibility(View.VISIBLE);
                                showAppList();
                            }
                    }});
                } else if (view==btnLogout) { loginOut(); }
                else if (view==btnDel) {
                    // Deletion takes two steps: this confirmation, and then, only for btn_2, the
                    // revoke dialog that asks for the password.
                    runOnUiThread( new Runnable() { @Override  public void run() {
                         dialogView = UserCenterTool.createDialog(context, contentView,"提  示","删除个人信息将彻底清除您在我司与该账号相关的任何账号信息及应用购买记录，一旦删除无法恢复购买记录，请谨慎操作。若您仍想删除可联系我司客服操作。","不删除了","仍要注销",null,new View.OnClickListener() {
                            public void onClick(View v) {
                                // dialogView is cleared after removal so later handlers see that
                                // no dialog is open.
                                if (dialogView!=null) {
                                    ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                                    dialogView = null;
                                }
                                if (v.getId()==R.id.btn_2) {
                                    createRevokeDialog();
                                }
                            }                });
                    }});
                } else if (view==btnLogin) {
                    Intent intent = new Intent(UserAppCenter.this, LoginActivity.class);
                    // Mode 1 goes with the login button and mode 2 with the register button;
                    // LoginActivity reads the extra.
                    intent.putExtra("mode",1);
                    startActivity(intent);
                } else if (view==btnRegist) {
                    Intent intent = new Intent(UserAppCenter.this, LoginActivity.class);
                    intent.putExtra("mode",2);
                    startActivity(intent);
                } else if (view == btnPri) { //隐私
                    addPrivacy(contentView);
                } else if (view == btnRecover) {  //恢复
                    // Restore reads the config in "restore" mode, then checks for a new purchase
                    // record with the stored session and refreshes the state. Only the
                    // readPayConfigFinish path continues; the callFinish path ignores its result.
                    UserCenterNet.readConfigIni(context, contentView,"restore", new UserCenterNet.CzReadConfigCallback() {
                        @Override    public void readPayConfigFinish(int r, String r2, String r3, String r4, String r5,String newBoughtAppKey, String sMode) {
                            UserCenterTool.closeCommonProgress();
                            String ucse = UserCenterTool.getStringValueByKey(context, "uc_se");
                            // Proceeds only when the mode reported back is "restore"; any other
                            // mode just closes the progress.
                            if (sMode.equals("restore")) {
                                UserCenterNet.checkNewPurchaseRecord(context, contentView, ucse, newBoughtAppKey, sMode, new UserCenterNet.CzPayUICallback() {
                                    @Override                        public void callFinish(int res) {
                                        updateUserState();
                                    }
                                });
                            }
                        }
                        @Override         public void callFinish(int res) { }
                    });
                } else if (view == btnDg) { //登录后，没有购买，则订购
                    String mi_userid = UserCenterTool.getStringValueByKey(context, "mi_userid");
                    // A stored mi_userid blocks purchase. The dialog's btn_1 logs out, and either
                    // button removes the dialog.
                    if (mi_userid!=null) { //小米账号无法订购
                        dialogView = UserCenterTool.createDialog(context, contentView,"无 法 订 购","小米支付系统现已不支持支付功能，\n请退出登录后注册才智账号操作。","退出登录","返回", null,new View.OnClickListener() {
                            public void onClick(View v) {
                                ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                                if (v.getId()==R.id.btn_1) {
                                    loginOut();
                                } }});
                        return;
                    }
                    // The progress stays up until callFinish reports -1 or the purchase dialog's
                    // own flow takes over.
                    UserCenterTool.showCommonProgress(context, null,"读取订购信息",false,false);
                    UserCenterNet.readConfigIni(context, contentView,"purchase", new UserCenterNet.CzReadConfigCallback() {
                        @Override     public void callFinish(int res) {
                            if (res == -1) {
                                UserCenterTool.closeCommonProgress();
                            }
                        }
                        @Override
                        public void readPayConfigFinish(int nPrice, String proName, String proDesc, String resultStr, String currentURL, String newBoughtAppKey, String sMaster) {
                            Log.d(TAG, proName+", "+proDesc+", "+nPrice); //读取实时价格
                            // The price is an integer with a fixed ".00", so nPrice 18 shows as
                            // "订购价：18.00 元".
                            String strBuy = proName + "\n订购价：" + nPrice +".00 元";
                            dialogView = UserCenterTool.createDialog(context, contentView,"订 购",strBuy,"支付宝订购","返 回",null,new View.OnClickListener() {
                                public void onClick(View v) {
                                    if (v.getId()==R.id.btn_1) {
                                        String ucse = UserCenterTool.getStringValueByKey(context, "uc_se");
                                        // The xtc platform pays through goAlipayQR, which also
                                        // needs the stored uc_userid; every other platform uses
                                        // goAlipay with the session alone.
                                        if (Platconst.platform.equals("xtc")) { //小天才专用扫码
                                            String userid = UserCenterTool.getStringValueByKey(context, "uc_userid");
                                            UserCenterNet.goAlipayQR(context, contentView, userid, ucse, nPrice,newBoughtAppKey, proName, proDesc, new UserCenterNet.CzPayUICallback() {
                                                @Override
                                                public void callFinish(int res) {
                                                    // Result 3 refreshes the purchase state on the UI
                                                    // thread, 2 logs out, and -1 removes the dialog; any
                                                    // other result leaves the dialog as it is.
                                                    if (res == 3) {
                                                        context.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                updateUserState();
                                                            }
                                                        });
                                                    } else if (res == 2) { //登录校验不正确，退出登录
                                                        loginOut();
                                                    } else if (res == -1) {
                                                        if (dialogView!=null) {
                                                            ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                                                            dialogView = null;
                                                        }
                                                    }
                                                }
                                            });
                                        } else {
                                            UserCenterNet.goAlipay(context, contentView, ucse, nPrice, newBoughtAppKey, proName, proDesc, new UserCenterNet.CzPayUICallback() {
                                                @Override
                                                public void callFinish(int res) {
                                                    // Same result handling as the QR path: 3 refreshes,
                                                    // 2 logs out, -1 closes the dialog.
                                                    if (res == 3) {
                                                        context.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                updateUserState();
                                                            }
                                                        });
                                                    } else if (res == 2) { //登录校验不正确，退出登录
                                                        loginOut();
                                                    } else if (res == -1) {
                                                        if (dialogView!=null) {
                                                            ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                                                            dialogView = null;
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    } else if (v.getId()==R.id.btn_2) {
                                        // btn_2 only closes the purchase dialog.
                                        if (dialogView!=null) {
                                            ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                                            dialogView = null;
                                        }
                                    }
                                }
                            });
                        }
                    });

                }
            }
        });
        return v;
    }

    /**
     * Each purchase key covers two package names, for example the pub and mi builds of one
     * product. After that the channel comes from substrings of the whole package name.
     */
    void initBuyPara() {
        String packName = getPackageName();
        //自动判断哪个产品
        if (packName.equals("cn.lanbedor.xskjpub")||packName.equals("cn.lanbedor.xskjmi")) {
            serv_buy_key = "xskjmibuy";
        } else if (packName.equals("cn.lanbedor.swkd1pub")||packName.equals("cn.lanbedor.swkd1mi")) {
            serv_buy_key = "swkd1allbuy";
        } else if (packName.equals("cn.lanbedor.swkd2pub")||packName.equals("cn.lanbedor.swkd2mi")) {
            serv_buy_key = "swkd2allbuy";
        } else if (packName.equals("cn.lanbedor.swkd3pub")||packName.equals("cn.lanbedor.swkd3mi")) {
            serv_buy_key = "swkd3allbuy";
        } else if (packName.equals("cn.lanbedor.swdbzmi")||packName.equals("cn.lanbedor.swdbzpub")) {
            serv_buy_key = "swdbzallbuy";
        } else if (packName.equals("cn.lanbedor.sxspub")||packName.equals("cn.lanbedor.sxsmi")) {
            serv_buy_key = "sxsmibuy";
        } else if (packName.equals("cn.lanbedor.lqspub")||packName.equals("cn.lanbedor.wellanor")) {
            serv_buy_key = "lqsmibuy";
        } else if (packName.equals("cn.lanbedor.xhzjcmi")||packName.equals("cn.lanbedor.xhzjcpub")) {
            serv_buy_key = "xhzjcmibuy";
        } else if (packName.equals("cn.lanbedor.xhztgmi")||packName.equals("cn.lanbedor.xhztgpub")) {
            serv_buy_key = "xhztgmibuy";
        }
        // The order of the tests matters: "pub" wins over "mi" and "mi" over "xtc", so a name
        // containing both "mi" and "xtc" gives 2. A name with none of them, such as the wellanor
        // package, keeps the default 1.
        if (packName.contains("pub")) {
            serv_hd_app = 1;
        } else if (packName.contains("mi")) {
            serv_hd_app = 2;
        } else  if (packName.contains("xtc")) {
            serv_hd_app = 3;
        }
    }
    
    /**
     * Clears the purchase records first, then the three stored identity keys, so the refresh that
     * follows reads a logged-out state. The refresh goes through runOnUiThread because payment and
     * revoke callbacks also call this method.
     */
    void loginOut() {
        PayTools.clearAllBuyRecord((pyApp)context.getApplicationContext());
        UserCenterTool.setStringValueByKey(context, "uc_se", null);
        UserCenterTool.setStringValueByKey(context, "uc_userid", null);
        UserCenterTool.setStringValueByKey(context, "mi_userid", null);
        context.runOnUiThread(new Runnable() { @Override public void run() { updateUserState();  }});
    }

    void backStartActivity() {
        // Called just before finish, so MainActivity takes over when this screen closes.
        startActivity(new Intent(context, MainActivity.class));
    }

    /**
     * Adds a clickable, half-transparent black layer over the whole screen so touches cannot reach
     * the views below, then adds a centered consent panel on top. Agreeing stores privacy_agree 1,
     * ticks the checkbox and removes both views. Disagreeing stores 0, removes both, shows a
     * toast, and after 1500 ms sets isWantFinishMainAct and finishes this activity.
     */
    void addPrivacy(ViewGroup contentView) {
        pyApp pyapp = (pyApp)context.getApplicationContext();
        RelativeLayout priDtlView = new RelativeLayout(context);
        priDtlView.setClickable(true);
        priDtlView.setBackgroundColor(Color.parseColor("#000000"));
        priDtlView.setAlpha(0.5f);
        contentView.addView(priDtlView, new RelativeLayout.LayoutParams(pyapp.g_nScreenWidth, pyapp.g_nScreenHeight));

        pyBaseLayout privacyLayout = new pyBaseLayout(context);
        // The panel is 720 scaled units wide in landscape and 480 in portrait, and 600 high. On a
        // 1280x720 screen with scales of 1: w=720, h=600, x=(1280-720)/2=280, y=(720-600)/2=60.
        double w = (pyapp.g_nScreenWidth > pyapp.g_nScreenHeight) ? 720.0 * pyapp.g_nScaleX : 480.0 * pyapp.g_nScaleX;
        double h = 600.0 * pyapp.g_nScaleY;
        privacyLayout.setLayoutParams(new ViewGroup.LayoutParams((int) w, (int) h));
        int x = (int) ((pyapp.g_nScreenWidth - (int) w) * 0.5f);
        int y = (int) ((pyapp.g_nScreenHeight - h) * 0.5);
        privacyLayout.setX(x);
        privacyLayout.setY(y);

        LinearLayout inflate_privacy = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_privacy_pro, null);
        privacyLayout.addView(inflate_privacy);
        contentView.addView(privacyLayout);
        // bringToFront keeps the panel above the dim layer that was added first.
        privacyLayout.bringToFront();
        // The activity-level lookup finds the button because the inflated panel is already
        // attached to contentView.
        findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((CheckBox)findViewById(R.id.checkBox)).setChecked(true);
                        contentView.removeView(priDtlView);
                        contentView.removeView(privacyLayout);
                    }
                });
                // The stored flag also decides, in createRevokeDialog, whether the device's
                // ANDROID_ID is sent or a fixed marker is used instead.
                SharedPreferences sp = context.getSharedPreferences("privacy_agree", MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putInt("privacy_agree",1);
                edit.commit();
            }
        });
        findViewById(R.id.btn_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = context.getSharedPreferences("privacy_agree", MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putInt("privacy_agree",0);
                edit.commit();
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        contentView.removeView(priDtlView);
                        contentView.removeView(privacyLayout);
                        Toast.makeText(context,"请您同意隐私政策，否则无法处理网络请求",Toast.LENGTH_SHORT).show();
                        Handler h = new Handler();
                        // The 1500 ms delay lets the toast appear before the activity finishes;
                        // the static flag is set for the main activity to read.
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pyApp.isWantFinishMainAct = true;
                                finish();
                            }
                        }, 1500);
                    }
                });
            }
        });
        // The policy text is read from the yszc.txt asset on a worker thread and then shown in
        // xq_content on the UI thread.
        inflate_privacy.findViewById(R.id.yszc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        PrivacyCenter privacyCenter = new PrivacyCenter(context);
                        String str = privacyCenter.initAssets("yszc.txt");

                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final TextView textView = findViewById(R.id.xq_content);
                                textView.setText(str);
                                textView.setVisibility(View.VISIBLE);
                                // Waiting 300 ms gives layout time to place the newly visible
                                // text, so getTop is valid; the view then scrolls to 50 px above
                                // it.
                                contentView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ScrollView scrollView = findViewById(R.id.scrollView);
                                        scrollView.smoothScrollTo(scrollView.getScrollX(), textView.getTop() - 50);
                                    }
                                }, 300);

                            }
                        });
                    }
                };
                thread.start();
            }
        });
        // Same flow as the policy link, but it reads yhxy.txt into the same text view and replaces
        // whatever was shown before.
        inflate_privacy.findViewById(R.id.yhxy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        PrivacyCenter privacyCenter = new PrivacyCenter(context);
                        String str = privacyCenter.initAssets("yhxy.txt");

                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final TextView textView = findViewById(R.id.xq_content);
                                textView.setText(str);
                                textView.setVisibility(View.VISIBLE);
                                contentView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ScrollView scrollView = findViewById(R.id.scrollView);
                                        scrollView.smoothScrollTo(scrollView.getScrollX(), textView.getTop() - 50);
                                    }
                                }, 300);

                            }
                        });
                    }
                };
                thread.start();
            }
        });
    }

    /**
     * Shows the revoke dialog on the UI thread. Its close button only removes the dialog. The
     * revoke button sends a signed deletion request: on a reply of "success" it logs out, removes
     * the dialog and finishes; any other reply shows "输入有误".
     */
    void createRevokeDialog(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialogView = UserCenterTool.createRevoke(context, contentView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(v.getId() == R.id.btn_close) {
                            //关闭按钮
                            if(dialogView != null){
                                ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                                dialogView = null;
                            }
                        } else if(v.getId() == R.id.btn_goto_revoke) {
                            //注销按钮
                            if(dialogView == null){
                                // The revoke button does nothing once the dialog has been
                                // dismissed.
                                return;
                            }

                            dialogView.findViewById(R.id.edit_user_id);
                            // The account id comes from the stored uc_userid, not from anything
                            // typed into the dialog.
                            String user_id = UserCenterTool.getStringValueByKey(context,
                                    "uc_userid");
                            EditText edit_password = (EditText)dialogView.findViewById(R.id.edit_password);
                            String user_password = edit_password.getEditableText().toString();
                            // Both values must be non-empty; a user logged in only through
                            // mi_userid has no uc_userid and stops here.
                            if(TextUtils.isEmpty(user_id) || TextUtils.isEmpty(user_password)){
                                Toast.makeText(context,"请输入完整信息",Toast.LENGTH_LONG).show();
                                return;
                            }
                            // The device id is sent only after privacy consent was stored as
                            // nonzero; otherwise the literal marker no_auth_device is used in both
                            // the signature and the query.
                            String mac = "no_auth_device";
                            SharedPreferences sp = context.getSharedPreferences("privacy_agree", MODE_PRIVATE);
                            int is_agree = sp.getInt("privacy_agree", 0);
                            if (is_agree!=0) {
                                mac = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                            }

                            // One timestamp is signed and sent.
                            String ts = CzHttpNetworkUtils.ts();
                            // The signed string joins the constant prefix, the user id, the MD5 of
                            // the password, the timestamp and the device id with underscores. The
                            // same values go into the query so the server can rebuild the string
                            // and compare vs.
                            String str = "SIGN_SALT_PLACEHOLDER"+user_id+"_"+CzHttpNetworkUtils.md5(user_password)+"_"+ts+"_" + mac;
                            String vs = CzHttpNetworkUtils.md5(str);
                            // The password leaves the device only as its MD5, and func=32 selects
                            // the deletion call on the API base URL.
                            String req = "func=32&un=" + user_id + "&ps=" + CzHttpNetworkUtils.md5(user_password) + "&ts=" + ts + "&vs=" + vs + "&mac=" + mac;
                            String url = CzAndHttpGet.CzApiURL + req;
                            CzAndHttpGet cz = new CzAndHttpGet(context, new CzAsyncHttpListener() {
                                @Override
                                public void onComplete(String res) {
                                    if(res.equals("success")) {
                                        loginOut();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(context,"账户已注销",Toast.LENGTH_LONG).show();
                                                ((ViewGroup) dialogView.getParent()).removeView(dialogView);
                                                finish();
                                            }
                                        });
                                    } else {
                                        Toast.makeText(context, "输入有误",Toast.LENGTH_LONG).show();
                                    }
                                }
                            }, url);
                            // Runs the request asynchronously; its result arrives through
                            // onComplete.
                            cz.execute();
                        }
                    }
                });
            }
        });
    }
}
