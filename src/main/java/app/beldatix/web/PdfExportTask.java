/*
 * Carries the two steps of sharing an exported PDF. Mode 0 runs on PdfExporter's single-thread
 * executor: it prunes old cached reports, writes the bytes to a uniquely named file in the cache's
 * monthly-reports folder, and posts a mode 1 task to the UI thread with an empty message on
 * success or an error text. Mode 1 clears the exporter's saving flag and deletes the file if the
 * export is stale. Otherwise it opens a share chooser through a FileProvider URI and reports the
 * outcome to the callback.
 */
package app.beldatix.web;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.beldatix.android.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.UUID;

public final class PdfExportTask implements Runnable {
    public final int mode;
    public final PdfExporter exporter;
    /**
     * Holds the PDF bytes in mode 0 and the written File in mode 1.
     */
    public final Serializable payload;
    public final ExportCallback callback;
    /**
     * Holds the file name in mode 0. In mode 1 it holds the error message, which is empty on
     * success.
     */
    public final String text;
    /**
     * The exporter's generation when the export began, compared in mode 1 to detect a stale
     * result.
     */
    public final int generation;

    public PdfExportTask(PdfExporter pdfExporter, String fileName, byte[] pdf, int generation, ExportCallback exportCallback) {
        this.mode = 0;
        this.exporter = pdfExporter;
        this.text = fileName;
        this.payload = pdf;
        this.generation = generation;
        this.callback = exportCallback;
    }

    public PdfExportTask(PdfExporter pdfExporter, int generation, File file, ExportCallback exportCallback, String message) {
        this.mode = 1;
        this.exporter = pdfExporter;
        this.generation = generation;
        this.payload = file;
        this.callback = exportCallback;
        this.text = message;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0: {
                byte[] pdf = (byte[]) this.payload;
                PdfExporter pdfExporter = this.exporter;
                MainActivity mainActivity = pdfExporter.activity;
                // The name is a random UUID, a hyphen and the validated file name, so repeated
                // exports of the same report never overwrite each other.
                File file = new File(new File(mainActivity.getCacheDir(), "monthly-reports"), UUID.randomUUID() + "-" + this.text);
                boolean failed;
                try {
                    // Files last modified more than a day ago are removed before writing. With
                    // false, recent files are kept.
                    pdfExporter.deleteOldReports(false);
                    File parentFile = file.getParentFile();
                    // If the folder is still missing after mkdirs fails, this counts as a write
                    // failure.
                    if (!parentFile.isDirectory() && !parentFile.mkdirs()) {
                        throw new IOException();
                    }
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    try {
                        fileOutputStream.write(pdf);
                    } catch (Throwable error) {
                        try {
                            fileOutputStream.close();
                        } catch (Throwable closeError) {
                            error.addSuppressed(closeError);
                        }
                        throw error;
                    }
                    fileOutputStream.close();
                    failed = false;
                } catch (Exception e) {
                    // Failures are reported rather than thrown. The file is still passed on so
                    // that mode 1 can delete a partial file.
                    failed = true;
                }
                // The result goes to the UI thread, where the exporter's flags are updated and the
                // chooser is started.
                mainActivity.runOnUiThread(new PdfExportTask(pdfExporter, this.generation, file, this.callback, !failed ? "" : "Não foi possível preparar o PDF. Tente salvar o arquivo."));
                return;
            }
            default: {
                String message = this.text;
                PdfExporter pdfExporter = this.exporter;
                MainActivity mainActivity = pdfExporter.activity;
                // saving is cleared first, so a new export can begin whatever happens below.
                pdfExporter.saving = false;
                File file = (File) this.payload;
                // A newer export or a closed report makes this result stale
                if (pdfExporter.cancelled || this.generation != pdfExporter.generation) {
                    file.delete();
                    // A closed report (cancelled) gets no callback. A generation change alone
                    // reports "cancelled".
                    if (!pdfExporter.cancelled) {
                        this.callback.onResult("cancelled", "");
                        return;
                    }
                    return;
                }
                try {
                    // A nonempty message means mode 0 failed. Throwing here sends that message
                    // through the catch.
                    if (!message.isEmpty()) {
                        throw new IOException();
                    }
                    // getUriForFile throws if no provider with this authority covers the file, and
                    // the catch reports that.
                    Uri uri = FileProvider.getUriForFile(mainActivity, mainActivity.getPackageName() + ".reports", file);
                    Intent intent = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, uri);
                    // Read access to the URI is granted, and the clip data carries the grant
                    // through the chooser.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setClipData(ClipData.newRawUri("Relatório BeldaTix", uri));
                    mainActivity.startActivity(Intent.createChooser(intent, "Compartilhar relatório"));
                    // "opened" means the chooser was shown, not that the file was shared.
                    this.callback.onResult("opened", "");
                    return;
                } catch (Exception e) {
                    // The file is deleted only on failure. After a successful share it stays in
                    // the cache until deleteOldReports removes it a day later.
                    file.delete();
                    this.callback.onResult("", message.isEmpty() ? "Não foi possível abrir as opções de compartilhamento. Tente salvar o arquivo." : message);
                    return;
                }
            }
        }
    }
}
