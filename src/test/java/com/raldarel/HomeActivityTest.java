/*
 * Tests the dashboard activity after sign-in. The header and the planning menu entry differ by
 * user, menu items open their screens, log-out asks for confirmation, the sync icon starts
 * DataSyncService and reports the offline count, and Upload pending counts the offline BCC and
 * Sales rows. menu and answered are shared helpers the other screen tests use to open a menu entry
 * and to wait for a request's progress dialog to close.
 */
package com.raldarel;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.raldarel.moduleOffline.service.DataSyncService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() throws Exception {
        // Starts the stub backend before each test; the returned handle is not needed here.
        TestApp.backend();
    }

    /** Taps a menu item of the toolbar's menu. */
    static void menu(HomeActivity home, int id) {
        // Idling the main looper first lets pending work, such as building the toolbar menu, run
        // before the item is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // performIdentifierAction returns false when no item with that id was run, so a missing or
        // unhandled entry fails here.
        assertTrue(((Toolbar) home.findViewById(R.id.tool_bar)).getMenu().performIdentifierAction(id, 0));
        // Runs the fragment transaction the item queued, so the new screen exists when the caller
        // checks for it.
        home.getSupportFragmentManager().executePendingTransactions();
    }

    /** Waits until the screen's request is answered: the progress dialog it showed closes. */
    static void answered() throws InterruptedException {
        // Takes the latest dialog as this request's progress dialog, so it must be called right
        // after the action that shows it and before anything else opens a dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        TestApp.waitFor("the server's answer", () -> !progress.isShowing());
    }

    private static boolean shows(HomeActivity home, String tag) {
        // Being found by tag is not enough; the fragment must also be visible.
        return home.getSupportFragmentManager().findFragmentByTag(tag) != null
                && home.getSupportFragmentManager().findFragmentByTag(tag).isVisible();
    }

    @Test
    public void fieldWorkerMenuOpensPlanningCalendarAndChangePassword() throws Exception {
        HomeActivity home = TestApp.signIn("aa01", "aa123");
        // The header joins a fixed title and the user's full name on two lines.
        assertEquals("HOPE\nRamesh Kumar", ((TextView) home.findViewById(R.id.header_title_tv)).getText().toString());
        assertEquals("Planning calendar", ((Toolbar) home.findViewById(R.id.tool_bar)).getMenu().findItem(R.id.m_planning_cal).getTitle().toString());
        menu(home, R.id.m_planning_cal);
        assertTrue(shows(home, "planningCalenderFrag"));
        answered();
        home.onBackPressed();
        menu(home, R.id.m_change_pass);
        assertTrue(shows(home, "changePasswordFrag"));
    }

    @Test
    public void ffUserGetsApprovePlan() throws Exception {
        HomeActivity home = TestApp.signIn("ff01", "ff123");
        assertEquals("HOPE\nSunita Devi", ((TextView) home.findViewById(R.id.header_title_tv)).getText().toString());
        // ff01 gets the same menu entry retitled Approve Plan, and it opens a different screen.
        assertEquals("Approve Plan", ((Toolbar) home.findViewById(R.id.tool_bar)).getMenu().findItem(R.id.m_planning_cal).getTitle().toString());
        menu(home, R.id.m_planning_cal);
        assertTrue(shows(home, "approvePlanDataFrag"));
        answered();
    }

    @Test
    public void logOutAsksAndOnYesReturnsToSignIn() throws Exception {
        HomeActivity home = TestApp.signIn("aa01", "aa123");
        menu(home, R.id.m_log_out);
        // Declining leaves the activity running and starts nothing.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());
        menu(home, R.id.m_log_out);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    private static void answer(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Are you sure?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void syncIconStartsTheSyncAndShowsTheOfflineCount() throws Exception {
        HomeActivity home = TestApp.signIn("aa01", "aa123");
        Application app = RuntimeEnvironment.getApplication();
        // Services started during sign-in are cleared, so only the click's start is seen.
        shadowOf(app).clearStartedServices();
        home.findViewById(R.id.iv_offline_sync).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(DataSyncService.class.getName(), started.getComponent().getClassName());
        // With no offline rows, the snackbar says so.
        TestApp.waitFor("no offline data", () -> "No offline data".equals(TestApp.snackbarText(home)));

        OfflineSyncTest.store("BCC", "mobileData.save", "{}");
        OfflineSyncTest.store("Sales", "mobileData.save", "[]");
        home.findViewById(R.id.iv_offline_sync).performClick();
        // Two stored rows give the count 2; the text has two spaces after the colon.
        TestApp.waitFor("the count", () -> "Offline data to sync :  2".equals(TestApp.snackbarText(home)));
    }

    @Test
    public void uploadPendingCountsTheOfflineBccAndSalesRows() throws Exception {
        HomeActivity home = TestApp.signIn("aa01", "aa123");
        OfflineSyncTest.store("BCC", "mobileData.save", "{}");
        OfflineSyncTest.store("BCC", "mobileData.save", "{}");
        OfflineSyncTest.store("Sales", "mobileData.save", "[]");
        // A row of another upload type is stored too, and the expected counts show it falls under
        // neither.
        OfflineSyncTest.store("Change Plan", "mobileData.save", "{}");
        menu(home, R.id.m_upload_pending);
        TestApp.waitFor("the counts", () -> "2".equals(((TextView) home.findViewById(R.id.bccCount)).getText().toString())
                && "1".equals(((TextView) home.findViewById(R.id.salesCount)).getText().toString()));

        // Left again before the counts come: they find no screen, and the dashboard stays.
        home.onBackPressed();
        // The screen is opened and left again before its counts come back, so the late result
        // finds no screen and must leave the dashboard in place.
        menu(home, R.id.m_upload_pending);
        home.onBackPressed();
        // Lets the pending count tasks finish after the screen has gone.
        TestApp.asyncTasksDone();
        assertNotNull(home.findViewById(R.id.bcc));
    }
}
