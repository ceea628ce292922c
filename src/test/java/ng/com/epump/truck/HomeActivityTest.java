/*
 * Exercises the station home screen against a freshly started backend server with a signed-in
 * session. It covers the checks that guard an override sale and the background work that sends
 * saved payments and loads the pumps, the day key and the cashback charge. It also covers the
 * tiles that open other screens, and signing out. Each test builds its own HomeActivity and reads
 * results from shared preferences, started intents and the latest dialog.
 */
package ng.com.epump.truck;

import static ng.com.epump.truck.Station.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import ng.com.epump.truck.model.Constants;
import standin.backend.BackendServer;
import standin.pos.PosTerminal;

/** The station home screen: its checks before an override sale, and its background sync. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * Started before each test and stopped after it, so every test gets its own server.
     */
    BackendServer backend;
    SharedPreferences settings;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start();
        signIn(backend);
        // Session values live in the credentialFile preferences, separate from the default
        // preferences that hold the terminal settings.
        settings = app().getSharedPreferences("credentialFile", 0);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void overrideNeedsASetUpTerminalAndTheManagersPassword() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.layPOS).performClick();
        assertEquals("Terminal ID not setup. Click OK to set it up.", dialogMessage());

        // With a terminal ID, a serial number and a loaded key the terminal counts as set up; a
        // new activity is built after these are stored.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("terminal_id", "2058LAGOS01").putString("serial_number", "91230001").commit();
        Constants.KeyLoaded = true;
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.layPOS).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.editText)).setText("wrong");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A wrong password shows only the mismatch message and starts no screen.
        assertEquals("Password mismatch. Try again with a different password.", dialogMessage());
        assertNull(shadowOf(home).getNextStartedActivity());

        ((EditText) ask.findViewById(R.id.editText)).setText(MANAGER_PASSWORD);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(SalesPumpActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("override", list.getStringExtra("method"));
        // The correct password opens the pump list with method override and also sets the global
        // Constants.METHOD.
        assertEquals("terminal_override", Constants.METHOD);
    }

    @Test
    public void homeSendsSavedPaymentsAndLoadsTheDayCodeChargeAndPumps() throws Exception {
        // Two saved payments: one from terminal 2058LAGOS01 with reference ending 000001, one from
        // terminal OTHER.
        settings.edit().putString("SAVED_TRANS", "[{\"amount\":5000.0,\"retrievalReferenceNumber\":\"240101000001\","
                + "\"terminalId\":\"2058LAGOS01\",\"serialNumber\":\"91230001\"},{\"amount\":700.0,"
                + "\"retrievalReferenceNumber\":\"240101000002\",\"terminalId\":\"OTHER\",\"serialNumber\":\"1\"}]").commit();
        Robolectric.buildActivity(HomeActivity.class).setup();

        // runUntil polls the condition up to a limit of 10000 and reports whether it held; all
        // four results must appear, including the first payment leaving the saved list.
        assertTrue(runUntil(() -> settings.getString("PUMPS", "").contains("P2") && !settings.getString("D_K", "").isEmpty()
                && !settings.getString("POS_CASHBACK_CHARGE", "").isEmpty() && !settings.getString("SAVED_TRANS", "").contains("000001"), 10000));
        // the unknown terminal's payment stays saved for later
        assertTrue(settings.getString("SAVED_TRANS", "").contains("240101000002"));
        // Exactly one payment notification reaches the backend: the one whose reference left the
        // saved list.
        assertEquals(1, backend.table("paymentNotifications").size());
        String dk = settings.getString("D_K", "");
        // D_K holds the server key with its first 16 characters moved to the end, so moving the
        // last 16 back to the front restores it; for an 18-character key ABCDEFGHIJKLMNOPQR the
        // stored value would be QRABCDEFGHIJKLMNOP.
        assertEquals(Constants.SERVER_KEY, dk.substring(dk.length() - 16) + dk.substring(0, dk.length() - 16));
        assertTrue(Constants.POS_CASHBACK_CHARGE.contains("minFee"));
    }

    /**
     * getNextStartedActivity gives null when nothing was started, so this helper then throws
     * NullPointerException.
     */
    static String next(HomeActivity home) {
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void tilesOpenTheSalesAndThePasswordOpensTheManagersTools() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.layVoucher).performClick();
        assertEquals("voucher", shadowOf(home).getNextStartedActivity().getStringExtra("method"));
        home.findViewById(R.id.layCard).performClick();
        assertEquals("card", shadowOf(home).getNextStartedActivity().getStringExtra("method"));
        home.findViewById(R.id.layMore).performClick();
        home.findViewById(R.id.layActivateCard).performClick();
        assertEquals(FuelCardActivationActivity.class.getName(), next(home));

        // The manager tile asks for the password, and the right one makes the layOthers tools
        // visible.
        home.findViewById(R.id.layManager).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.editText)).setText(MANAGER_PASSWORD);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.layOthers).getVisibility());
        home.findViewById(R.id.laySelfServiceBind).performClick();
        Intent bind = shadowOf(home).getNextStartedActivity();
        assertEquals(SelfServiceBindingActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("binding", bind.getStringExtra("action"));
        home.findViewById(R.id.laySettings).performClick();
        assertEquals(SettingsActivity.class.getName(), next(home));
        // the reprint goes to the terminal's own app, whose answer the screen takes back
        home.findViewById(R.id.layReprint).performClick();
        ShadowActivity.IntentForResult reprint = shadowOf(home).getNextStartedActivityForResult();
        assertEquals("com.globalaccelerex.reprint", reprint.intent.getAction());
        // The answer comes back through the activity result path with the terminal's result code,
        // after which the tools panel is hidden again.
        shadowOf(home).receiveResult(reprint.intent, PosTerminal.resultCode(reprint.intent), PosTerminal.answer(reprint.intent));
        assertEquals(View.GONE, home.findViewById(R.id.layOthers).getVisibility());
    }

    @Test
    public void signOutAsksThenEndsTheSession() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A terminal ID is stored first so the test can show that signing out removes it.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putString("terminal_id", "T-1").commit();
        home.findViewById(R.id.signOut).performClick();
        assertEquals("Are you sure you want to logout?", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), next(home));
        assertTrue(home.isFinishing());
        // Confirming sign out removes the access token and authorization flag from credentialFile
        // and the terminal ID from the default preferences.
        assertTrue(!settings.contains("ACCESS_TOKEN") && !settings.contains("AUTHORIZED"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(home).contains("terminal_id"));
    }
}
