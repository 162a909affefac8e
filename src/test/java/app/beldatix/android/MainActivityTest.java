/*
 * Robolectric tests drive the activity the way the page and the system would: through postMessage,
 * the WebView and chrome clients, and results delivered to started screens. Replies are read back
 * from the last script the WebView evaluated, so each check sees only the newest reply. Work that
 * hops to a background executor and back to the UI thread needs settle() before its effects show.
 */
package app.beldatix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.webkit.JsResult;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The expected report bytes, which begin with a PDF header; PDF64 is their base64 form as the
     * page sends it, and shares and saves are checked against these bytes.
     */
    static final byte[] PDF = "%PDF-1.4 relatório de teste".getBytes();
    static final String PDF64 = java.util.Base64.getEncoder().encodeToString(PDF);
    /**
     * A file name the exporter accepts; invalidReportsAreRefused raises only its middle number by
     * one and is refused.
     */
    static final String NAME = "BeldaTix-2026-12-saude.pdf";

    MainActivity activity;

    MainActivity start() {
        // setup runs the activity through create, start and resume, so onCreate has built the
        // WebView and loaded the app.
        return activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** What the page receives: the data of the last message event. */
    JSONObject reply() throws Exception {
        String js = shadowOf(activity.webView).getLastEvaluatedJavascript();
        // The evaluated script has the form window.dispatchEvent(new MessageEvent('message',
        // {data: json})); adding 7 skips the characters of "{data: ", and cutting 2 from the end
        // drops the two closing parentheses.
        return new JSONObject(js.substring(js.indexOf("{data: ") + 7, js.length() - 2));
    }

    JSONObject post(String json) throws Exception {
        activity.postMessage(json);
        // Settles before reading, so replies produced by background work are in place.
        settle();
        return reply();
    }

    void export(String id, String fileName, String base64, String action) {
        // The message is written with unquoted names and single quotes, which the lenient org.json
        // parser accepts; nothing is settled here, so each test picks when background work runs.
        activity.postMessage("{id: '" + id + "', type: 'exportPdf', base64: '" + base64 + "', fileName: '" + fileName + "', action: '" + action + "'}");
    }

    JSONObject restAlarm(String id, long endTime) throws Exception {
        // The alarm is always sent as enabled, and the tests vary only the id and the end time.
        return post("{id: '" + id + "', type: 'restAlarm', endTime: " + endTime + ", enabled: true}");
    }

    /** Lets the background work and the UI thread tasks that it posts finish. */
    void settle() throws Exception {
        // Waiting on an empty task returns only after every earlier task on this single-thread
        // executor has run.
        MainActivity.backgroundExecutor.submit(() -> {}).get();
        // Same wait for the exporter's executor, which runs the writes of saves.
        activity.exporter.executor.submit(() -> {}).get();
        // Runs last because the background tasks post their results to the main looper; tasks that
        // these post to an executor again are not waited for.
        shadowOf(Looper.getMainLooper()).idle();
    }

    WebViewClient client() {
        return shadowOf(activity.webView).getWebViewClient();
    }

    /**
     * A minimal GET with a gesture and no headers, for the main frame or a subframe, enough for
     * the client's routing checks.
     */
    static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void startLoadsTheAppAndPrunesReportsOlderThanADay() throws Exception {
        File reports = new File(RuntimeEnvironment.getApplication().getCacheDir(), "monthly-reports");
        reports.mkdirs();
        File old = new File(reports, "old.pdf");
        File recent = new File(reports, "recent.pdf");
        old.createNewFile();
        recent.createNewFile();
        // Two days (2 × 86400000 ms) back puts old past the one-day limit, while recent keeps the
        // current time.
        old.setLastModified(System.currentTimeMillis() - 2 * 86400000L);
        start();
        // Pruning has happened by the time setup() returns, as has the load of APP_URL.
        assertEquals("https://appassets.androidplatform.net/", shadowOf(activity.webView).getLastLoadedUrl());
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }

    @Test
    public void appUrlsAreServedFromAssets() throws Exception {
        start();
        // A main-frame request for an app path that is not a file gets the HTML page with the
        // sign-in text.
        WebResourceResponse index = client().shouldInterceptRequest(activity.webView, request("https://appassets.androidplatform.net/logout", true));
        assertEquals("text/html", index.getMimeType());
        assertTrue(new String(index.getData().readAllBytes()).contains("Entrar com Google"));
        // An app path naming a file that does not exist still gets a response, only without data.
        WebResourceResponse missing = client().shouldInterceptRequest(activity.webView, request("https://appassets.androidplatform.net/nada.js", true));
        // WebView answers a response without a body with a 404.
        assertNull(missing.getData());
        // Plain http never gets an asset, nor the network.
        WebResourceResponse http = client().shouldInterceptRequest(activity.webView, request("http://appassets.androidplatform.net/index.html", true));
        assertEquals(404, http.getStatusCode());
        assertEquals(0, http.getData().readAllBytes().length);
        // Other hosts get null, so WebView fetches them itself.
        assertNull(client().shouldInterceptRequest(activity.webView, request("https://example.com/", true)));
    }

    @Test
    public void linksFollowThePolicy() throws Exception {
        start();
        // A subframe on another host stays in the WebView.
        assertFalse(client().shouldOverrideUrlLoading(activity.webView, request("https://example.com/frame", false)));
        // The app root stays in the WebView; the next two links return true yet start nothing, as
        // checked right after them.
        assertFalse(client().shouldOverrideUrlLoading(activity.webView, request("https://appassets.androidplatform.net/", true)));
        assertTrue(client().shouldOverrideUrlLoading(activity.webView, request("https://appassets.androidplatform.net/outra", true)));
        assertTrue(client().shouldOverrideUrlLoading(activity.webView, request("mailto:a@b.c", true)));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Only the external https link opens outside, as a VIEW intent for that URL.
        assertTrue(client().shouldOverrideUrlLoading(activity.webView, request("https://example.com/ajuda", true)));
        Intent external = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("https://example.com/ajuda", external.getDataString());
    }

    @Test
    public void signInOpensAnAuthTabOnTheDefaultBrowserAndTakesItsAnswer() throws Exception {
        start();
        ComponentName browser = new ComponentName("org.browser", "org.browser.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter https = new IntentFilter(Intent.ACTION_VIEW);
        // The DEFAULT category matters because the default-browser lookup resolves with
        // MATCH_DEFAULT_ONLY.
        https.addCategory(Intent.CATEGORY_DEFAULT);
        https.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, https);
        // The sign-in path is intercepted; settle() lets the sign-in task run on the background
        // executor and post the tab launch to the UI thread.
        assertTrue(client().shouldOverrideUrlLoading(activity.webView, request("https://appassets.androidplatform.net/api/auth/google", true)));
        settle();
        Intent tab = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("org.browser", tab.getPackage());
        // The address is the server_url string resource followed by /api/auth/google.
        assertEquals("https://beldatix.example/api/auth/google", tab.getDataString());
        assertTrue(tab.getBooleanExtra("androidx.browser.auth.extra.LAUNCH_AUTH_TAB", false));
        assertEquals("beldatix", tab.getStringExtra("androidx.browser.auth.extra.REDIRECT_SCHEME"));
        assertEquals(0xff13171d, tab.getIntExtra("android.support.customtabs.extra.TOOLBAR_COLOR", 0));
        shadowOf(activity).receiveResult(tab, Activity.RESULT_OK, new Intent().setData(Uri.parse("beldatix://auth?token=abc")));
        assertEquals("https://appassets.androidplatform.net/?token=abc", shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void signInWithoutABrowserOpensOutside() throws Exception {
        start();
        // With no browser registered, the same path falls back to a plain VIEW intent started
        // without a result.
        client().shouldOverrideUrlLoading(activity.webView, request("https://appassets.androidplatform.net/api/auth/google", true));
        settle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://beldatix.example/api/auth/google", view.getDataString());
    }

    @Test
    public void dialogsResolveTheirJsCalls() {
        start();
        boolean[] confirmed = new boolean[3];
        for (int i = 0; i < 3; i++) {
            int n = i;
            JsResult result = new JsResult(r -> confirmed[n] = r.getResult());
            if (i == 0) {
                shadowOf(activity.webView).getWebChromeClient().onJsAlert(activity.webView, "", "Oi", result);
            } else {
                shadowOf(activity.webView).getWebChromeClient().onJsConfirm(activity.webView, "", "Apagar?", result);
            }
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            // OK on the alert resolves true, while the negative button and a cancel both resolve
            // false, giving true, false, false.
            if (i == 0) dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            if (i == 1) dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            if (i == 2) dialog.cancel();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertArrayEquals(new boolean[] {true, false, false}, confirmed);
    }

    @Test
    public void restAlarmRingsAtTheEndTimeForTwoMinutes() throws Exception {
        start();
        // A source with a duration of 600000 ms lets the looping player be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        assertEquals("", restAlarm("a", System.currentTimeMillis() + 5000).getString("error"));
        // The wake lock is held from scheduling onward, while the player is created only at the
        // end time.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        assertNull(activity.alarm.player);
        // Advancing the main looper by 5 s reaches the end time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        MediaPlayer player = activity.alarm.player;
        assertEquals(R.raw.rest_alarm, shadowOf(player).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertTrue(player.isLooping());
        // Two more minutes end the ringing, releasing the player and the lock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertNull(activity.alarm.player);
        assertFalse(lock.isHeld());
    }

    @Test
    public void restAlarmErrorsReachThePage() throws Exception {
        start();
        long now = System.currentTimeMillis();
        // 61 minutes is past the 60-minute limit, so scheduling fails and no wake lock is held.
        assertEquals("O descanso pode durar até 60 minutos.", restAlarm("a", now + 61 * 60000).getString("error"));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // Muting the alarm stream before it rings makes the next poll warn.
        activity.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
        restAlarm("b", now + 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The page polls with the same state: the muted stream only warns, and the alarm still plays.
        assertEquals("O volume de alarme está zerado. Ajuste-o nas configurações de som do celular.", restAlarm("c", now + 1000).getString("error"));
        // A player error surfaces on the next poll under that poll's id and releases the player.
        shadowOf(activity.alarm.player).invokeErrorListener(1, 0);
        JSONObject failed = restAlarm("d", now + 1000);
        assertEquals("d", failed.getString("id"));
        assertEquals("Não foi possível reproduzir o alarme.", failed.getString("error"));
        assertNull(activity.alarm.player);
    }

    @Test
    public void shareOffersTheReportThroughTheProvider() throws Exception {
        start();
        export("s", NAME, PDF64, "share");
        settle();
        // Sharing answers "opened" once the chooser is started, and its stream Uri comes from the
        // reports provider and reads back the exact bytes.
        assertEquals("opened", reply().getString("status"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri uri = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("app.beldatix.android.reports", uri.getAuthority());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(PDF, in.readAllBytes());
        }
    }

    @Test
    public void saveWritesToTheChosenDestination() throws Exception {
        start();
        export("v", NAME, PDF64, "save");
        // A save first asks for a destination with CREATE_DOCUMENT, titled with the file name.
        Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        assertEquals(NAME, create.getStringExtra(Intent.EXTRA_TITLE));
        File target = File.createTempFile("saved", ".pdf");
        // The OK result starts the write on the exporter's executor, so settle() is needed before
        // "saved" arrives.
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(target)));
        settle();
        assertEquals("saved", reply().getString("status"));
        assertArrayEquals(PDF, Files.readAllBytes(target.toPath()));
        export("w", NAME, PDF64, "save");
        // Reusing the same intent delivers the result under the same request code; a cancel is
        // answered at once, without settle(), under the second export's id.
        shadowOf(activity).receiveResult(create, Activity.RESULT_CANCELED, null);
        assertEquals("w", reply().getString("id"));
        assertEquals("cancelled", reply().getString("status"));
    }

    @Test
    public void invalidReportsAreRefused() throws Exception {
        start();
        String refused = "Não foi possível abrir o destino do PDF. Tente salvar o arquivo.";
        // Refusals come back at once because postMessage runs on the test's main thread, where
        // runOnUiThread runs the message immediately.
        export("m", "BeldaTix-2026-13-saude.pdf", PDF64, "save");
        assertEquals(refused, reply().getString("error"));
        // Bytes without a PDF header are refused even for sharing, and nothing is started.
        export("h", NAME, java.util.Base64.getEncoder().encodeToString("<html>não é um PDF</html>".getBytes()), "share");
        assertEquals(refused, reply().getString("error"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void exportsFollowTheReportsOpenAndClose() throws Exception {
        start();
        export("1", NAME, PDF64, "save");
        Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Clearing the started queue lets the final check see only later starts.
        shadowOf(activity).clearNextStartedActivities();
        export("2", NAME, PDF64, "share");
        // A second export while a save waits for its destination is refused.
        assertEquals("Já existe um PDF aguardando salvamento.", reply().getString("error"));
        // Closing drops the waiting save: its destination comes back to nobody.
        activity.postMessage("{type: 'report', open: false}");
        // The destination arrives after closing, finds no waiting callback and gets no reply.
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(File.createTempFile("dropped", ".pdf"))));
        settle();
        export("3", NAME, PDF64, "share");
        // While the report is closed, a new export is refused.
        assertEquals("Reabra o relatório para exportar.", reply().getString("error"));
        // A share overtaken by a reopened report is cancelled; one of a closed report stays silent.
        activity.postMessage("{type: 'report', open: true}");
        export("4", NAME, PDF64, "share");
        // Reopening again bumps the generation, so share 4 finishes as cancelled.
        activity.postMessage("{type: 'report', open: true}");
        settle();
        assertEquals("cancelled", reply().getString("status"));
        assertEquals("4", reply().getString("id"));
        export("5", NAME, PDF64, "share");
        // Closing makes share 5 end silently, so the last reply still carries id 4.
        activity.postMessage("{type: 'report', open: false}");
        settle();
        assertEquals("4", reply().getString("id"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
