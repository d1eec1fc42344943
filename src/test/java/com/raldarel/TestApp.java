package com.raldarel;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.raldarel.moduleAppRoomDatabase.AppDatabase;
import com.raldarel.moduleOffline.roomDatabase.OfflineDatabase;
import com.raldarel.moduleOffline.roomDatabase.entities.OfflineDataSyncEntity;
import com.raldarel.stubs.StubBackend;
import com.raldarel.utility.Constants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the stub backend the app is pointed at, and waiting for the app's
 * background work (AsyncTasks, HTTP calls) whose results come back on the main looper.
 */
public final class TestApp {

    private static StubBackend backend;
    private static ActivityController<HomeActivity> home;

    private TestApp() {
    }

    /**
     * The stub backend with its seed data fresh, and the app's databases empty. One backend runs
     * for the whole test run, since OfflineRetrofitClient keeps the first base URL it reads.
     */
    public static StubBackend backend() throws Exception {
        if (backend == null) {
            backend = StubBackend.start(0);
            Constants.BASE_URL = backend.baseUrl();
        }
        AppDatabase.destroyInstance();
        offMain(() -> {
            OfflineDatabase.getOfflineDatabase(RuntimeEnvironment.getApplication()).clearAllTables();
            return null;
        });
        return backend.reset();
    }

    /** Signs in through the launcher's form and opens the HomeActivity that LoginActivity starts. */
    public static HomeActivity signIn(String user, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtUserName)).setText(user);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        login.findViewById(R.id.submit).performClick();
        waitFor("Home", login::isFinishing);
        home = Robolectric.buildActivity(HomeActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        return home.get();
    }

    /** The home screen signed in last goes behind another screen of the app and comes back. */
    public static void returnHome() {
        home.pause().resume();
    }

    /** The rows of the app's offline table, oldest first. */
    public static List<OfflineDataSyncEntity> offlineRows() {
        try {
            return offMain(() -> OfflineDatabase.getOfflineDatabase(RuntimeEnvironment.getApplication())
                    .offlineDataSyncDao().getAllOfflineData());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Waits for the AsyncTasks started so far (they run one at a time) and runs what they posted. */
    public static void asyncTasksDone() throws InterruptedException {
        FutureTask<Void> after = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        waitFor("the tasks started so far", after::isDone);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs work off the main thread, where Room refuses to run, and returns its result. */
    public static <T> T offMain(Callable<T> work) throws Exception {
        FutureTask<T> task = new FutureTask<>(work);
        new Thread(task).start();
        return task.get(10, TimeUnit.SECONDS);
    }

    /** The text of the snackbar an activity shows last, or null. */
    public static String snackbarText(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }
}
