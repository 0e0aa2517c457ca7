package usercenter;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import alipay.BaseHelper;
import cn.lanbedor.wellanor.R;

public class UserCenterTool {
    private static ProgressDialog commonProgress;

    public static void showCommonProgress(Context context, String title, String msg, boolean indeterminate, boolean cancelable) {
        closeCommonProgress();
        commonProgress = BaseHelper.showProgress(context, title, msg, indeterminate, cancelable);
    }

    public static void closeCommonProgress() {
        if (commonProgress != null) {
            commonProgress.dismiss();
            commonProgress = null;
        }
    }

    /** The stored value, or null when none is stored. */
    public static String getStringValueByKey(Context c, String key) {
        return c.getSharedPreferences(key, 0).getString(key, null);
    }

    /** Stores value under key; null removes it. */
    public static void setStringValueByKey(Context c, String key, String value) {
        if (value == null) {
            c.getSharedPreferences(key, 0).edit().remove(key).commit();
        } else {
            c.getSharedPreferences(key, 0).edit().putString(key, value).commit();
        }
    }

    /**
     * Adds a dialog with title, message and the buttons btn_1 and btn_2 to parent and returns it.
     * A button without text is hidden. No caller gives a third button, so third is not shown.
     */
    public static View createDialog(Context context, ViewGroup parent, String title, String msg,
                                    String btn1Text, String btn2Text, String third, View.OnClickListener listener) {
        View dialog = LayoutInflater.from(context).inflate(R.layout.layout_dialog, parent, false);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.dialog_msg)).setText(msg);
        setButton((Button) dialog.findViewById(R.id.btn_1), btn1Text, listener);
        setButton((Button) dialog.findViewById(R.id.btn_2), btn2Text, listener);
        parent.addView(dialog);
        return dialog;
    }

    /** Adds the account revoke dialog, its user id filled in, to parent and returns it. */
    public static View createRevoke(Context context, ViewGroup parent, View.OnClickListener listener) {
        View dialog = LayoutInflater.from(context).inflate(R.layout.layout_revoke, parent, false);
        ((EditText) dialog.findViewById(R.id.edit_user_id)).setText(getStringValueByKey(context, "uc_userid"));
        dialog.findViewById(R.id.btn_goto_revoke).setOnClickListener(listener);
        dialog.findViewById(R.id.btn_close).setOnClickListener(listener);
        parent.addView(dialog);
        return dialog;
    }

    private static void setButton(Button button, String text, View.OnClickListener listener) {
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(listener);
    }
}
