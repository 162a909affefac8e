/*
 * Cancels the wrapped JsResult when its dialog is dismissed without a button. Both modes do the
 * same thing, and DialogChromeClient passes 0 for confirm dialogs and 1 for alerts.
 */
package app.beldatix.web;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class JsResultCancelListener implements DialogInterface.OnCancelListener {
    public final int mode;
    public final JsResult result;

    public JsResultCancelListener(JsResult result, int mode) {
        this.mode = mode;
        this.result = result;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialog) {
        switch (this.mode) {
            case 0:
                this.result.cancel();
                return;
            default:
                this.result.cancel();
                return;
        }
    }
}
