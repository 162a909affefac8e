/*
 * Serves the web app's pages from APK assets inside a WebView and decides which navigations stay
 * in the view. For app URLs, the PathMatcher list held by assetLoader is tried in order, and the
 * first matcher whose https authority and path prefix fit opens the rest of the path as an asset.
 * Unmatched app URLs get an empty 404, and other URLs go to the network. Main-frame navigations to
 * outside https pages go to the activity's external opener, and the sign-in path starts a
 * background task instead of loading.
 */
package app.beldatix.web;

import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.beldatix.android.MainActivity;

import webkit.Holder;
import webkit.PathMatcher;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

public final class AssetWebViewClient extends WebViewClient {
    public final Holder assetLoader;
    public final MainActivity activity;

    public AssetWebViewClient(MainActivity mainActivity, Holder loader) {
        this.activity = mainActivity;
        this.assetLoader = loader;
    }

    @Override // android.webkit.WebViewClient
    public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        WebResourceResponse webResourceResponse;
        Uri url = webResourceRequest.getUrl();
        // Returning null lets the WebView load non-app URLs itself.
        if (!MainActivity.isAppUrl(url)) {
            return null;
        }
        // Root and logout paths are served by the bundled app shell
        if ("/".equals(url.getPath()) || "/logout".equals(url.getPath())) {
            url = Uri.parse("https://appassets.androidplatform.net/index.html");
        }
        // assetLoader.value is cast to a list of PathMatcher. The first matcher that fits wins.
        Iterator<PathMatcher> it = ((ArrayList<PathMatcher>) this.assetLoader.value).iterator();
        while (true) {
            if (!it.hasNext()) {
                webResourceResponse = null;
                break;
            }
            PathMatcher matcher = it.next();
            // A non-https URL never matches. Otherwise the authority must be equal and the path
            // must begin with the matcher's path.
            Holder handler = !url.getScheme().equals("https") ? null : (url.getAuthority().equals(matcher.authority) && url.getPath().startsWith(matcher.path)) ? matcher.handler : null;
            if (handler != null) {
                // replaceFirst reads matcher.path as a regex when stripping the path prefix.
                String path = url.getPath().replaceFirst(matcher.path, "");
                try {
                    Holder assetHelper = (Holder) handler.value;
                    // Drops one leading slash unless the path is a single character. For example,
                    // "/index.html" becomes "index.html", the relative form AssetManager.open
                    // takes, while "/" stays as it is.
                    String assetPath = (path.length() <= 1 || path.charAt(0) != '/') ? path : path.substring(1);
                    // handler.value holds another Holder whose value is cast to the activity, and
                    // that activity's assets are opened as a stream.
                    InputStream stream = ((MainActivity) assetHelper.value).getAssets().open(assetPath, AssetManager.ACCESS_STREAMING);
                    // .svgz assets are gzip data and are unpacked while being read. The MIME type
                    // is still guessed from the original path.
                    if (assetPath.endsWith(".svgz")) {
                        stream = new GZIPInputStream(stream);
                    }
                    webResourceResponse = new WebResourceResponse(Holder.guessMimeType(path), null, stream);
                } catch (IOException e) {
                    Log.e("WebViewAssetLoader", "Error opening asset path: ".concat(path), e);
                    webResourceResponse = new WebResourceResponse(null, null, null);
                }
                break;
            }
        }
        // Only when no matcher fits is an empty text/plain 404 built.
        return webResourceResponse == null ? new WebResourceResponse("text/plain", "UTF-8", 404, "Not Found", Collections.EMPTY_MAP, new ByteArrayInputStream(new byte[0])) : webResourceResponse;
    }

    @Override // android.webkit.WebViewClient
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        Uri url = webResourceRequest.getUrl();
        // Subframe navigations are always left to the WebView.
        if (!webResourceRequest.isForMainFrame()) {
            return false;
        }
        if (MainActivity.isAppUrl(url)) {
            // The sign-in path is never loaded. A sign-in task with mode 1 runs on the activity's
            // background executor, and the navigation is consumed.
            if ("/api/auth/google".equals(url.getPath())) {
                MainActivity.backgroundExecutor.execute(new GoogleSignInTask(this.activity, null, "", 1));
                return true;
            } else if ("/".equals(url.getPath()) || "/logout".equals(url.getPath())) {
                return false;
            }
        } else if ("https".equals(url.getScheme())) {
            this.activity.openExternal(url);
        }
        // Other app paths, non-https URLs and external https pages are all kept out of the WebView
        // by returning true.
        return true;
    }
}
