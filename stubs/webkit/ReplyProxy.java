// Stand-in for the reply proxy of the web library: hands a JSON message to the page as the data of
// a message event on window.
package webkit;

import android.webkit.WebView;

public final class ReplyProxy {
    public final WebView webView;

    public ReplyProxy(WebView webView) {
        this.webView = webView;
    }

    public final void postMessage(String json) {
        this.webView.evaluateJavascript("window.dispatchEvent(new MessageEvent('message', {data: " + json + "}))", null);
    }
}
