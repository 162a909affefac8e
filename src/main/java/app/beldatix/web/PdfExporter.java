/*
 * Coordinates exporting a validated PDF that arrives as Base64. A save launches the launcher
 * registered at construction with the file name, keeping the bytes and callback pending until a
 * result comes back. A share is written and opened by PdfExportTask on a single background thread.
 * pendingCallback and saving together allow one export at a time, cancelled refuses new exports,
 * and generation lets late share results be recognised as stale.
 */
package app.beldatix.web;

import android.text.format.DateUtils;
import android.util.Base64;

import app.beldatix.android.MainActivity;

import activity.ActivityResultContract;
import activity.ActivityResultLauncher;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PdfExporter {
    public final MainActivity activity;
    public final ActivityResultLauncher launcher;
    /**
     * A single thread, so share writes run one after another.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public byte[] pendingPdf;
    /**
     * Non-null while a save is waiting for its launcher result.
     */
    public ExportCallback pendingCallback;
    /**
     * PdfExportTask compares this with the value it captured; a mismatch makes its result stale.
     */
    public int generation;
    /**
     * True from queuing a share until its UI-thread step runs.
     */
    public boolean saving;
    /**
     * Blocks new exports and suppresses callbacks for stale share results.
     */
    public boolean cancelled;

    public PdfExporter(MainActivity activity) {
        this.activity = activity;
        this.launcher = activity.registerForActivityResult(new ActivityResultContract(0), new ResultCallback(2, this));
        deleteOldReports(false);
    }

    /**
     * Accepts only names like BeldaTix-YYYY-MM-saude.pdf with month 01–12, and actions "save" or
     * "share". 10666668 Base64 chars is the encoded size of 8,000,000 bytes: ceil(8000000/3)*4.
     */
    public static byte[] decodePdf(String base64, String fileName, String action) {
        if (!fileName.matches("BeldaTix-\\d{4}-(0[1-9]|1[0-2])-(completo|musculacao|saude)\\.pdf") || (!action.equals("save") && !action.equals("share")) || base64.length() > 10666668) {
            throw new IllegalArgumentException();
        }
        // The minimum length of 16 guarantees 8 bytes exist for the header check.
        byte[] decode = Base64.decode(base64, Base64.NO_WRAP);
        // 10666668 characters decode to at most 8,000,001 bytes, so this check enforces the exact
        // 8,000,000-byte cap.
        if (decode.length < 16 || decode.length > 8000000) {
            throw new IllegalArgumentException();
        }
        // The first 8 bytes, read as ASCII, must begin with "%PDF-1.". Malformed Base64 has
        // already thrown IllegalArgumentException in decode.
        if (!new String(decode, 0, 8, StandardCharsets.US_ASCII).startsWith("%PDF-1.")) {
            throw new IllegalArgumentException();
        }
        return decode;
    }

    public final void deleteOldReports(boolean removeAll) {
        File[] listFiles = new File(activity.getCacheDir(), "monthly-reports").listFiles();
        // listFiles returns null when the folder is missing or unreadable, and then nothing is
        // deleted.
        if (listFiles == null) return;
        for (File file : listFiles) {
            // removeAll deletes every file. Otherwise only files last modified more than
            // DAY_IN_MILLIS ago are deleted.
            if (removeAll || file.lastModified() < System.currentTimeMillis() - DateUtils.DAY_IN_MILLIS) {
                file.delete();
            }
        }
    }

    public final void exportPdf(String base64, String fileName, String action, ExportCallback exportCallback) {
        try {
            if (this.cancelled) {
                exportCallback.onResult("", "Reabra o relatório para exportar.");
                return;
            }
            // A save waiting for the launcher or a share in progress rejects the new request.
            if (this.pendingCallback != null || this.saving) {
                exportCallback.onResult("", "Já existe um PDF aguardando salvamento.");
                return;
            }
            // Invalid input throws IllegalArgumentException, which the catch reports as a failure.
            byte[] decode = decodePdf(base64, fileName, action);
            // Only "share" gets here besides "save", because decodePdf rejects every other action.
            if (!action.equals("save")) {
                this.saving = true;
                // saving is set before queuing, so a second request is refused at once.
                this.executor.execute(new PdfExportTask(this, fileName, decode, this.generation, exportCallback));
                return;
            }
            // The bytes and callback wait for the launcher's result. If launch throws, the catch
            // clears both.
            this.pendingPdf = decode;
            this.pendingCallback = exportCallback;
            this.launcher.launch(fileName);
        } catch (Exception e) {
            this.pendingPdf = null;
            this.pendingCallback = null;
            exportCallback.onResult("", "Não foi possível abrir o destino do PDF. Tente salvar o arquivo.");
        }
    }
}
