/*
 * Drives the settings screens the way a manager's edits would, without showing the preference
 * dialogs. The open helper launches SettingsActivity straight into one fragment. The edit helper
 * replays what a dialog does: it asks the preference's change listener first and stores the value
 * only if the listener accepts it. The terminal tests poll the default preferences while backend
 * replies arrive on the main looper. The device test checks which pumps can be picked and where
 * the entered access point is saved.
 */
package ng.com.epump.truck;

import static ng.com.epump.truck.Station.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import ng.com.epump.truck.model.POSInformation;

/** The settings screens as a manager edits them: the POS terminal lookup and the per-pump access point. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends AdminRun {

    /**
     * EXTRA_SHOW_FRAGMENT makes the activity open that fragment at once. The fragment is taken
     * from the platform FragmentManager, because these are android.preference fragments.
     */
    static PreferenceFragment open(Class<?> fragment) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName());
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        assertTrue(a.getSupportActionBar().isShowing());
        return (PreferenceFragment) a.getFragmentManager().getFragments().get(0);
    }

    /** What the preference's dialog does when the user picks or enters a value. */
    static void edit(PreferenceFragment f, String key, String value) {
        Preference p = f.findPreference(key);
        // A listener that returns false vetoes the value, so nothing is stored, just as a refused
        // dialog entry would leave the old value.
        if (!p.getOnPreferenceChangeListener().onPreferenceChange(p, value)) return;
        if (p instanceof ListPreference) ((ListPreference) p).setValue(value);
        else ((EditTextPreference) p).setText(value);
    }

    @Test
    public void terminalIsLookedUpAndAWrongOneCleared() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        PreferenceFragment f = open(SettingsActivity.TerminalPreferenceFragment.class);
        // Entering the terminal id and then the serial number starts the lookup, and the result
        // lands in terminal_info asynchronously.
        edit(f, "terminal_id", "2058LAGOS01");
        edit(f, "serial_number", "91230001");
        await(() -> prefs.contains("terminal_info"));
        assertEquals("Thank you for buying at Delta Fuels",
                new Gson().fromJson(prefs.getString("terminal_info", ""), POSInformation.class).getSlipFooter());

        // With an id the backend does not know, the lookup fails. The screen then empties
        // terminal_id and serial_number and shows a toast.
        edit(f, "terminal_id", "2058LAGOS09");
        await(() -> prefs.getString("terminal_id", "").isEmpty());
        assertEquals("", prefs.getString("serial_number", null));
        assertEquals("Invalid Terminal Parameters", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterARestartAnEditedTerminalIdIsLookedUpWithTheStoredSerial() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Simulates a restart: the saved values stay in preferences, but the static fields that
        // held them in memory are emptied. The lookup must therefore fall back to the stored
        // serial number.
        prefs.edit().putString("terminal_id", "2058LAGOS01").putString("serial_number", "91230001").commit();
        SettingsActivity.terminalId = "";
        SettingsActivity.serialNumber = "";
        PreferenceFragment f = open(SettingsActivity.TerminalPreferenceFragment.class);
        edit(f, "terminal_id", "2058LAGOS09");
        await(() -> prefs.getString("terminal_id", "").isEmpty());
        assertEquals("Invalid Terminal Parameters", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accessPointIsSavedForTheChosenPump() {
        // Only Pump 1 has an IP address, so it is the only pump offered in the connection list.
        credentials.edit().putString("PUMPS", "[{\"name\":\"Pump 1\",\"ipAddress\":\"127.0.0.1\"},{\"name\":\"Pump 2\"}]").commit();
        PreferenceFragment f = open(SettingsActivity.DevicePreferenceFragment.class);
        ListPreference pumps = (ListPreference) f.findPreference("pump_connection_preference");
        assertArrayEquals(new CharSequence[]{"Pump 1"}, pumps.getEntries());
        // Choosing the EPUMP-GO authorization is what enables the pump list.
        edit(f, "authorization_preference", "EPUMP-GO");
        assertTrue(pumps.isEnabled());

        // The click listener runs before a value is chosen, as a real tap opens the list first.
        pumps.getOnPreferenceClickListener().onPreferenceClick(pumps);
        edit(f, "pump_connection_preference", "Pump 1");
        AlertDialog dialog = (AlertDialog) shownDialog();
        // The first field takes the network name and the second the password.
        List<EditText> inputs = fields(dialog.getWindow().getDecorView());
        inputs.get(0).setText("EPUMP-12");
        inputs.get(1).setText("pump-pass");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both are saved in credentials under the pump's name followed by _SSID or _PASSWORD.
        assertEquals("EPUMP-12", credentials.getString("Pump 1_SSID", ""));
        assertEquals("pump-pass", credentials.getString("Pump 1_PASSWORD", ""));
        assertFalse(dialog.isShowing());
    }
}
