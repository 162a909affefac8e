package app.beldatix.android;

import android.util.Log;

import app.beldatix.web.ExportCallback;
import app.beldatix.web.PdfExporter;
import app.beldatix.web.RestAlarm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message from the page, handled on the UI thread. It is also the export's callback, so the
 * export status goes back under the message's id.
 */
public final class PageMessage implements Runnable, ExportCallback {
    public final MainActivity activity;
    public final String json;
    public String id;

    public PageMessage(MainActivity activity, String json) {
        this.activity = activity;
        this.json = json;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity activity = this.activity;
        try {
            JSONObject message = new JSONObject(this.json);
            this.id = message.optString("id");
            switch (message.optString("type")) {
                case "restAlarm": {
                    // The page sends its state again to poll: a repeat changes nothing and returns
                    // the latest error.
                    RestAlarm alarm = activity.alarm;
                    alarm.schedule(message.optLong("endTime"), message.optBoolean("enabled"));
                    activity.sendReply(activity.replyProxy, this.id, new JSONObject().put("error", alarm.errorMessage));
                    return;
                }
                case "exportPdf":
                    activity.exporter.exportPdf(message.optString("base64"), message.optString("fileName"), message.optString("action"), this);
                    return;
                case "report": {
                    PdfExporter exporter = activity.exporter;
                    if (message.optBoolean("open")) {
                        // A new generation makes the results of earlier exports stale.
                        exporter.cancelled = false;
                        exporter.generation++;
                    } else {
                        // A save that waits for its destination is dropped with the report.
                        exporter.cancelled = true;
                        exporter.pendingPdf = null;
                        exporter.pendingCallback = null;
                    }
                    return;
                }
                default:
                    Log.w("BeldaTix", "Unknown page message: " + message.optString("type"));
            }
        } catch (JSONException e) {
            Log.w("BeldaTix", "Unreadable page message", e);
        }
    }

    @Override // app.beldatix.web.ExportCallback
    public final void onResult(String status, String error) {
        try {
            this.activity.sendReply(this.activity.replyProxy, this.id, new JSONObject().put("status", status).put("error", error));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
