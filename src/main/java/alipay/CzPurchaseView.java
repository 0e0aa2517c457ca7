package alipay;

public class CzPurchaseView {
    /** True while a payment is under way. */
    public static boolean mMiPayProcessing = false;
}
