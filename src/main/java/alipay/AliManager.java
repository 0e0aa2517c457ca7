/*
 * Runs the Alipay purchase flow for one product, using a chain of callbacks. executeOrder builds
 * an unsigned order string and sends it to the app server (func 13) for signing.
 * ServerRsaSignListener then records the trade number (func 6) and hands the signed order to
 * PayTask on a background thread, whose result comes back through mHandler. A 9000 status triggers
 * a server check of the order (func 14). On done: 1, handlePaymentToBusServer stores the purchase
 * and reports 3 through payFinish; failures report -1. The static tradeNo and mProgress are shared
 * by every step and by all instances.
 */
package alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import wellanor.pyApp;

import network.CzAndHttpGet;
import network.CzAndHttpPost;
import network.CzAsyncHttpListener;
import network.CzHttpNetworkUtils;

import okhttp3.FormBody;

import usercenter.UserCenterNet;

public class AliManager {
    /**
     * Message code that mHandler's switch handles; the pay thread tags its result string with it.
     */
    private static final int RQF_PAY = 1;
    public static String TAG = "Alipay";
    private Context mContext;
    /**
     * Session string sent as se on server calls and mixed into the vs hash for the func 6 and func
     * 14 requests.
     */
    private String mSession;
    /**
     * Purchase key sent as vn: the trade number is recorded under key-outtradeno, and the bare key
     * is set to 1 once payment is confirmed.
     */
    String mNewBoughtAppKey;
    String mProductName;
    String mProductDescription;
    ViewGroup mPurchaseView;
    /**
     * May be null; payFinish calls it with 3 after a confirmed purchase and with -1 on failure.
     */
    public UserCenterNet.CzPayUICallback mPayUICallback;

    public AliManager(Context context,String session,String key,String productname,String description,ViewGroup thisview){
        mContext = context;
        mSession = session;
        mNewBoughtAppKey = key;
        mProductName = productname;
        mProductDescription = description;
        mPurchaseView = thisview;
    }

    /**
     * Entry point: it closes any open progress dialog before opening a new one, then builds the
     * order and sends it for signing; every later step runs from callbacks.
     */
    public void executeOrder(String price) {

        closeProgress();
        mProgress = BaseHelper.showProgress(mContext, null, "正在支付",
                false, true);
        String orderInfo = getOrderInfo(price);
        serverRsaSignOrder(orderInfo);
    }

    /**
     * create the order info. 创建订单信息
     *
     */
    private String getOrderInfo(String price) {
        // Fields are joined as key="value" pairs with &, quoted but not URL-encoded; the server
        // signs exactly this string, and sendToAliPay appends sign and sign_type to it unchanged.
        String orderInfo = "";

        // 签约合作者身份ID
        orderInfo += "partner=" + "\"" + "YOUR_PARTNER_ID" + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller=" + "\"" + "YOUR_PARTNER_ID" + "\"";

        // 商户网站唯一订单号
        tradeNo = getOutTradeNo();
        // getOutTradeNo stores the new number in the static tradeNo, which the later func 6 and
        // func 14 requests read, so it must run before them.
        orderInfo += "&out_trade_no=" + "\"" + tradeNo + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + mProductName + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + mProductDescription + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + price + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + "http://notify.example/alinotify.aspx" + "\"";
        return orderInfo;
    }

    /**
     * Takes the MMddHHmmss timestamp, appends a random int and keeps the first 15 characters, e.g.
     * "0312143055" + "1234567890" gives "031214305512345".
     */
    private String getOutTradeNo() {
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, 15);
        Log.d(TAG, "outTradeNo: " + key);
        return key;
    }

    /**
     * Asks the server (func 13) to sign the order; vs is the md5 of the salt, the order and the
     * current ts, and the reply goes to ServerRsaSignListener along with the same unsigned string.
     */
    private void serverRsaSignOrder(String orderInfo){
        String vs = CzHttpNetworkUtils.md5("YOUR_APP_SALT" + orderInfo + "_" + CzHttpNetworkUtils.ts());
        FormBody body = new FormBody.Builder()
                        .add("func","13")
                        .add("ts",CzHttpNetworkUtils.ts())
                        .add("st",orderInfo)
                        .add("vs",vs)
                        .build();

        CzAsyncHttpListener listener = new ServerRsaSignListener(orderInfo);
        CzAndHttpPost t = new CzAndHttpPost(mContext,listener);
        t.postOk3(body);
    }

    /**
     * Records tradeNo on the server with func 6 under the name key-outtradeno; it passes no
     * listener, so the reply is not checked.
     */
    private void sendOutTradeNoToLanbedorServer(){
        String ts = CzHttpNetworkUtils.ts();
        String vs = CzHttpNetworkUtils.md5("YOUR_APP_SALT"+mSession+"_"+ts+"_"+mNewBoughtAppKey+"-outtradeno_"+ tradeNo);
        String mRequestUrl = CzAndHttpGet.CzApiURL + "func=6&se=" + mSession
                + "&ts=" + ts + "&vn=" + mNewBoughtAppKey + "-outtradeno&vv=" + tradeNo + "&vs=" + vs;
        CzAndHttpGet t = new CzAndHttpGet(mContext, null, mRequestUrl);
        t.execute();
    }

    class ServerRsaSignListener implements CzAsyncHttpListener {

        String unsignedOrder;

        public ServerRsaSignListener(String unsignedOrder){
            this.unsignedOrder = unsignedOrder;
        }

        /**
         * Expects the first reply line to be "rst: N" and the second "sign: S", e.g. "rst:
         * 0\nsign: abc" gives rst 0 and sign abc.
         */
        @Override
        public void onComplete(String content) {

            if (content != null) {
                String[] rstAry = content.split("\n");
                int rst = -1;
                if (rstAry[0] != null) {
                    rst = Integer.valueOf(rstAry[0].split("rst: ")[1]);
                }

                // On success it returns early and leaves the progress dialog open for the payment
                // step; any other reply, including null, closes the dialog, shows an error toast
                // and reports -1.
                if (rst == 0) {

                    if (rstAry[1] != null) {
                        sendOutTradeNoToLanbedorServer();
                        String sign = rstAry[1].split("sign: ")[1];
                        Log.i(TAG,"签名订单信息:"+sign);
                        String noEnterSign = sign.replaceAll("\n","");
                        sendToAliPay(noEnterSign,unsignedOrder);
                    }
                    return;
                }
            }
            closeProgress();
            PayTools.showAToast(mContext, "与服务器通信时发生错误，请稍后再试", true);
            payFinish(-1);
        }
    }


    /**
     * The signature is URL-encoded before being quoted into the order; if UTF-8 were unsupported,
     * the raw signature would be used.
     */
    private void sendToAliPay(String ensignddata,String unsignedOrder){
        try {

            ensignddata = URLEncoder.encode(ensignddata, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final String orderInfo = unsignedOrder + "&sign=" + "\"" + ensignddata + "\"&sign_type=\"RSA\"";
        Log.i(TAG,"组装参数提交:"+orderInfo);
        // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread and passes the
        // result string back through mHandler; mContext must be an Activity here and in the UI
        // calls below, or the cast throws ClassCastException.
        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask((Activity) mContext);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(orderInfo,true);

                Message msg = new Message();
                msg.what = RQF_PAY;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };


        try {
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } catch (Exception e) {
            PayTools.showAToast(mContext,"与服务器通信时发生错误，请稍后再试",true);
        }

    }

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that created this AliManager.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RQF_PAY: {
                    Log.i(TAG, "AliPay返回结果=" + msg.obj);
                    PayResult payResult = new PayResult((String) msg.obj);

                    // resultStatus 为“9000”则代表支付成功
                    String resultInfo = payResult.getResultStatus();
                    Log.i(TAG, "AliPay返回处理结果=" + resultInfo);
                    // Status 9000 swaps the progress dialog for a verification one and asks the
                    // server to confirm. Any other status closes the dialog, shows a toast for
                    // 4000, 4006, 6001 or 6002 (or a generic network message for other codes) and
                    // reports -1.
                    if (resultInfo.equals("9000")) {

                        ((Activity) mContext).runOnUiThread(
                                new Runnable() {
                                    public void run() {

                                        closeProgress();
                                        mProgress = BaseHelper
                                                .showProgress(mContext, null,"正在校验购买课程", false, true);
                                    }

                                }

                        );

                        handlePaymentFotServerResponse();

                    } else {
                        closeProgress();
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        if (resultInfo.equals("4000")) {
                            PayTools.showAToast(mContext, "未安装支付宝", false);
                        }else if(resultInfo.equals("4006")){
                            PayTools.showAToast(mContext, "订单支付失败。", false);
                        } else if (resultInfo.equals("6001")) {
                            PayTools.showAToast(mContext, "用户中途取消支付操作。", false);
                        } else if (resultInfo.equals("6002")) {
                            PayTools.showAToast(mContext, "网络连接异常。", false);
                        } else {
                            PayTools.showAToast(mContext, "网络连接异常。", false);
                        }
                        payFinish(-1);
                    }
                    break;
                }
            }
        };
    };

    /**
     * Static, so one dialog is shared by all AliManager instances; closeProgress dismisses
     * whichever one is current.
     */
    static ProgressDialog mProgress;

    /**
     * It checks for null and catches dismiss errors, so several callbacks in the chain can call it
     * in turn.
     */
    static void closeProgress() {
        try {
            if (mProgress != null) {
                mProgress.dismiss();
                mProgress = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Static: getOrderInfo writes it and the func 6 and func 14 requests read it, so a newer order
     * replaces it for every instance.
     */
    private static String tradeNo;

    /**
     * Asks the server (func 14) whether order tradeNo is paid. done: 1 continues to
     * handlePaymentToBusServer, done: 0 reports -1, and a null or other reply reports nothing; the
     * progress dialog is closed in every case.
     */
    void handlePaymentFotServerResponse(){
        String ts = CzHttpNetworkUtils.ts();
        String vs = CzHttpNetworkUtils.md5("YOUR_APP_SALT"+mSession+"_"+ts+"_"+ tradeNo);
        String mRequestUrl = CzAndHttpGet.CzApiURL + "func=14&se=" + mSession
                + "&od=" + tradeNo + "&ts=" + CzHttpNetworkUtils.ts() + "&vs=" + vs;

        CzAsyncHttpListener listener = new CzAsyncHttpListener() {
            @Override
            public void onComplete(String content) {
                if (content != null) {
                    if (content.contains("done: 0")) {
                        //未支付
                        Log.e(TAG, "订单失败");
                        payFinish(-1);
                    } else if (content.contains("done: 1")) {
                        //已支付
                        Log.i(TAG, "商户返回订单成功");
                        handlePaymentToBusServer();
                    }
                }
                closeProgress();
            }
        };
        CzAndHttpGet t = new CzAndHttpGet(mContext, listener,mRequestUrl);
        t.execute();
    }

    /**
     * Runs after server confirmation: it sends the purchase value, marks all lessons bought
     * locally, shows a success dialog that can't be cancelled and reports 3.
     */
    void handlePaymentToBusServer() {
        setNewPurchaseValue();
        Log.i(TAG,"结束支付成功操作");
        PayTools.writeAllBuyRecord((pyApp) mContext.getApplicationContext(), mPurchaseView);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(false);
        builder.setTitle("提示");
        builder.setMessage("恭喜您购买成功");
        builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });
        builder.show();
        payFinish(3);
    }

    /** Ends the payment: 3 when bought, -1 when it failed or was left. */
    void payFinish(int res) {
        // Clears the static CzPurchaseView processing flag first, so it is reset even when no
        // callback is attached.
        CzPurchaseView.mMiPayProcessing = false;
        if (mPayUICallback != null) mPayUICallback.callFinish(res);
    }

    /**
     * Sets key to 1 on the server with func 6. The reply's rst is inverted into a done flag: rst 0
     * becomes 1, while any other rst or a null reply leaves 0. A 0 calls this method again, so it
     * repeats until the server answers rst: 0.
     */
    void setNewPurchaseValue(){
        String ts = CzHttpNetworkUtils.ts();
        String vs = CzHttpNetworkUtils.md5("YOUR_APP_SALT"+mSession+"_"+ts+"_"+ mNewBoughtAppKey);
        String mRequestUrl = CzAndHttpGet.CzApiURL + "func=6&se=" + mSession
                + "&ts=" + CzHttpNetworkUtils.ts() + "&vn=" + mNewBoughtAppKey + "&vv=1&vs=" + vs;

        CzAsyncHttpListener listener = new CzAsyncHttpListener() {

            @Override
            public void onComplete(String response) {

                int rst = 0;

                if (response != null) {
                    String[] rstAry = response.split("\n");
                    rst = -1;
                    if (rstAry[0] != null) {
                        rst = Integer.valueOf(rstAry[0].split("rst: ")[1]);
                    }
                    if (rst == 0) {
                        rst = 1;
                    }else {
                        rst = 0;
                    }
                }

                // 写入失败时重新提交
                if (rst == 0) {
                    setNewPurchaseValue();
                }
                closeProgress();
                Toast.makeText(mContext, "处理完毕", Toast.LENGTH_SHORT).show();

            }
        };
        CzAndHttpGet t = new CzAndHttpGet(mContext, listener,mRequestUrl);
        t.execute();
        Log.i(TAG,"写入购买记录");

    }

}
