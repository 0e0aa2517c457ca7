/*
 * Sends a form body as a POST to CzAndHttpGet.CzApiURL on OkHttp's threads and passes the outcome
 * to one listener on the main thread. postOk3 enqueues the call. Both the failure path and the
 * response path end in deliver, which posts to the main looper, so the listener never runs on a
 * network thread.
 */
package network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * POST of a form to the maker's server (CzAndHttpGet.CzApiURL); the listener gets the body on the
 * main thread, or null when the request failed.
 */
public class CzAndHttpPost {
    private CzAsyncHttpListener listener;

    public CzAndHttpPost(Context context, CzAsyncHttpListener listener) {
        this.listener = listener;
    }

    public void postOk3(FormBody body) {
        Request request = new Request.Builder().url(CzAndHttpGet.CzApiURL).post(body).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A status outside 200 to 299 is delivered as null, the same as a network failure,
                // so the listener cannot tell the two apart.
                deliver(response.isSuccessful() ? response.body().string() : null);
            }
        });
    }

    private void deliver(final String content) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A listener is required here, because the call is made without a null check.
                listener.onComplete(content);
            }
        });
    }
}
