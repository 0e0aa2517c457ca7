/*
 * Builds the user center's GET requests to CzAndHttpGet.CzApiURL, each with a func number, and
 * turns the answers into calls on small callback interfaces. The answers are read line by line
 * through field. Requests about a key or an order carry the session, a seconds time stamp and an
 * MD5 signature made by signed. goAlipay hands the payment to AliManager. goAlipayQR first asks
 * the server for an order, then shows it as a QrOrder, which polls the order's state every 2 s
 * until it is paid or closed. Both payment paths set CzPurchaseView.mMiPayProcessing, and
 * QrOrder.finish clears it.
 */
package usercenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import alipay.AliManager;
import alipay.CzPurchaseView;
import alipay.PayTools;
import cn.lanbedor.wellanor.R;
import network.CzAndHttpGet;
import network.CzAsyncHttpListener;
import network.CzHttpNetworkUtils;
import wellanor.pyApp;

/**
 * The user center's requests to the maker's server. Answers are "key: value" lines; rst 0 is
 * success and rst 2 a session that is no longer valid. Pay callbacks get 3 when bought, 2 when the
 * login is no longer valid and -1 when the payment failed or was closed.
 */
public class UserCenterNet {

    /**
     * Receives a code and the raw answer; getAppHDResult always passes -1 as the code.
     */
    public interface CzNetResultCallback {
        void callFinish(int code, String result);
    }

    /**
     * readPayConfigFinish receives the parsed pack config along with the raw answer, the request
     * url and the mode; callFinish(-1) means the config could not be read.
     */
    public interface CzReadConfigCallback {
        void readPayConfigFinish(int price, String name, String desc, String result, String url, String boughtKey, String mode);

        void callFinish(int res);
    }

    /**
     * Receives the result code of a payment or restore attempt.
     */
    public interface CzPayUICallback {
        void callFinish(int res);
    }

    /** The promo of app (1 pub, 2 mi, 3 xtc) as "type|image", given with code -1 once answered. */
    public static void getAppHDResult(Context context, int app, final CzNetResultCallback callback) {
        String url = CzAndHttpGet.CzApiURL + "func=20&app=" + app;
        new CzAndHttpGet(context, new CzAsyncHttpListener() {
            @Override
            public void onComplete(String content) {
                // A failed request or an answer without '|' is dropped, so the callback is not
                // called at all in those cases.
                if (content != null && content.contains("|")) callback.callFinish(-1, content);
            }
        }, url).execute();
    }

    /** Reads the price, name, description and purchase key of this app's course pack; the answer closes the progress shown for it. */
    public static void readConfigIni(Context context, ViewGroup view, final String mode, final CzReadConfigCallback callback) {
        // url is final because the inner listener passes it back through readPayConfigFinish.
        final String url = CzAndHttpGet.CzApiURL + "func=21&app=" + context.getPackageName() + "&mode=" + mode;
        new CzAndHttpGet(context, new CzAsyncHttpListener() {
            @Override
            public void onComplete(String content) {
                // The progress closes before either outcome, including a failed request with null
                // content.
                UserCenterTool.closeCommonProgress();
                // Null content gives a null rst, which counts as failure here.
                if (!"0".equals(field(content, "rst"))) {
                    callback.callFinish(-1);
                    return;
                }
                // price is parsed as an int, so an rst 0 answer without a numeric price line
                // throws NumberFormatException on the main thread.
                callback.readPayConfigFinish(Integer.parseInt(field(content, "price")), field(content, "name"),
                        field(content, "desc"), content, url, field(content, "key"), mode);
            }
        }, url).execute();
    }

    /** Asks whether this account bought key; when it did, every lesson is bought here too. */
    public static void checkNewPurchaseRecord(final Context context, ViewGroup view, String session, String key,
                                              String mode, final CzPayUICallback callback) {
        // The key is sent as vn and is also covered by the signature.
        String url = CzAndHttpGet.CzApiURL + "func=5&vn=" + key + signed(session, key);
        new CzAndHttpGet(context, new CzAsyncHttpListener() {
            @Override
            public void onComplete(String content) {
                // The session check comes first, so rst 2 reports an expired login even when a
                // value line is present.
                if ("2".equals(field(content, "rst"))) {
                    callback.callFinish(2);
                } else if ("1".equals(field(content, "value"))) {
                    // A restore marks every lesson bought, not just the one key; the cast requires
                    // the application object to be a pyApp.
                    PayTools.writeAllBuyRecord((pyApp) context.getApplicationContext());
                    PayTools.showAToast(context, "已恢复购买", true);
                    callback.callFinish(3);
                } else {
                    PayTools.showAToast(context, "没有找到购买记录", true);
                    callback.callFinish(-1);
                }
            }
        }, url).execute();
    }

    /** Pays through Alipay on this device. */
    public static void goAlipay(Context context, ViewGroup view, String session, int price, String key,
                                String name, String desc, CzPayUICallback callback) {
        CzPurchaseView.mMiPayProcessing = true;
        AliManager manager = new AliManager(context, session, key, name, desc, view);
        manager.mPayUICallback = callback;
        // The price reaches executeOrder as its decimal string; for example, 30 becomes "30".
        manager.executeOrder(String.valueOf(price));
    }

    /** Shows the order as a QR code to pay with another phone, and waits until it is paid or closed. */
    public static void goAlipayQR(final Context context, final ViewGroup view, String userId, final String session,
                                  int price, final String key, final String name, String desc, final CzPayUICallback callback) {
        // The order request sends the user id, the price and the key, but the signature covers
        // only the session and the key.
        String url = CzAndHttpGet.CzApiURL + "func=22&uid=" + userId + "&price=" + price + "&vn=" + key
                + signed(session, key);
        new CzAndHttpGet(context, new CzAsyncHttpListener() {
            @Override
            public void onComplete(String content) {
                String rst = field(content, "rst");
                if (!"0".equals(rst)) {
                    // An rst of 2 becomes the login-expired result 2; any other non-zero or
                    // missing rst, including a failed request, becomes -1.
                    callback.callFinish("2".equals(rst) ? 2 : -1);
                    return;
                }
                // The processing flag is set only after the server has created the order.
                CzPurchaseView.mMiPayProcessing = true;
                // The od line becomes the order id polled by QrOrder, and the url line is the text
                // encoded into the QR image.
                new QrOrder(context, view, session, key, field(content, "od"), callback)
                        .show(name, field(content, "url"));
            }
        }, url).execute();
    }

    /** The session, time stamp and signature of a request about value, as the server checks them. */
    private static String signed(String session, String value) {
        // Each call takes a fresh time stamp; for example, session s1, ts 100 and value k give
        // &se=s1&ts=100&vs=md5(salt + "s1_100_k").
        String ts = CzHttpNetworkUtils.ts();
        return "&se=" + session + "&ts=" + ts
                + "&vs=" + CzHttpNetworkUtils.md5("YOUR_APP_SALT" + session + "_" + ts + "_" + value);
    }

    /** The value of a "key: value" line of content, or null. */
    static String field(String content, String key) {
        // Null content from a failed request gives null for every key.
        if (content == null) return null;
        for (String line : content.split("\n")) {
            // Only the first matching line counts, and the key must be followed by a colon and one
            // space, so "se" does not match a line "sex: 1". The value is trimmed, so "rst: 0 "
            // gives "0".
            if (line.startsWith(key + ": ")) return line.substring(key.length() + 2).trim();
        }
        return null;
    }

    /** A QR order on screen, asking the server every 2 s whether it was paid. */
    static class QrOrder implements Runnable, View.OnClickListener {
        private Context context;
        private ViewGroup parent;
        private String session, key, order;
        private CzPayUICallback callback;
        /**
         * dialog is null once the order has finished, and polls still in flight then do nothing.
         */
        private View dialog;
        /**
         * Polls are posted on this handler so that finish can remove a pending one.
         */
        private Handler handler = new Handler(Looper.getMainLooper());

        QrOrder(Context context, ViewGroup parent, String session, String key, String order, CzPayUICallback callback) {
            this.context = context;
            this.parent = parent;
            this.session = session;
            this.key = key;
            this.order = order;
            this.callback = callback;
        }

        void show(String name, String payUrl) {
            dialog = UserCenterTool.createDialog(context, parent, "扫码订购", name + "\n请用手机支付宝扫描二维码",
                    null, "关 闭", null, this);
            ImageView qr = new ImageView(context);
            // The QR image is inserted as child 2 of the layout that holds the message text.
            qr.setImageBitmap(qrBitmap(payUrl));
            ((ViewGroup) dialog.findViewById(R.id.dialog_msg).getParent()).addView(qr, 2);
            // The first poll runs 2 s after the dialog appears.
            handler.postDelayed(this, 2000);
        }

        /** Closed by the user. */
        @Override
        public void onClick(View v) {
            // btn1Text is null, so only the close button is shown, and any click here ends the
            // order with -1.
            finish(-1);
        }

        @Override
        public void run() {
            // Each poll signs the order id again with a fresh time stamp.
            String url = CzAndHttpGet.CzApiURL + "func=14&od=" + order + signed(session, order);
            new CzAndHttpGet(context, new CzAsyncHttpListener() {
                @Override
                public void onComplete(String content) {
                    if (dialog == null) return;
                    // Payment is detected by the raw text "done: 1" rather than through field, and
                    // a null answer counts as unpaid.
                    if (content != null && content.contains("done: 1")) {
                        // The key is reported to the server and every lesson is marked locally
                        // before the callback receives 3.
                        recordPurchase();
                        PayTools.writeAllBuyRecord((pyApp) context.getApplicationContext());
                        finish(3);
                    } else {
                        // While the order is unpaid, or a request failed, the check repeats every
                        // 2 s; the loop ends only through finish.
                        handler.postDelayed(QrOrder.this, 2000);
                    }
                }
            }, url).execute();
        }

        private void recordPurchase() {
            // Sends the key with vv=1 and the session's signature, and ignores the answer.
            new CzAndHttpGet(context, null, CzAndHttpGet.CzApiURL + "func=6&vn=" + key + "&vv=1"
                    + signed(session, key)).execute();
        }

        private void finish(int res) {
            // Removing the pending poll and nulling dialog together stop the loop, because a poll
            // already running sees the null dialog and returns.
            handler.removeCallbacks(this);
            if (dialog != null) parent.removeView(dialog);
            dialog = null;
            CzPurchaseView.mMiPayProcessing = false;
            callback.callFinish(res);
        }

        private static Bitmap qrBitmap(String text) {
            try {
                // Encodes at 240x240 px; a text that cannot be encoded throws WriterException,
                // which is rethrown unchecked.
                BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
                Bitmap bmp = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
                // Each set module becomes a black pixel and every other pixel white.
                for (int x = 0; x < m.getWidth(); x++)
                    for (int y = 0; y < m.getHeight(); y++)
                        bmp.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
                return bmp;
            } catch (WriterException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }
}
