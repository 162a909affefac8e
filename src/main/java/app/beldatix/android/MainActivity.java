/*
 * Hosts the bundled web app in one WebView and bridges it to native code. The page calls
 * postMessage on the object registered as BeldaTix, and each JSON message becomes a PageMessage
 * run on the UI thread. Answers go back through sendReply and the ReplyProxy, which dispatches
 * them to the page as message events. Screens started for a result come back through
 * onActivityResult, which picks the callback by request code from resultCallbacks.
 */
package app.beldatix.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.beldatix.web.AssetWebViewClient;
import app.beldatix.web.DialogChromeClient;
import app.beldatix.web.PdfExporter;
import app.beldatix.web.RestAlarm;
import app.beldatix.web.ResultCallback;

import activity.ActivityResultContract;
import activity.ActivityResultLauncher;
import webkit.Holder;
import webkit.PathMatcher;
import webkit.ReplyProxy;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The one screen: a WebView showing the web app bundled in assets. The page talks to the native
 * parts through the BeldaTix object and gets its replies as message events.
 */
public final class MainActivity extends Activity {
    public static final String APP_HOST = "appassets.androidplatform.net";
    public static final String APP_URL = "https://" + APP_HOST + "/";
    /**
     * Static and single-threaded, so background tasks run one at a time in submission order and
     * are shared by every instance of the activity.
     */
    public static final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    // A launcher's request code is the index of its callback here.
    public final ArrayList<ResultCallback> resultCallbacks = new ArrayList<>();
    public WebView webView;
    public ReplyProxy replyProxy;
    public RestAlarm alarm;
    public PdfExporter exporter;
    public ActivityResultLauncher authTabLauncher;

    /**
     * Compares only the host, so an http URL on the app host also counts, and a Uri without a host
     * gives false.
     */
    public static boolean isAppUrl(Uri uri) {
        return APP_HOST.equals(uri.getHost());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        this.webView = webView;
        webView.getSettings().setJavaScriptEnabled(true);
        ArrayList<PathMatcher> matchers = new ArrayList<>();
        // The "/" prefix sends every path on the app host to the handler built around this
        // activity.
        matchers.add(new PathMatcher(APP_HOST, "/", new Holder(new Holder(this))));
        webView.setWebViewClient(new AssetWebViewClient(this, new Holder(matchers)));
        webView.setWebChromeClient(new DialogChromeClient(this));
        // Only methods annotated with JavascriptInterface, here postMessage, are reachable from
        // the page.
        webView.addJavascriptInterface(this, "BeldaTix");
        this.replyProxy = new ReplyProxy(webView);
        this.alarm = new RestAlarm(this);
        this.exporter = new PdfExporter(this);
        // Contract mode 1 starts the Intent it is given unchanged, and callback mode 0 loads the
        // answer's query into the app.
        this.authTabLauncher = registerForActivityResult(new ActivityResultContract(1), new ResultCallback(0, this));
        setContentView(webView);
        webView.loadUrl(APP_URL);
    }

    /** Messages {id, type, ...} from the page are handled on the UI thread. */
    @JavascriptInterface
    public final void postMessage(String json) {
        // WebView calls interface methods off the UI thread, so handling is posted to keep all
        // view work on the UI thread.
        runOnUiThread(new PageMessage(this, json));
    }

    public final void openExternal(Uri uri) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            // When no app takes the link, only a warning naming the scheme is logged, and the
            // caller is not told.
            Log.w("BeldaTix", "No app opens " + uri.getScheme() + " links");
        }
    }

    public final ActivityResultLauncher registerForActivityResult(ActivityResultContract contract, ResultCallback callback) {
        this.resultCallbacks.add(callback);
        // The new callback's index is the size minus one, so the first registration gets 0 and the
        // second gets 1; callbacks are never removed, so codes stay valid.
        return new ActivityResultLauncher(this, contract, this.resultCallbacks.size() - 1);
    }

    /**
     * Only request codes handed out by registerForActivityResult may arrive here, and an OK result
     * without data also yields null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled screen gives its callback null.
        this.resultCallbacks.get(requestCode).onActivityResult(resultCode == RESULT_OK && data != null ? data.getData() : null);
    }

    /** A null proxy (sign-in from a link) has nobody to answer. */
    public final void sendReply(ReplyProxy proxy, String requestId, JSONObject object) {
        if (proxy == null) {
            return;
        }
        try {
            // Overwrites any id already in the object, so the page can match the reply to its
            // request.
            object.put("id", requestId);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        proxy.postMessage(object.toString());
    }
}
