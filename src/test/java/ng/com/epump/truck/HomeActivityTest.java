package ng.com.epump.truck;

import static ng.com.epump.truck.Station.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ng.com.epump.truck.model.Constants;
import standin.backend.BackendServer;

/** The station home screen: its checks before an override sale, and its background sync. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    BackendServer backend;
    SharedPreferences settings;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start();
        signIn(backend);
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

        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("terminal_id", "2058LAGOS01").putString("serial_number", "91230001").commit();
        Constants.KeyLoaded = true;
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.layPOS).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.editText)).setText("wrong");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Password mismatch. Try again with a different password.", dialogMessage());
        assertNull(shadowOf(home).getNextStartedActivity());

        ((EditText) ask.findViewById(R.id.editText)).setText(MANAGER_PASSWORD);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(SalesPumpActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("override", list.getStringExtra("method"));
        assertEquals("terminal_override", Constants.METHOD);
    }

    @Test
    public void homeSendsSavedPaymentsAndLoadsTheDayCodeChargeAndPumps() throws Exception {
        settings.edit().putString("SAVED_TRANS", "[{\"amount\":5000.0,\"retrievalReferenceNumber\":\"240101000001\","
                + "\"terminalId\":\"2058LAGOS01\",\"serialNumber\":\"91230001\"},{\"amount\":700.0,"
                + "\"retrievalReferenceNumber\":\"240101000002\",\"terminalId\":\"OTHER\",\"serialNumber\":\"1\"}]").commit();
        Robolectric.buildActivity(HomeActivity.class).setup();

        assertTrue(runUntil(() -> settings.getString("PUMPS", "").contains("P2") && !settings.getString("D_K", "").isEmpty()
                && !settings.getString("POS_CASHBACK_CHARGE", "").isEmpty() && !settings.getString("SAVED_TRANS", "").contains("000001"), 10000));
        // the unknown terminal's payment stays saved for later
        assertTrue(settings.getString("SAVED_TRANS", "").contains("240101000002"));
        assertEquals(1, backend.table("paymentNotifications").size());
        String dk = settings.getString("D_K", "");
        assertEquals(Constants.SERVER_KEY, dk.substring(dk.length() - 16) + dk.substring(0, dk.length() - 16));
        assertTrue(Constants.POS_CASHBACK_CHARGE.contains("minFee"));
    }
}
