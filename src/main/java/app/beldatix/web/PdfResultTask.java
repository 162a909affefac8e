package app.beldatix.web;

/**
 * Runs on the UI thread after a save. An empty message means the bytes reached the destination.
 */
public final class PdfResultTask implements Runnable {
    public final PdfExporter exporter;
    public final ExportCallback callback;
    public final String message;

    public PdfResultTask(PdfExporter pdfExporter, ExportCallback exportCallback, String message) {
        this.exporter = pdfExporter;
        this.callback = exportCallback;
        this.message = message;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.exporter.saving = false;
        if (this.message.isEmpty()) {
            this.callback.onResult("saved", "");
            return;
        }
        this.callback.onResult("", this.message);
    }
}
