/*
 * Builds, configures and shows an Android ProgressDialog in one call, then returns it so the
 * caller can dismiss it later; UserCenterTool keeps the one it gets.
 */
package alipay;

import android.app.ProgressDialog;
import android.content.Context;

public class BaseHelper {

    public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message,
                                              boolean indeterminate, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }
}
