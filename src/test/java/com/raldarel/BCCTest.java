/*
 * Drives the BCC video screen end to end on Robolectric against the stub backend, signed in as
 * aa01. It covers fetching the video list into Room, downloading each video into the Giz folder on
 * external storage, listing and playing rows, submitting viewer counts, syncing, and keeping
 * counts that cannot be sent as offline rows. Most steps run work on background threads, so each
 * test waits through TestApp.waitFor on something it can observe (a backend record, a closed
 * dialog, a removed fragment) before asserting. Download failures are forced by replacing the Giz
 * folder with a plain file of that name.
 */
package com.raldarel;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.raldarel.moduleAppRoomDatabase.AppDatabase;
import com.raldarel.moduleAppRoomDatabase.entities.BCCEntity;
import com.raldarel.moduleOffline.roomDatabase.entities.OfflineDataSyncEntity;
import com.raldarel.stubs.StubBackend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class BCCTest {

    private StubBackend backend;
    private HomeActivity home;
    private File giz;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.backend();
        // The folder the screen saves videos into, as Giz/<id>.mp4; tests delete or replace it to
        // control which downloads are needed and whether they can succeed.
        giz = new File(Environment.getExternalStorageDirectory(), "Giz");
        home = TestApp.signIn("aa01", "aa123");
    }

    @Test
    public void bccFetchesStoresDownloadsListsPlaysSendsCountsAndOpensWhenDownloadsFail() throws Exception {
        TableLayout table = openBcc();
        // The read goes through TestApp.offMain, off the main thread, since Room refuses queries
        // on the main thread by default.
        List<BCCEntity> stored = TestApp.offMain(() -> AppDatabase.getAppDatabase(home).bccDao().getAllBCCData());
        assertEquals(2, stored.size());
        for (BCCEntity e : stored) {
            // Each stored URL is fetched again and compared byte for byte with the saved file, so
            // a truncated or misnamed download fails here.
            try (InputStream served = new URL(e.getUrl()).openStream()) {
                assertArrayEquals(served.readAllBytes(), Files.readAllBytes(new File(giz, e.getId() + ".mp4").toPath()));
            }
        }
        assertTrue(dialogsClosed());
        // Row 0 is present even with an empty list, and one row follows per stored video; a row's
        // columns are id, description, count field and the view that plays the video.
        assertEquals(3, table.getChildCount());
        TableRow row = (TableRow) table.getChildAt(1);
        assertEquals("BCC01", ((TextView) row.getChildAt(0)).getText().toString());
        assertEquals("Hand washing with soap", ((TextView) row.getChildAt(1)).getText().toString());

        row.getChildAt(3).performClick();
        // Playing hands the saved file to another app as a content URI from the app's provider
        // with a video MIME type, not as a file path.
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("content://com.raldarel.provider/videos/BCC01.mp4", play.getData().toString());
        assertEquals("video/*", play.getType());

        ((EditText) row.getChildAt(2)).setText("12");
        home.findViewById(R.id.submitBCC).performClick();
        // Submitting posts in the background, so the test waits until the stub has recorded
        // exactly one count.
        TestApp.waitFor("counts stored", () -> backend.bccCounts().size() == 1);
        JsonObject sent = backend.bccCounts().get(0);
        assertEquals("aa01", sent.get("user_name").getAsString());
        assertEquals("BCC01", sent.get("video_id").getAsString());
        assertEquals("12", sent.get("no_prsn_view").getAsString());

        // Fetched again with Giz no folder: every download fails, and the screen still opens.
        TestApp.waitFor("dashboard", this::bccClosed);
        // The Room rows are deleted so that reopening the screen fetches the list from the server
        // again instead of showing stored rows.
        TestApp.offMain(() -> {
            AppDatabase.getAppDatabase(home).bccDao().deleteBCCEntities();
            return null;
        });
        for (File f : giz.listFiles()) f.delete();
        // A plain file with the folder's name makes every save into Giz fail.
        assertTrue(giz.delete() && giz.createNewFile());
        openBcc();
        // The screen must still come up, with no progress dialog left showing, after both
        // downloads failed.
        assertTrue(dialogsClosed());

        // Sales fetches the items after that, and its list shows with no dialog up.
        home.onBackPressed();
        home.findViewById(R.id.sales).performClick();
        TestApp.waitFor("item list", () -> home.findViewById(R.id.rvItemList) != null);
        // Waiting for the pending AsyncTasks lets the item store finish before the test checks
        // that no dialog is left showing.
        TestApp.asyncTasksDone(); // the items' store among them
        assertTrue(dialogsClosed());
    }

    @Test
    public void syncDownloadsOnlyMissingVideosAndTheDialogClosesWhenAllStartedReport() throws Exception {
        fetchedEarlier();
        // Only the file's existence matters here: one byte is enough for the sync to count BCC01
        // as already downloaded.
        Files.write(new File(giz, "BCC01.mp4").toPath(), new byte[]{1});
        openBcc();
        // bcc.show is the list request; stored rows in Room let the screen open without it.
        assertFalse("rows in Room open at once", logHas("bcc.show"));

        // One video on disk: only the other is downloaded, and its report closes the dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        // Dialogs were counted before the sync, so the wait can tell the sync's own two dialogs
        // from earlier ones.
        home.findViewById(R.id.bccDataSync).performClick();
        // Done means two more dialogs were shown and none is still showing, so a sync that leaves
        // a dialog open times out here.
        TestApp.waitFor("sync done", () -> ShadowDialog.getShownDialogs().size() == shown + 2 && dialogsClosed());
        assertTrue(logHas("GET bcc/video/BCC02.mp4"));
        assertFalse(logHas("GET bcc/video/BCC01.mp4"));

        // Giz is no folder: both downloads fail, and their failures close the dialog.
        for (File f : giz.listFiles()) f.delete();
        giz.delete();
        assertTrue(giz.createNewFile());
        // The menu entry starts the same sync as the button; two more dialogs are expected, and
        // they must close even though both downloads fail.
        shadowOf(home).clickMenuItem(R.id.am_bcc_sync);
        TestApp.waitFor("failed sync done", () -> ShadowDialog.getShownDialogs().size() == shown + 4 && dialogsClosed());

        // Log-out asks first; the positive button is pressed and the main looper idled so the
        // activity start and finish have run before the checks.
        shadowOf(home).clickMenuItem(R.id.m_bcc_log_out);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void emptyServerListOpensAnEmptyScreenAndNoDialogStaysUp() throws Exception {
        backend.removeVideos();
        // With no videos from the server only row 0 remains, so the table has one child.
        assertEquals(1, openBcc().getChildCount());
        assertTrue(dialogsClosed());
    }

    @Test
    public void submitSendsOnlyCountedRowsAndKeepsThePayloadOfflineWhenItCannotBeSent() throws Exception {
        // BCC09 is a video the server no longer has, so a count for it is refused.
        fetchedEarlier(row("BCC09", "Retired video"));

        // All three counts are zero or blank, which the screen rejects with a snackbar before
        // anything is saved.
        submit("0", "", "");
        assertEquals("Please enter some valid data..", TestApp.snackbarText(home));
        assertFalse(logHas("mobileData.save"));

        // Only BCC02 has a positive count, so exactly one count is sent and the screen closes back
        // to the dashboard.
        submit("0", "7", "");
        TestApp.waitFor("sent and back", () -> backend.bccCounts().size() == 1 && bccClosed());
        assertEquals("BCC02", backend.bccCounts().get(0).get("video_id").getAsString());
        assertEquals("7", backend.bccCounts().get(0).get("no_prsn_view").getAsString());

        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the count for BCC01 goes straight to the offline table; the saved
        // NetworkInfo is put back afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertOffline("BCC01", "3", "", "");
        shadowOf(cm).setActiveNetworkInfo(network);
        // Back online, the server refuses the count for BCC09, so it is kept offline as well, and
        // the stub still holds only the one earlier count.
        assertOffline("BCC09", "", "", "2");
        assertEquals(1, backend.bccCounts().size());
    }

    /**
     * Submits the counts and checks that exactly one new offline row appears and the screen
     * closes, with the row holding the mobileData.save payload for table TB02 and a single data
     * entry for videoId.
     */
    private void assertOffline(String videoId, String... counts) throws Exception {
        int before = TestApp.offlineRows().size();
        submit(counts);
        TestApp.waitFor("offline row", () -> TestApp.offlineRows().size() == before + 1 && bccClosed());
        List<OfflineDataSyncEntity> rows = TestApp.offlineRows();
        OfflineDataSyncEntity offline = rows.get(rows.size() - 1);
        assertEquals("BCC", offline.getUpload_type());
        assertEquals("mobileData.save", offline.getUrl());
        JSONObject payload = new JSONObject(offline.getData());
        assertEquals("TB02", payload.getString("table_id"));
        assertEquals(1, payload.getJSONArray("data").length());
        assertEquals(videoId, payload.getJSONArray("data").getJSONObject(0).getString("video_id"));
    }

    /** Room holds the server's list (plus extra rows) as an earlier BCC fetch left it. */
    private void fetchedEarlier(BCCEntity... extra) throws Exception {
        // Two rows for the server's videos, with any extra rows copied in after them from index 2.
        BCCEntity[] rows = new BCCEntity[2 + extra.length];
        rows[0] = row("BCC01", "Hand washing with soap");
        rows[1] = row("BCC02", "Safe drinking water");
        System.arraycopy(extra, 0, rows, 2, extra.length);
        TestApp.offMain(() -> {
            AppDatabase.getAppDatabase(home).bccDao().insertAllBCCData(rows);
            return null;
        });
    }

    private BCCEntity row(String id, String desc) {
        BCCEntity e = new BCCEntity();
        e.setId(id);
        e.setDesc(desc);
        // The URL points at the stub, so a download of this row is served by it.
        e.setUrl(backend.baseUrl() + "bcc/video/" + id + ".mp4");
        return e;
    }

    /** The BCC table, opened from the dashboard's BCC button unless it is showing. */
    private TableLayout openBcc() throws Exception {
        Fragment shown = home.getSupportFragmentManager().findFragmentByTag("bccFrag");
        // The dashboard button is clicked only when the BCC fragment is absent or not resumed, so
        // this helper can be called while the screen is already showing.
        if (shown == null || !shown.isResumed()) {
            home.findViewById(R.id.bcc).performClick();
            TestApp.waitFor("BCC screen", () -> {
                Fragment f = home.getSupportFragmentManager().findFragmentByTag("bccFrag");
                return f != null && f.isResumed();
            });
        }
        return home.findViewById(R.id.table_labour_details);
    }

    private void submit(String... counts) throws Exception {
        TableLayout table = openBcc();
        // Row i+1 is used because row 0 holds no video; child 2 of a row is its count field.
        for (int i = 0; i < counts.length; i++) {
            ((EditText) ((TableRow) table.getChildAt(i + 1)).getChildAt(2)).setText(counts[i]);
        }
        home.findViewById(R.id.submitBCC).performClick();
    }

    private boolean bccClosed() {
        return home.getSupportFragmentManager().findFragmentByTag("bccFrag") == null;
    }

    /**
     * Every dialog shown so far is checked; any one still showing counts as open.
     */
    private boolean dialogsClosed() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) return false;
        }
        return true;
    }

    /**
     * A substring match on the stub's request log, so a request name matches any line that
     * contains it.
     */
    private boolean logHas(String request) {
        for (String line : backend.requestLog()) {
            if (line.contains(request)) return true;
        }
        return false;
    }
}
