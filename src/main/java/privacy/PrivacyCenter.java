package privacy;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the privacy texts shipped as assets.
 */
public class PrivacyCenter {
    private Context context;

    public PrivacyCenter(Context context) {
        this.context = context;
    }

    /** The whole text of the asset name, or "" when it cannot be read. */
    public String initAssets(String name) {
        try {
            InputStream in = context.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) > 0) out.write(buffer, 0, len);
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
