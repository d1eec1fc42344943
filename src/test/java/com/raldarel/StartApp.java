package com.raldarel;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (see README): the stub backend on 127.0.0.1, and the app in its host, Robolectric,
 * opened from the launcher. It signs in as -Duser / -Dpass (a seeded field worker by default) by
 * typing and tapping submit, and prints the screen it reached. Not part of the test run.
 */
@RunWith(AppTestRunner.class)
public class StartApp {

    @Test
    public void signIn() throws Exception {
        System.out.println("Stub backend at " + TestApp.backend().baseUrl());
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.raldarel");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        ((EditText) login.findViewById(R.id.edtUserName)).setText(System.getProperty("user", "aa01"));
        ((EditText) login.findViewById(R.id.edtPassword)).setText(System.getProperty("pass", "aa123"));
        login.findViewById(R.id.submit).performClick();
        TestApp.waitFor("the server's answer", () -> login.isFinishing() || TestApp.snackbarText(login) != null);
        if (login.isFinishing()) {
            Intent next = shadowOf(login).getNextStartedActivity();
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
            TextView header = home.findViewById(R.id.header_title_tv);
            System.out.println("Screen: HomeActivity, header: " + header.getText().toString().replace("\n", " / "));
        } else {
            System.out.println("Screen: LoginActivity, message: " + TestApp.snackbarText(login));
        }
    }
}
