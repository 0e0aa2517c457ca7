/*
 * Stand-in for the Alipay SDK's PayTask, which no registry serves. It opens no wallet: every
 * payment answers 6001 (the user left the payment) unless a test's own call has set the answer to
 * paid, which then answers 9000.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static boolean paid = false;

    /** For tests only: whether the next payments succeed. */
    public static void answerPaid(boolean isPaid) {
        paid = isPaid;
    }

    public PayTask(Activity activity) {
    }

    /** orderInfo must carry a sign; the answer is resultStatus={code};memo={text};result={orderInfo}. */
    public String pay(String orderInfo, boolean showLoading) {
        if (!orderInfo.contains("&sign=")) {
            return "resultStatus={4000};memo={订单未签名};result={}";
        }
        if (!paid) {
            return "resultStatus={6001};memo={用户中途取消};result={}";
        }
        return "resultStatus={9000};memo={};result={" + orderInfo + "}";
    }
}
