/*
 * Drives the sign-in screen under Robolectric, started the way the launcher starts it, and checks
 * the form, a successful sign-in and the rejected ones. setUp obtains the stub backend first, then
 * resolves the package's launch intent and builds the activity through its full lifecycle. signIn
 * types into the two fields and clicks submit, so each case goes through the screen's own checks
 * and request. The tests then read the results from the activity, shared preferences, the Room
 * tables or the snackbar, and poll with TestApp.waitFor wherever the server's answer arrives
 * later.
 */
package com.raldarel;

import android.content.Intent;
import android.widget.EditText;

import com.raldarel.moduleAppRoomDatabase.AppDatabase;
import com.raldarel.moduleAppRoomDatabase.entities.VillageEntity;
import com.raldarel.utility.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class LoginActivityTest {

    /**
     * Rebuilt in setUp before each test, so typed text and snackbars never carry over from one
     * test to the next.
     */
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        // Called before the activity is built, so the backend already exists when the screen makes
        // its first request.
        TestApp.backend();
        // Started as the launcher starts it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.raldarel");
        // Fails setUp if the manifest's launcher entry stops pointing at LoginActivity, so the
        // tests cannot pass on a screen users never open first.
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through create, start and resume and makes its view visible,
        // so lookups and clicks work straight away.
        activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
    }

    private void signIn(String user, String password) {
        ((EditText) activity.findViewById(R.id.edtUserName)).setText(user);
        ((EditText) activity.findViewById(R.id.edtPassword)).setText(password);
        activity.findViewById(R.id.submit).performClick();
    }

    @Test
    public void launcherShowsTheSignInForm() {
        assertNotNull(activity.findViewById(R.id.edtUserName));
        assertNotNull(activity.findViewById(R.id.edtPassword));
        assertNotNull(activity.findViewById(R.id.submit));
        assertTrue(activity.getApplication() instanceof RWSApplication);
    }

    @Test
    public void rightPasswordStoresTheUserFillsRoomAndOpensHome() throws Exception {
        AppDatabase db = AppDatabase.getAppDatabase(activity);
        VillageEntity stale = new VillageEntity();
        stale.setVillage_code("OLD");
        // Runs off the main thread through TestApp.offMain; the row with code OLD lets the later
        // village count show that the tables are replaced rather than added to.
        TestApp.offMain(() -> { db.villageDao().insertAllVillages(stale); return null; });
        signIn("aa01", "aa123");
        // Either signal counts as success: a started next activity or the login screen finishing.
        TestApp.waitFor("Home", () -> shadowOf(activity).getNextStartedActivity() != null || activity.isFinishing());
        assertEquals("Ramesh Kumar", Utils.getUserRealName(activity));
        assertEquals("aa", Utils.getUserType(activity));
        // The password is kept only as a salted hash.
        assertFalse(activity.getSharedPreferences(Utils.RWS_APP, 0).getAll().containsValue("aa123"));
        // state, district, block, GP and village lists replace the tables (the stale village goes)
        assertEquals(Arrays.asList(2, 3, 4, 5, 6), TestApp.offMain(() -> Arrays.asList(db.stateDao().getAllStateData().size(),
                db.districtDao().getAllDistricts().size(), db.blockDao().getAllBlocks().size(), db.gpDao().getAllGPs().size(), db.villageDao().getAllVillages().size())));
    }

    @Test
    public void blankFieldsAndWrongPasswordGiveTheirMessages() throws Exception {
        // The two blank-field messages are read right after the click with no wait, so they have
        // to be shown without a round trip to the server.
        signIn("", "x");
        assertEquals(activity.getString(R.string.user_name_blank_error), TestApp.snackbarText(activity));
        signIn("aa01", "");
        assertEquals(activity.getString(R.string.password_blank_error), TestApp.snackbarText(activity));
        signIn("aa01", "wrong");
        // The wrong password does reach the server, so this case polls until the server's own
        // message is in the snackbar.
        TestApp.waitFor("the server's message", () -> "Invalid user name or password".equals(TestApp.snackbarText(activity)));
        // None of the three failed attempts may have started another screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
