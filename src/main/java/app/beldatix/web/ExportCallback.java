package app.beldatix.web;

/**
 * Receives the end of one export. status is "opened", "saved" or "cancelled" with an empty error,
 * or empty with the error to show.
 */
public interface ExportCallback {
    void onResult(String status, String error);
}
