/*
 * Replaces the WebView's JavaScript alert and confirm boxes with native dialogs on the activity.
 * Each button and the cancel path resolves the page's JsResult through the listener classes, so
 * the script resumes once the user answers.
 */
package app.beldatix.web;

import android.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.beldatix.android.MainActivity;

public final class DialogChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public DialogChromeClient(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
        // OK uses mode 2, which confirms. Backing out cancels the result, which also ends the
        // alert.
        new AlertDialog.Builder(this.activity).setMessage(message).setPositiveButton("OK", new JsResultOkListener(jsResult, 2)).setOnCancelListener(new JsResultCancelListener(jsResult, 1)).show();
        // Returning true tells the WebView the dialog is handled here, so it waits for the
        // JsResult.
        return true;
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
        // Confirmar confirms (mode 0), Cancelar cancels (mode 1), and dismissing the dialog also
        // cancels, so the script's confirm() gets false.
        new AlertDialog.Builder(this.activity).setMessage(message).setPositiveButton("Confirmar", new JsResultOkListener(jsResult, 0)).setNegativeButton("Cancelar", new JsResultOkListener(jsResult, 1)).setOnCancelListener(new JsResultCancelListener(jsResult, 0)).show();
        return true;
    }
}
