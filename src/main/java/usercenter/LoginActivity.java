/*
 * One screen serves both login and registration: the intent extra mode, which defaults to 1, picks
 * the button label and is sent unchanged as the server's func number. A click checks that both
 * fields are filled, hashes the password, signs the request and sends it with CzAndHttpGet. An
 * answer with rst 0 and a session line stores the session and user id under uc_se and uc_userid,
 * then closes the screen. Any other answer toasts the server's msg or a fallback text.
 */
package usercenter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.lanbedor.wellanor.R;
import network.CzAndHttpGet;
import network.CzAsyncHttpListener;
import network.CzHttpNetworkUtils;

/**
 * Logs in (mode 1) or registers (mode 2) an account of the maker's server, then keeps its session
 * and user id for the user center.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    private int mode;
    private EditText editUserId, editPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Any value other than 2 gets the login label, but it is still sent as func just as it
        // came in.
        mode = getIntent().getIntExtra("mode", 1);
        editUserId = findViewById(R.id.edit_user_id);
        editPassword = findViewById(R.id.edit_password);
        Button ok = findViewById(R.id.btn_1);
        ok.setText(mode == 2 ? "注 册" : "登 录");
        ok.setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close) {
            finish();
            return;
        }
        final String userId = editUserId.getText().toString().trim();
        String password = editPassword.getText().toString();
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, "请输入完整信息", Toast.LENGTH_LONG).show();
            return;
        }
        // Only the MD5 of the password leaves the device, and that hash is also part of the
        // signature.
        String ps = CzHttpNetworkUtils.md5(password);
        String ts = CzHttpNetworkUtils.ts();
        // The signature covers the user id, the password hash and the time stamp joined by
        // underscores; for example, user a, hash h and ts 100 sign the salt followed by "a_h_100".
        String vs = CzHttpNetworkUtils.md5("YOUR_APP_SALT" + userId + "_" + ps + "_" + ts);
        String url = CzAndHttpGet.CzApiURL + "func=" + mode + "&un=" + userId + "&ps=" + ps + "&ts=" + ts + "&vs=" + vs;
        new CzAndHttpGet(this, new CzAsyncHttpListener() {
            @Override
            public void onComplete(String content) {
                String session = UserCenterNet.field(content, "se");
                // A failed request gives null content, so every field is null and the branch falls
                // through to the error toast with its fallback text.
                if ("0".equals(UserCenterNet.field(content, "rst")) && session != null) {
                    UserCenterTool.setStringValueByKey(LoginActivity.this, "uc_se", session);
                    UserCenterTool.setStringValueByKey(LoginActivity.this, "uc_userid", userId);
                    finish();
                } else {
                    String msg = UserCenterNet.field(content, "msg");
                    Toast.makeText(LoginActivity.this, msg != null ? msg : "连接服务器失败", Toast.LENGTH_LONG).show();
                }
            }
        }, url).execute();
    }
}
