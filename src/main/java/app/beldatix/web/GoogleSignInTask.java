package app.beldatix.web;

import android.net.Uri;

import app.beldatix.android.MainActivity;
import app.beldatix.android.R;

import webkit.ReplyProxy;

/**
 * Runs on the background executor and opens the server's sign-in address on the UI thread. mode
 * tells where the sign-in came from (1: a link in the page); every mode opens the same address.
 */
public final class GoogleSignInTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final ReplyProxy proxy;
    public final String requestId;

    public GoogleSignInTask(MainActivity mainActivity, ReplyProxy proxy, String requestId, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.proxy = proxy;
        this.requestId = requestId;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity activity = this.activity;
        // The browser opens the server; the app itself never calls it.
        Uri uri = Uri.parse(activity.getString(R.string.server_url) + "/api/auth/google");
        activity.runOnUiThread(new UriTask(activity, uri, this.proxy, this.requestId, 0));
    }
}
