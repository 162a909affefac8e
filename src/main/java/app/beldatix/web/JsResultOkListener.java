/*
 * Answers a JavaScript dialog's JsResult when a button is clicked, choosing the action by the mode
 * given at creation. Mode 1 cancels; mode 0 and every other value confirm. DialogChromeClient
 * passes 0 for Confirmar, 1 for Cancelar and 2 for the alert's OK.
 */
package app.beldatix.web;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class JsResultOkListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final JsResult result;

    public JsResultOkListener(JsResult result, int mode) {
        this.mode = mode;
        this.result = result;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                this.result.confirm();
                return;
            case 1:
                this.result.cancel();
                return;
            default:
                this.result.confirm();
                return;
        }
    }
}
