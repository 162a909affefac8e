package app.beldatix.web;

import android.net.Uri;

import app.beldatix.android.MainActivity;

/**
 * Receives the Uri that a started screen answers, or null when it was cancelled. Mode 0 takes the
 * Auth Tab's answer for the MainActivity. Any other mode takes the save destination for the
 * PdfExporter.
 */
public final class ResultCallback {
    public final int mode;
    public final Object target;

    public ResultCallback(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    public final void onActivityResult(Uri uri) {
        switch (this.mode) {
            case 0:
                // The answer's query carries the sign-in result to the app shell.
                if (uri != null) {
                    ((MainActivity) this.target).webView.loadUrl(Uri.parse(MainActivity.APP_URL).buildUpon().encodedQuery(uri.getEncodedQuery()).build().toString());
                }
                return;
            default: {
                PdfExporter exporter = (PdfExporter) this.target;
                byte[] pdf = exporter.pendingPdf;
                ExportCallback callback = exporter.pendingCallback;
                exporter.pendingPdf = null;
                exporter.pendingCallback = null;
                // A closed report has dropped its waiting save, and nobody is told.
                if (callback == null) {
                    return;
                }
                if (uri == null) {
                    callback.onResult("cancelled", "");
                    return;
                }
                exporter.saving = true;
                exporter.executor.execute(new UriTask(exporter, uri, pdf, callback, 1));
                return;
            }
        }
    }
}
