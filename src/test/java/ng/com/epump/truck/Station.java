package ng.com.epump.truck;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import ng.com.epump.truck.EpumpUtil.Hash;
import ng.com.epump.truck.Service.TCPConnectionService;
import ng.com.epump.truck.model.Constants;
import standin.backend.BackendServer;

/**
 * Test support for the station screens: a signed-in station manager against the backend stand-in, waits on
 * the main looper, and the system's part for the pump link service (Robolectric binds and starts no service itself):
 * one running instance that every screen binds, started again on each startService.
 */
final class Station {
    static final String BRANCH = "0b8f3c1e-58a4-4c3e-8a0e-1d2b3c4d0001";
    static final String MANAGER_PASSWORD = "manager123";

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs the station manager in (as the login screen leaves it) and points the app at the backend. */
    static void signIn(BackendServer backend) throws Exception {
        Constants.BASE_URL = backend.url();
        String token = backend.issueToken(backend.find("users", "email", "manager@station.test"));
        app().getSharedPreferences("credentialFile", 0).edit()
                .putString("ACCESS_TOKEN", token).putBoolean("AUTHORIZED", true)
                .putString("ROLE", "branch manager").putString("BRANCH_ID", BRANCH)
                .putString("BRANCH_NAME", "Delta Fuels Ikeja").putString("BRANCH_ADDRESS", "12 Allen Avenue, Ikeja")
                .putString("COMPANY_ID", "6f1c2a52-3b7e-4d1a-9a55-0c1f7e0a0001")
                .putString("PASSWORD_HASH", Arrays.toString(Hash.getHashMD5(MANAGER_PASSWORD)))
                .commit();
    }

    /** Starts the backend, signs the manager in and stores the branch's pumps, as the home screen leaves them. */
    static BackendServer signInWithPumps() throws Exception {
        BackendServer backend = BackendServer.start();
        signIn(backend);
        app().getSharedPreferences("credentialFile", 0).edit()
                .putString("PUMPS", backend.where("pumps", "branchId", BRANCH).toString()).commit();
        return backend;
    }

    /** Runs the main looper until done (replies come on it), for at most 10 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Logs in through the login screen and waits until it has left or shown its answer. */
    static LoginActivity login(String email, String password) throws InterruptedException {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.txtEmail)).setText(email);
        ((EditText) a.findViewById(R.id.txtPassword)).setText(password);
        a.findViewById(R.id.btnLogin).performClick();
        await(() -> a.isFinishing() || a.findViewById(R.id.btnLogin).isEnabled());
        return a;
    }

    static ServiceController<TCPConnectionService> link;

    /** Makes the pump link service bindable; call before a sale screen starts. */
    static void installLink() {
        Constants.asyncConnectionSuccess = false;
        Constants.CONNECTION_ID = 0;
        Constants.VALUE_CONFIRMED = false;
        TCPConnectionService.connected = false;
        link = Robolectric.buildService(TCPConnectionService.class).create();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), TCPConnectionService.class), link.get().onBind(null));
        shadowOf(app()).clearStartedServices();
    }

    static void removeLink() {
        if (link != null) link.destroy();
        link = null;
    }

    /** Lets the app run (main looper, pump link, network) until the condition holds; false on time-out. */
    static boolean runUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            boolean start = false;
            Intent i;
            while ((i = shadowOf(app()).getNextStartedService()) != null)
                start |= i.getComponent() != null && i.getComponent().getClassName().equals(TCPConnectionService.class.getName());
            if (start && link != null) link.startCommand(0, 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    static String text(TextView v) {
        return v == null ? "" : v.getText().toString();
    }

    /** The message of the dialog on top, "" when none. */
    static String dialogMessage() {
        if (!(ShadowDialog.getLatestDialog() instanceof AlertDialog)) return "";
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        return d.isShowing() ? text(d.findViewById(android.R.id.message)) : "";
    }
}
