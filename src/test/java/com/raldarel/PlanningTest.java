/*
 * Exercises the home activity's planning screens against the stub backend. These are the month
 * calendar that marks plan days, the edit-plan screen that sends a changed village or keeps it
 * offline, and the approval screen where the ff01 user decides pending changes. Each test signs in
 * through TestApp and opens fragments by clicking menu items and finding them by tag. It drives
 * pickers, spinners and touch events the way a user would, and polls with TestApp.waitFor because
 * loads and uploads finish later. Several tests point Constants.BASE_URL at a closed loopback port
 * to force failures, and the @After method restores it from the backend.
 */
package com.raldarel;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.raldarel.moduleOffline.roomDatabase.entities.OfflineDataSyncEntity;
import com.raldarel.stubs.StubBackend;
import com.raldarel.utility.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.TextStyle;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import cn.pedant.SweetAlert.SweetAlertDialog;
import sun.bob.mcalendarview.MCalendarView;
import sun.bob.mcalendarview.vo.DateData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Planning: the field worker's calendar, the edit-plan screen, and the "ff" user's approval. */
@RunWith(AppTestRunner.class)
public class PlanningTest {

    /**
     * Fetched again in setUp; the tests read its recorded plan changes, its plans, its base URL
     * and its idea of today.
     */
    private StubBackend backend;
    /**
     * Taken from the backend, not from the system clock, so dates compared against the stub's
     * plans agree with them.
     */
    private LocalDate today;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.backend();
        today = backend.today();
    }

    @After
    public void serverBack() {
        // BASE_URL is a mutable static shared by every test, so a test that left it on port 1
        // would make all later tests fail to connect.
        Constants.BASE_URL = backend.baseUrl();
    }

    @Test
    public void calendarMarksEveryPlanDayAndTellsATappedDaysPlan() throws Exception {
        HomeActivity home = TestApp.signIn("aa01", "aa123");
        View cal = openCalendar(home);
        // The month is passed 1-based; pickMonth converts it to the picker's 0-based month.
        pickMonth(cal, 2018, 5);
        assertEquals("May - 2018", text(cal, R.id.monthPicker));
        MCalendarView view = cal.findViewById(R.id.calendar_exp);
        // The month label changes at once but the calendar redraws later, so the marked dates are
        // read only after it shows May 2018.
        TestApp.waitFor("May 2018 shown", () -> view.getShownYear() == 2018 && view.getShownMonth() == 5);
        // 101 on the 3rd, 102 on the 7th and 8th (its last day counts), 104 on the 8th, 103 on the 15th.
        assertEquals("[2018-5-3, 2018-5-7, 2018-5-8, 2018-5-15]", view.getMarkedDates().toString());
        // Each tap lands on the centre of that day's cell. The 8th lists both plans that cover it,
        // joined with " , ", and a day with no plan reads N/A.
        assertEquals("Plan : Kantabada on 7 May,2018", tapDay(cal, 7));
        assertEquals("Plan : Kantabada , Chandanpur on 8 May,2018", tapDay(cal, 8));
        assertEquals("Plan : N/A", tapDay(cal, 9));
    }

    @Test
    public void planDaysAfterADaylightSavingChangeKeepTheirPlan() throws Exception {
        // The old default is kept so the finally block can restore it, because TimeZone.setDefault
        // changes the zone for the whole JVM. The rule keeps the raw offset and moves clocks
        // forward by 7_200_000 ms, which is two hours, until 1 October.
        TimeZone zone = TimeZone.getDefault();
        // Clocks go forward at 02:00 on 7 May, in the middle of plan 102 (7 and 8 May 2018).
        TimeZone.setDefault(new SimpleTimeZone(zone.getRawOffset(), "DST from 7 May",
                Calendar.MAY, 7, 0, 7_200_000, Calendar.OCTOBER, 1, 0, 7_200_000));
        try {
            HomeActivity home = TestApp.signIn("aa01", "aa123");
            View cal = openCalendar(home);
            pickMonth(cal, 2018, 5);
            MCalendarView view = cal.findViewById(R.id.calendar_exp);
            TestApp.waitFor("May 2018 shown", () -> view.getShownYear() == 2018 && view.getShownMonth() == 5);
            // The 8th falls after the change, and it must still list both villages, exactly as in
            // the test without daylight saving.
            assertEquals("Plan : Kantabada , Chandanpur on 8 May,2018", tapDay(cal, 8));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void calendarThatCannotLoadOffersToGoBack() throws Exception {
        HomeActivity home = TestApp.signIn("aa01", "aa123");
        View cal = openCalendar(home);
        // Set after the calendar has opened, so only the month load goes to the closed port and
        // fails into the try-again snackbar.
        Constants.BASE_URL = "http://127.0.0.1:1/app/";
        pickMonth(cal, 2018, 5);
        String tryAgain = home.getString(R.string.try_again_message);
        TestApp.waitFor("the snackbar", () -> tryAgain.equals(TestApp.snackbarText(home)));
        // Clicking the snackbar's action must remove the calendar fragment, taking the user back.
        home.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("planningCalenderFrag"));
    }

    @Test
    public void editPlanOpensOnTodayLoadsAPickedDateAndSendsTheChange() throws Exception {
        HomeActivity home = TestApp.signIn("aa01", "aa123");
        View edit = openEditPlan(home);
        // Submitted before the village lists have come from Room.
        edit.findViewById(R.id.btnsubmit).performClick();
        // Submitted before today's plan is awaited, so the village is still unset and the screen
        // only shows a snackbar instead of sending anything.
        assertEquals("Select village", TestApp.snackbarText(home));
        // The date field starts on the backend's today, written as yyyy-M-d with no zero padding.
        assertEquals(dayText(today), text(edit, R.id.datePicker));
        TestApp.waitFor("today's plan", () -> "Baranga".equals(text(edit, R.id.edtPlannedVill)));

        // Choosing another date reloads the plan field, so the wait checks for that day's village.
        pickDay(home, edit, LocalDate.of(2018, 5, 7));
        TestApp.waitFor("7 May 2018's plan", () -> "Kantabada".equals(text(edit, R.id.edtPlannedVill)));

        // Position 1 of the village spinner becomes the new village. The request must carry the
        // date, the transaction of the plan for that day, and both the new and the previous
        // village codes.
        submitVillage(edit, 1);
        TestApp.waitFor("the change kept", () -> backend.planChanges().size() == 1);
        JsonObject change = backend.planChanges().get(0);
        assertEquals("2018-5-7", change.get("trns_dt").getAsString());
        assertEquals("102", change.get("trns_id").getAsString()); // the day's plan, not the month's last (103)
        assertEquals("V03", change.get("plan_vill").getAsString());
        assertEquals("V02", change.get("rltd_chng").getAsString());
    }

    @Test
    public void changeThatCannotBeSentIsKeptOffline() throws Exception {
        HomeActivity home = TestApp.signIn("aa01", "aa123");
        View edit = openEditPlan(home);
        TestApp.waitFor("today's plan", () -> "Baranga".equals(text(edit, R.id.edtPlannedVill)));
        // Only the submit fails, because the plan and the villages were loaded before the base URL
        // was pointed at the closed port.
        Constants.BASE_URL = "http://127.0.0.1:1/app/";
        submitVillage(edit, 1);
        // The screen closes even when the send fails, leaving the home activity running with the
        // failure snackbar.
        TestApp.waitFor("back on the dashboard", () -> home.getSupportFragmentManager().findFragmentByTag("editPlanningFrag") == null);
        assertEquals(home.getString(R.string.submission_failed), TestApp.snackbarText(home));
        assertFalse(home.isFinishing());
        List<OfflineDataSyncEntity> rows = TestApp.offlineRows();
        // The newest row is the one this submit stored.
        OfflineDataSyncEntity row = rows.get(rows.size() - 1);
        assertEquals("Change Plan", row.getUpload_type());
        assertEquals("mobileData.save", row.getUrl());
        // The stored data is the TB30 request body as JSON, with the previous village as rltd_chng
        // in its first data element.
        JsonObject sent = new Gson().fromJson(row.getData(), JsonObject.class);
        assertEquals("TB30", sent.get("table_id").getAsString());
        assertEquals("V02", sent.getAsJsonArray("data").get(0).getAsJsonObject().get("rltd_chng").getAsString());
        // Nothing reached the server, so the backend has recorded no change.
        assertEquals(0, backend.planChanges().size());
    }

    @Test
    public void approvingMovesThePlanAndDenyingDoesNot() throws Exception {
        YearMonth month = YearMonth.from(today);
        // other is the first plan day this month that is not today, so the two requests change
        // different plans; the stub's month must have such a day.
        LocalDate other = LocalDate.parse(backend.plans("aa01", month).stream()
                .map(p -> p.get("start").getAsString()).filter(d -> !d.equals(today.toString())).findFirst().get());
        HomeActivity aa = TestApp.signIn("aa01", "aa123");
        requestChange(aa, today, "Baranga", 1);   // -> Naharkanta
        requestChange(aa, other, "Janla", 0);     // -> Baranga

        // The ff01 user's planning menu item opens the approval fragment instead of the calendar.
        HomeActivity ff = TestApp.signIn("ff01", "ff123");
        shadowOf(ff).clickMenuItem(R.id.m_planning_cal);
        ff.getSupportFragmentManager().executePendingTransactions();
        View approve = ff.getSupportFragmentManager().findFragmentByTag("approvePlanDataFrag").getView();
        TableLayout table = approve.findViewById(R.id.table_labour_details);
        // Three children are a header row plus the two requested changes; with no changes only the
        // header is left.
        TestApp.waitFor("Ramesh's rows", () -> table.getChildCount() == 3);
        Spinner aaSpinner = approve.findViewById(R.id.spnAA);
        assertEquals("Ramesh Kumar", aaSpinner.getItemAtPosition(0));
        assertEquals("Meena Kumari", aaSpinner.getItemAtPosition(1));
        // A row reads date, current village, requested village and the decision spinner, and the
        // spinner starts on Select.
        assertEquals(dayText(today) + "|Baranga|Naharkanta|Select", rowText((TableRow) table.getChildAt(1)));
        // Choosing another field worker reloads the table, and choosing the first one again brings
        // back both rows.
        aaSpinner.setSelection(1);   // Meena Kumari has no changes
        TestApp.waitFor("no rows", () -> table.getChildCount() == 1);
        aaSpinner.setSelection(0);
        TestApp.waitFor("Ramesh's rows again", () -> table.getChildCount() == 3);
        TableRow first = (TableRow) table.getChildAt(1);

        // Submitting while every decision is still on Select is rejected with a snackbar.
        approve.findViewById(R.id.submit).performClick();
        assertEquals("Please enter some valid data..", TestApp.snackbarText(ff));

        ((Spinner) first.getChildAt(3)).setSelection(1);
        ((Spinner) ((TableRow) table.getChildAt(2)).getChildAt(3)).setSelection(2);
        // With the first row on position 1 and the second on position 2, the backend must record
        // the first change as approved (1) and the second as denied (0).
        approve.findViewById(R.id.submit).performClick();
        // The wait ends once no recorded change has an empty isapprove and the approval screen has
        // closed.
        TestApp.waitFor("the decisions and the screen left", () -> backend.planChanges().stream().noneMatch(c -> c.get("isapprove").getAsString().isEmpty())
                && ff.getSupportFragmentManager().findFragmentByTag("approvePlanDataFrag") == null);
        assertEquals("1", backend.planChanges().get(0).get("isapprove").getAsString());
        assertEquals("0", backend.planChanges().get(1).get("isapprove").getAsString());
        // The denied request leaves the other day's plan with vill_code V04.
        assertEquals("V04", backend.plans("aa01", month).stream()
                .filter(p -> p.get("start").getAsString().equals(other.toString())).findFirst().get().get("vill_code").getAsString());
        assertNothingToApprove(ff); // both changes are decided

        // A fresh aa01 session must show the approved change, with today's plan now on the
        // requested village.
        HomeActivity aaAgain = TestApp.signIn("aa01", "aa123");
        View cal = openCalendar(aaAgain);
        pickMonth(cal, today.getYear(), today.getMonthValue());
        MCalendarView view = cal.findViewById(R.id.calendar_exp);
        TestApp.waitFor("this month shown with today's plan marked", () -> view.getShownMonth() == today.getMonthValue() && view.getShownYear() == today.getYear()
                && view.getMarkedDates().contains(new DateData(today.getYear(), today.getMonthValue(), today.getDayOfMonth())));
        // The expected text follows "Plan : <village> on <day> <English month>,<year>", for
        // example "Plan : Naharkanta on 7 May,2018".
        assertEquals("Plan : Naharkanta on " + today.getDayOfMonth() + " "
                + today.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + "," + today.getYear(), tapDay(cal, today.getDayOfMonth()));
    }

    /** Each screen is left while its request is out; its answer then finds no screen and pops none. */
    @Test
    public void screensLeftBeforeTheirAnswerStayQuiet() throws Exception {
        // A change is requested first, so the approver later has a pending row whose load can be
        // abandoned.
        HomeActivity aa = TestApp.signIn("aa01", "aa123");
        requestChange(aa, today, "Baranga", 1);
        Constants.BASE_URL = "http://127.0.0.1:1/app/";
        View cal = openCalendar(aa);
        cal.findViewById(R.id.monthPicker).performClick();
        // With the server unreachable, May 2018 (0-based month 4) is set through the listener
        // directly, and the screen is left at once.
        shadowOf((DatePickerDialog) ShadowDialog.getLatestDialog()).getOnDateSetListenerCallback().onDateSet(null, 2018, 4, 1);
        aa.onBackPressed();
        // Called after each back press, so the abandoned request is answered while its screen is
        // gone.
        HomeActivityTest.answered();

        openEditPlan(aa); // its plan and village lists are loading
        aa.onBackPressed();
        HomeActivityTest.answered();
        // Lets the Room loads started by the edit screen finish after that screen has left.
        TestApp.asyncTasksDone();

        Constants.BASE_URL = backend.baseUrl();
        View edit = openEditPlan(aa);
        TestApp.waitFor("today's plan", () -> "Baranga".equals(text(edit, R.id.edtPlannedVill)));
        Constants.BASE_URL = "http://127.0.0.1:1/app/";
        // Submit with the server unreachable and leave at once; the change must still be written
        // to the offline table.
        submitVillage(edit, 1);
        aa.onBackPressed();
        TestApp.waitFor("the change kept offline", () -> TestApp.offlineRows().size() == 1);
        TestApp.asyncTasksDone();
        // Finding the bcc view shows the dashboard is back in front, and the activity is still
        // running.
        assertNotNull(aa.findViewById(R.id.bcc));
        assertFalse(aa.isFinishing());

        Constants.BASE_URL = backend.baseUrl();
        HomeActivity ff = TestApp.signIn("ff01", "ff123");
        shadowOf(ff).clickMenuItem(R.id.m_planning_cal); // Ramesh's change is waiting
        ff.getSupportFragmentManager().executePendingTransactions();
        // The approval screen is left while its list is still loading, and the dashboard must
        // still be there afterwards.
        ff.onBackPressed();
        HomeActivityTest.answered();
        assertNotNull(ff.findViewById(R.id.bcc));
    }

    @Test
    public void nothingToApproveShowsNoDataFoundAndOkGoesBack() throws Exception {
        assertNothingToApprove(TestApp.signIn("ff01", "ff123"));
    }

    /**
     * Shared by the empty case and by the end of the approval test, once both changes have been
     * decided.
     */
    private static void assertNothingToApprove(HomeActivity ff) throws Exception {
        shadowOf(ff).clickMenuItem(R.id.m_planning_cal);
        ff.getSupportFragmentManager().executePendingTransactions();
        // The alert appears only after the pending list has loaded, so it is awaited rather than
        // read at once.
        TestApp.waitFor("the alert", () -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        SweetAlertDialog alert = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No data found.", alert.getContentText());
        // Confirming the alert must also close the approval fragment.
        alert.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertNull(ff.getSupportFragmentManager().findFragmentByTag("approvePlanDataFrag"));
    }

    // ---- the user's steps

    private static View openCalendar(HomeActivity home) {
        // executePendingTransactions commits the fragment added by the menu click, so it can be
        // found by its tag straight away.
        shadowOf(home).clickMenuItem(R.id.m_planning_cal);
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentByTag("planningCalenderFrag").getView();
    }

    private static View openEditPlan(HomeActivity home) {
        // Edit plan is reached from the calendar screen, as a user would reach it.
        openCalendar(home);
        shadowOf(home).clickMenuItem(R.id.m_edit_plan);
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentByTag("editPlanningFrag").getView();
    }

    /** The month picker's dialog, set to the month (1-based) and confirmed. */
    private static void pickMonth(View cal, int year, int month) {
        cal.findViewById(R.id.monthPicker).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a 0-based month; day 1 is used because only the month matters here.
        d.updateDate(year, month - 1, 1);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work that the confirm click posted, before the caller
        // reads any labels.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The edit screen's date, through its SelectDateFragment dialog. */
    private static void pickDay(HomeActivity home, View edit, LocalDate day) {
        edit.findViewById(R.id.datePicker).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is converted to the picker's 0-based form; for example, 7 May 2018 becomes
        // (2018, 4, 7).
        d.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Edit plan on that day (it opens on today), the village at that place in GP Baranga, submit. */
    private void requestChange(HomeActivity home, LocalDate day, String plan, int village) throws Exception {
        // The count taken before submitting lets the wait detect exactly one new change.
        int before = backend.planChanges().size();
        View edit = openEditPlan(home);
        // The screen opens on today, so the picker is used only for another day.
        if (!day.equals(today)) {
            pickDay(home, edit, day);
        }
        TestApp.waitFor("the day's plan", () -> plan.equals(text(edit, R.id.edtPlannedVill)));
        submitVillage(edit, village);
        TestApp.waitFor("the change kept and the screen left", () -> backend.planChanges().size() == before + 1
                && home.getSupportFragmentManager().findFragmentByTag("editPlanningFrag") == null);
    }

    private static void submitVillage(View edit, int position) throws Exception {
        Spinner villages = edit.findViewById(R.id.spnVill);
        // The adapter appears only once the village list has loaded, and the count check keeps the
        // selection within its entries.
        TestApp.waitFor("the villages", () -> villages.getAdapter() != null && villages.getAdapter().getCount() > position);
        villages.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle(); // laid out, the spinner tells the screen its village
        edit.findViewById(R.id.btnsubmit).performClick();
    }

    private static String tapDay(View cal, int day) {
        MCalendarView view = cal.findViewById(R.id.calendar_exp);
        // getDayBounds gives the cell for that day in the shown month; a down event and an up
        // event at its centre act as a tap.
        Rect r = view.getDayBounds(day);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, r.exactCenterX(), r.exactCenterY(), 0));
        }
        return text(cal, R.id.txtPlan);
    }

    private static String rowText(TableRow row) {
        // Joins the three text cells and the spinner's selection with "|", for example
        // "2018-5-7|Baranga|Naharkanta|Select".
        return ((TextView) row.getChildAt(0)).getText() + "|" + ((TextView) row.getChildAt(1)).getText() + "|"
                + ((TextView) row.getChildAt(2)).getText() + "|" + ((Spinner) row.getChildAt(3)).getSelectedItem();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A day as the edit screen writes it: "yyyy-M-d". */
    private static String dayText(LocalDate d) {
        // No zero padding, so 7 May 2018 gives 2018-5-7, matching the date field and the trns_dt
        // value.
        return d.getYear() + "-" + d.getMonthValue() + "-" + d.getDayOfMonth();
    }
}
