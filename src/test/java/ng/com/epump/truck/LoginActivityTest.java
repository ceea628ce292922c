/*
 * Robolectric tests that sign users in through LoginActivity against a BackendServer started for
 * each test. They check which screen opens next and what is written to the credentials
 * preferences. Setup points Constants.BASE_URL at the server before any screen or presenter is
 * built, so every request in a test goes to it. Teardown stops the server. The last two tests call
 * presenters directly with a missing or rejected token and follow the 401 to the sign-out intent
 * and to the message the login screen then shows.
 */
package ng.com.epump.truck;

import static ng.com.epump.truck.Station.await;
import static ng.com.epump.truck.Station.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import ng.com.epump.truck.Account.AccountPresenter;
import ng.com.epump.truck.Branch.BranchPresenter;
import ng.com.epump.truck.EpumpUtil.Hash;
import ng.com.epump.truck.data.Callbacks;
import ng.com.epump.truck.model.Branch;
import ng.com.epump.truck.model.Constants;
import ng.com.epump.truck.model.Pump;
import standin.backend.BackendServer;

/** Login against the backend stand-in: the stored session, the role routing, errors, and the 401 sign-out. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    BackendServer server;
    SharedPreferences settings;

    @Before
    public void start() {
        // Started first so that its url() can be read into Constants.BASE_URL; stop() ends it
        // after every test.
        server = BackendServer.start();
        // BASE_URL is a static field, so it has to hold the server's address before login or a
        // presenter sends a request.
        Constants.BASE_URL = server.url();
        // The preferences file named by Constants.CREDENTIALS, read back by the assertions after
        // each login.
        settings = RuntimeEnvironment.getApplication().getSharedPreferences(Constants.CREDENTIALS, Context.MODE_PRIVATE);
    }

    @After
    public void stop() {
        server.stop();
    }

    static String next(Activity a) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call sees the
        // following start; if nothing was started it returns null and the chained call fails the
        // test.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void stationManagerIsSignedInAtHisBranch() throws Exception {
        LoginActivity a = login("manager@station.test", "manager123");
        assertEquals("ng.com.epump.truck.HomeActivity", next(a));
        // Only the presence of a token is checked, not its value; with the "" default a missing
        // key fails the same way as an empty token.
        assertFalse(settings.getString("ACCESS_TOKEN", "").isEmpty());
        assertTrue(settings.getBoolean("AUTHORIZED", false));
        assertEquals("branch manager", settings.getString("ROLE", ""));
        // The stored hash is compared with Arrays.toString of the array, so PASSWORD_HASH holds
        // the array's bracketed printed form rather than a hex string.
        assertEquals(Arrays.toString(Hash.getHashMD5("manager123")), settings.getString("PASSWORD_HASH", ""));
        // The branch and company fields must match this manager's record on the server exactly.
        assertEquals("0b8f3c1e-58a4-4c3e-8a0e-1d2b3c4d0001", settings.getString("BRANCH_ID", ""));
        assertEquals("Delta Fuels Ikeja", settings.getString("BRANCH_NAME", ""));
        assertEquals("12 Allen Avenue, Ikeja", settings.getString("BRANCH_ADDRESS", ""));
        assertEquals("6f1c2a52-3b7e-4d1a-9a55-0c1f7e0a0001", settings.getString("COMPANY_ID", ""));
    }

    @Test
    public void driverAndSupervisorOpenTheirScreens() throws Exception {
        // the last user's branch and pumps are not kept
        settings.edit().putString("BRANCH_ID", "0b8f3c1e-58a4-4c3e-8a0e-1d2b3c4d0001").putString("PUMPS", "[{}]").commit();
        // The role picks the next screen: a driver goes to ScheduleActivity and a supervisor to
        // TruckScheduleActivity, where the manager in the first test went to HomeActivity.
        assertEquals("ng.com.epump.truck.ScheduleActivity", next(login("driver@fleet.test", "driver123")));
        assertEquals("ng.com.epump.truck.TruckScheduleActivity", next(login("supervisor@fleet.test", "super123")));
        // BRANCH_ID is checked with getString because an empty value passes, while PUMPS must be
        // gone entirely, hence contains.
        assertEquals("", settings.getString("BRANCH_ID", ""));
        assertFalse(settings.contains("PUMPS"));
    }

    @Test
    public void wrongPasswordOrEmptyFieldShowsTheServersMessage() throws Exception {
        LoginActivity a = login("manager@station.test", "wrong");
        assertEquals("The user name or password is incorrect.", ((TextView) a.findViewById(R.id.txtMessage)).getText().toString());
        // A failed login leaves the screen open so the user can try again.
        assertFalse(a.isFinishing());
        // The refused login did not set AUTHORIZED.
        assertFalse(settings.getBoolean("AUTHORIZED", false));
        // Same activity flow with an empty password; the required-field text comes back in the
        // same txtMessage view.
        a = login("manager@station.test", "");
        assertEquals("Email and password are required.", ((TextView) a.findViewById(R.id.txtMessage)).getText().toString());
        assertFalse(a.isFinishing());
    }

    @Test
    public void requestWithoutTokenIsRefusedAndSignsOut() throws Exception {
        // AUTHORIZED is set but no ACCESS_TOKEN, so the presenter's request goes out without a
        // token and is answered with 401.
        settings.edit().putBoolean("AUTHORIZED", true).commit();
        // A bare Activity is enough to host the presenter; whether it finishes and what it starts
        // next show the sign-out.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous callback store a value that the test thread
        // polls, since a plain local would have to be effectively final.
        String[] error = {null};
        AccountPresenter presenter = new AccountPresenter(screen);
        Callbacks.OnBranchesComplete branches = new Callbacks.OnBranchesComplete() {
            @Override
            public void onSuccess(List<Branch> branches, String message) {
            }

            @Override
            public void onError(String title, String reason) {
                error[0] = title;
            }
        };
        presenter.getBranch(branches);
        // The reply arrives asynchronously, so await polls until onError has stored a title.
        await(() -> error[0] != null);
        // the 401's error body, read into the callback
        assertEquals("Authorization has been denied for this request.", error[0]);
        // Sign-out removes both keys outright rather than emptying them.
        assertFalse(settings.contains("ACCESS_TOKEN"));
        assertFalse(settings.contains("AUTHORIZED"));
        assertTrue(screen.isFinishing());
        Intent signOut = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), signOut.getComponent().getClassName());
        // The login screen is built from the exact intent that sign-out sent, so its extras decide
        // the message shown.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, signOut).setup().get();
        assertEquals("Unauthorized Access", ((TextView) login.findViewById(R.id.txtMessage)).getText().toString());

        // signed out: the next call is refused on the device with a 401 that the app's own error
        // path reads (a reply with no body would cancel the call instead)
        error[0] = null;
        presenter.getBranch(branches);
        await(() -> error[0] != null);
        // This time the title is the app's generic "error" rather than the server's text.
        assertEquals("error", error[0]);
    }

    @Test
    public void a401ToAServiceOpensTheLoginScreenInANewTask() throws Exception {
        // This time there is a token, but the server rejects it.
        settings.edit().putString("ACCESS_TOKEN", "expired").putBoolean("AUTHORIZED", true).commit();
        String[] error = {null};
        // The presenter gets the application context and not an activity; starting an activity
        // from such a context needs FLAG_ACTIVITY_NEW_TASK, which the last assertion checks.
        new BranchPresenter(RuntimeEnvironment.getApplication()).pumps("0b8f3c1e-58a4-4c3e-8a0e-1d2b3c4d0001", new Callbacks.OnPumpsComplete() {
            @Override
            public void onSuccess(List<Pump> pumps, String message) {
            }

            @Override
            public void onError(String title, String reason) {
                error[0] = title;
            }
        });
        await(() -> error[0] != null);
        assertFalse(settings.contains("ACCESS_TOKEN"));
        // Read from the application's shadow, because no activity started the login screen.
        Intent signOut = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), signOut.getComponent().getClassName());
        assertTrue((signOut.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
