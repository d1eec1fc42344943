/*
 * Tests the change-password screen, opened from the dashboard menu after signing in as aa01. It
 * checks the order of the input checks, that valid changes reach the stub backend, that leaving
 * the screen before the reply loses nothing, and the message shown when no server answers. The
 * stub's stored password and request log show what was actually sent.
 */
package com.raldarel;

import android.widget.EditText;

import com.raldarel.stubs.StubBackend;
import com.raldarel.utility.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class ChangePasswordTest {

    private StubBackend backend;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.backend();
        home = TestApp.signIn("aa01", "aa123");
        // Every test starts on the change-password screen.
        HomeActivityTest.menu(home, R.id.m_change_pass);
    }

    private void submit(String old, String fresh, String confirm) {
        ((EditText) home.findViewById(R.id.oldPassword)).setText(old);
        ((EditText) home.findViewById(R.id.newPassword)).setText(fresh);
        ((EditText) home.findViewById(R.id.confirmPassword)).setText(confirm);
        home.findViewById(R.id.submit).performClick();
    }

    /**
     * Signs in on a fresh login screen and waits for either outcome, the activity finishing on
     * success or a snackbar on refusal; the result is whether it finished.
     */
    private static boolean signsIn(String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtUserName)).setText("aa01");
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        login.findViewById(R.id.submit).performClick();
        TestApp.waitFor("the server's answer", () -> login.isFinishing() || TestApp.snackbarText(login) != null);
        return login.isFinishing();
    }

    @Test
    public void eachBadEntryGivesItsMessageInOrderAndSendsNothing() {
        // Each entry fails more than one check; the first check in the order wins.
        submit("", "new1", "");
        // A blank old password is reported first, even though the confirm field is blank too.
        assertEquals("Enter old password", ShadowToast.getTextOfLatestToast());
        submit("wrong", "", "other");
        assertEquals("Enter new password", ShadowToast.getTextOfLatestToast());
        submit("wrong", "new1", "");
        assertEquals("Enter CONFIRM password", ShadowToast.getTextOfLatestToast());
        // Letter case counts in both comparisons.
        submit("AA123", "new1", "new1");
        assertEquals("Password did not match.", ShadowToast.getTextOfLatestToast());
        submit("aa123", "new1", "NEW1");
        assertEquals("New and Confirm password did not match", ShadowToast.getTextOfLatestToast());
        // Both the old password and the new/confirm pair are wrong, and the old-password check
        // comes first.
        submit("wrong", "new1", "other");
        assertEquals("Password did not match.", ShadowToast.getTextOfLatestToast());
        submit("aa123", "new1", "other");
        assertEquals("New and Confirm password did not match", ShadowToast.getTextOfLatestToast());
        // No save request went out, and the stub still holds the original password.
        assertFalse(backend.requestLog().stream().anyMatch(r -> r.contains("mobileData.save")));
        assertEquals("aa123", backend.password("aa01"));
    }

    @Test
    public void validChangesInARowAreSavedAndOnlyTheNewPasswordSignsIn() throws Exception {
        submit("aa123", "new1", "new1");
        TestApp.waitFor("the saved password", () -> "new1".equals(backend.password("aa01")));
        // The saved change shows in the request log under TB22.
        assertTrue(backend.requestLog().stream().anyMatch(r -> r.contains("TB22")));
        // Waits for this change's progress dialog to close before the second change starts.
        HomeActivityTest.answered();
        HomeActivityTest.menu(home, R.id.m_change_pass);
        submit("new1", "new2", "new2"); // the app now knows new1 as the current password
        TestApp.waitFor("the second password", () -> "new2".equals(backend.password("aa01")));
        HomeActivityTest.answered();
        // The first new password no longer signs in, and the latest one does.
        assertFalse(signsIn("new1"));
        assertTrue(signsIn("new2"));
    }

    @Test
    public void screenLeftBeforeTheReplyKeepsTheNewPasswordAndStepsBackNoFurther() throws Exception {
        submit("aa123", "new1", "new1");
        // Back is pressed before the reply arrives; the reply must still be applied without
        // popping the dashboard as well.
        home.onBackPressed();
        HomeActivityTest.answered();
        assertEquals("new1", backend.password("aa01"));
        assertNotNull(home.findViewById(R.id.bcc)); // still the dashboard
        // The next change has to give new1 as the old password, which shows that the app kept the
        // first change.
        HomeActivityTest.menu(home, R.id.m_change_pass);
        submit("new1", "new2", "new2");
        TestApp.waitFor("the second password", () -> "new2".equals(backend.password("aa01")));
    }

    @Test
    public void changeWithoutTheServerSaysFailure() throws Exception {
        // BASE_URL is static and shared by every test, so it is pointed at a local port where the
        // stub does not listen and then restored in finally.
        Constants.BASE_URL = "http://127.0.0.1:1/app/";
        try {
            submit("aa123", "new1", "new1");
            TestApp.waitFor("the message", () -> TestApp.snackbarText(home) != null);
            // A failed request shows the snackbar text Failure.
            assertEquals("Failure", TestApp.snackbarText(home));
        } finally {
            Constants.BASE_URL = backend.baseUrl();
        }
    }
}
