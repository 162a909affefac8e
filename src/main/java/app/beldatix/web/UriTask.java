/*
 * Runs one of two deferred jobs chosen by mode. Mode 0, given the activity, opens a sign-in URI in
 * an auth tab styled as a dark bottom sheet three quarters of the screen high, inside a detected
 * browser package. It falls back to the activity's external opener, and then replies to the
 * waiting web message with an empty JSON object. Any other mode, given a PdfExporter, writes PDF
 * bytes to the given content URI and posts a PdfResultTask with an empty message on success or an
 * error text.
 */
package app.beldatix.web;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import app.beldatix.android.MainActivity;

import activity.ActivityResultLauncher;
import browser.BrowserResolver;
import browser.CustomTabsIntentBuilder;
import webkit.Holder;
import webkit.ReplyProxy;

import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONObject;

public final class UriTask implements Runnable {
    public final int mode;
    /**
     * The MainActivity in mode 0 and the PdfExporter otherwise.
     */
    public final Object target;
    public final Uri uri;
    /**
     * The ReplyProxy in mode 0 and the PDF bytes otherwise.
     */
    public final Object payload;
    /**
     * The String passed to sendReply in mode 0 and the ExportCallback otherwise.
     */
    public final Object extra;

    public UriTask(Object target, Uri uri, Object payload, Object extra, int mode) {
        this.mode = mode;
        this.target = target;
        this.uri = uri;
        this.payload = payload;
        this.extra = extra;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Uri uri = this.uri;
        switch (this.mode) {
            case 0: {
                MainActivity activity = (MainActivity) this.target;
                // A destroyed or finishing activity skips the launch but still sends the reply
                // below.
                if (!activity.isDestroyed() && !activity.isFinishing()) {
                    try {
                        String packageName = BrowserResolver.findBrowserPackage(activity);
                        // With no browser package found, the URI goes to the external opener.
                        if (packageName == null) {
                            activity.openExternal(uri);
                        } else {
                            // Bottom sheet covering three quarters of the screen
                            int initialHeight = Math.max(1,
                                    Math.round(activity.getResources().getDisplayMetrics().heightPixels * 0.75F));
                            CustomTabsIntentBuilder builder = new CustomTabsIntentBuilder();
                            Intent builderIntent = builder.intent;
                            builderIntent.putExtra("androidx.browser.customtabs.extra.COLOR_SCHEME", 2);
                            // The OR with 0xff000000 forces a fully opaque colour.
                            int toolbarColor = Color.rgb(19, 23, 29) | 0xff000000;
                            Bundle colorBundle = new Bundle();
                            colorBundle.putInt("android.support.customtabs.extra.TOOLBAR_COLOR", toolbarColor);
                            builder.colorSchemeBundle = colorBundle;
                            builderIntent.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
                            builder.shareState = 2;
                            builderIntent.putExtra("android.support.customtabs.extra.SHARE_MENU_ITEM", false);
                            if (initialHeight <= 0) {
                                throw new IllegalArgumentException("Invalid value for the initialHeightPx argument");
                            }
                            builderIntent.putExtra("androidx.browser.customtabs.extra.INITIAL_ACTIVITY_HEIGHT_PX", initialHeight);
                            builderIntent.putExtra("androidx.browser.customtabs.extra.ACTIVITY_HEIGHT_RESIZE_BEHAVIOR", 1);
                            builderIntent.putExtra("androidx.browser.customtabs.extra.TOOLBAR_CORNER_RADIUS_DP", 16);
                            builderIntent.putExtra("androidx.browser.customtabs.extra.DISABLE_BACKGROUND_INTERACTION", true);
                            // Its value is used below as the Intent whose extras, set above, are
                            // copied into the auth intent.
                            Holder customTabsIntent = builder.build();
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The auth intent is built separately: it is marked as an auth-tab
                            // launch, given a null session binder if none is present, and then
                            // given every tab extra.
                            intent.putExtra("androidx.browser.auth.extra.LAUNCH_AUTH_TAB", true);
                            if (!intent.hasExtra("android.support.customtabs.extra.SESSION")) {
                                Bundle sessionBundle = new Bundle();
                                sessionBundle.putBinder("android.support.customtabs.extra.SESSION", null);
                                intent.putExtras(sessionBundle);
                            }
                            intent.putExtras(new Bundle());
                            intent.putExtras((Intent) customTabsIntent.value);
                            // Setting the package sends the intent only to the detected browser.
                            intent.setPackage(packageName);
                            ActivityResultLauncher launcher = activity.authTabLauncher;
                            intent.setData(uri);
                            intent.putExtra("androidx.browser.auth.extra.REDIRECT_SCHEME", "beldatix");
                            launcher.launch(intent);
                        }
                    } catch (RuntimeException e) {
                        Log.w("BeldaTixLogin", "Custom Tab unavailable: ".concat(e.getClass().getSimpleName()));
                        activity.openExternal(uri);
                    }
                }
                // Reached on every path, so the page gets an answer whether or not a tab opened.
                activity.sendReply((ReplyProxy) this.payload, (String) this.extra, new JSONObject());
                return;
            }
            default: {
                byte[] pdf = (byte[]) this.payload;
                PdfExporter exporter = (PdfExporter) this.target;
                MainActivity activity = exporter.activity;
                // The error text is the default and is cleared only after a full write and close.
                String message = "Não foi possível salvar o PDF no destino escolhido.";
                boolean failed;
                try {
                    // "wt" opens the target for writing and truncates it, so a longer existing
                    // file keeps none of its old tail.
                    OutputStream outputStream = activity.getContentResolver().openOutputStream(uri, "wt");
                    try {
                        // openOutputStream may return null, and that is treated as an I/O failure.
                        if (outputStream == null) {
                            throw new IOException();
                        }
                        outputStream.write(pdf);
                    } catch (Throwable error) {
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (Throwable closeError) {
                                error.addSuppressed(closeError);
                            }
                        }
                        throw error;
                    }
                    outputStream.close();
                    failed = false;
                } catch (Exception e) {
                    failed = true;
                }
                if (!failed) {
                    message = "";
                }
                // The result is posted to the UI thread with the callback taken from extra.
                activity.runOnUiThread(new PdfResultTask(exporter, (ExportCallback) this.extra, message));
                return;
            }
        }
    }
}
