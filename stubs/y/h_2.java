// Stand-in for the shrunk reply proxy of the web library: hands a JSON message to the page as the
// data of a message event on window.
package y;

import android.webkit.WebView;

public final class h_2 {
    public final WebView webView;

    public h_2(WebView webView) {
        this.webView = webView;
    }

    public final void a(String json) {
        this.webView.evaluateJavascript("window.dispatchEvent(new MessageEvent('message', {data: " + json + "}))", null);
    }
}
