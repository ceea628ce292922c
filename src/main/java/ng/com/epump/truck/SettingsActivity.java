/*
 * Builds the app's settings screen from header and fragment XML resources and keeps per-screen
 * state in static fields shared by the activity and its nested fragments. onCreate stores the
 * preferences file, editor, Gson and context in those fields, so the fragments depend on the
 * activity having been created first. One change listener updates each bound preference's summary,
 * enables or disables the pump choice according to the authorization mode, and after a pump is
 * tapped asks for an SSID and password to store for it. The terminal fragment sends its terminal
 * ID and serial number to BranchPresenter and stores the returned POS information.
 */
package ng.com.epump.truck;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.NavUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import ng.com.epump.truck.Branch.BranchPresenter;
import ng.com.epump.truck.data.Callbacks;
import ng.com.epump.truck.model.POSInformation;
import ng.com.epump.truck.model.PosInformationRequest;
import ng.com.epump.truck.model.Pump;
import ng.com.epump.truck.model.Util;

/**
 * The Up button leaves to HomeActivity from the header list, while inside a fragment it returns to
 * the settings screen; entered tells the two apart.
 */
public class SettingsActivity extends AppCompatPreferenceActivity {

    /**
     * Filled in by DevicePreferenceFragment and TerminalPreferenceFragment and read by the shared
     * summary listener, which runs on them after the fragment has assigned them.
     */
    static   Preference connectionPreference, authorizationPreference, serialNumberPreference;
     /**
      * Editor and file for "credentialFile", set in onCreate; the terminal fragment has its own
      * editor field of the same name on the default preferences.
      */
     static  SharedPreferences.Editor editor;
     static SharedPreferences settings;
     static   Context ctx;

    static boolean submitTerminalValues;
    static  Activity activity;
    static boolean entered; //set once a preference fragment has been opened


    /**
     * Last SSID and password typed into the pump dialog, also written to the preferences.
     */
    static String ssid , password ;
    static ListPreference pumpConnectionPreference;
    static Dialog alert;
    /**
     * True only between a tap on the pump list and the next change of that preference, which is
     * when the SSID dialog opens.
     */
    static boolean pumpListStart;
    static int mode; //1 Disconnected, 3 EPUMP-GO
    static Gson gson;
    static Preference terminalIDPreference;
    static String terminalId = "", serialNumber = "";

    /**
     * A preference value change listener that updates the preference's summary to reflect its new value.
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();
            if (preference.getKey().equals("authorization_preference")) {
                if (stringValue.equalsIgnoreCase("epump-go")) {
                }
            }

            // Maps the stored value to a mode; any value other than the two names leaves mode as
            // it was, so the enabling below follows the last recognized mode.
            if (preference.getKey().equalsIgnoreCase("authorization_preference")) {
                switch (value.toString()) {
                    case "Disconnected":
                        mode = 1;
                        break;
                    case "EPUMP-GO":
                        mode = 3;
                        break;
                    default:
                        break;
                }
                // Mode 1 turns off the pump choice and mode 3 turns it on, while the connection
                // preference is enabled in every listed case. Both preference fields must already
                // be set, which DevicePreferenceFragment ensures by binding the authorization
                // preference after assigning them.
                switch (mode) {
                    case 1:
                        connectionPreference.setEnabled(true);
                        pumpConnectionPreference.setEnabled(false);
                        break;
                    case 2:
                        connectionPreference.setEnabled(true);
                        pumpConnectionPreference.setEnabled(true);
                        break;
                    case 3:
                        connectionPreference.setEnabled(true);
                        pumpConnectionPreference.setEnabled(true);
                        break;
                }
            }
            if (preference.getKey().equalsIgnoreCase("pump_connection_preference")) {
                // Only a change that follows a tap opens the dialog; the change fired when the
                // fragment binds this preference comes after pumpListStart is cleared, so no
                // dialog appears on opening the screen.
                if (pumpListStart) {//only when a pump is selected

                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    LinearLayout layout = new LinearLayout(ctx);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setLayoutParams(param);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    final EditText ssidText = new EditText(ctx);
                    ssidText.setHint("SSID");
                    ssidText.setLayoutParams(params);
                    final EditText passwordText = new EditText(ctx);
                    passwordText.setHint("Password");
                    passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordText.setLayoutParams(params);
                    layout.addView(ssidText);
                    layout.addView(passwordText);
                    // The first click listener passed to Util.alert saves the entries and closes
                    // the dialog, the second only closes it.
                    alert = Util.alert("Input SSID and Password", "", activity, layout, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ssid = ssidText.getText().toString();
                            password = passwordText.getText().toString();
                            // Keys are derived from the selected pump name, e.g. choosing "Pump 1"
                            // stores "Pump 1_SSID" and "Pump 1_PASSWORD" in credentialFile.
                            String SSID = value.toString() + "_SSID";
                            String PASSWORD = value.toString() + "_PASSWORD";
                            editor.putString(SSID, ssid);
                            editor.putString(PASSWORD, password);
                            // commit writes synchronously, before the dialog closes.
                            editor.commit();
                            alert.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                        }
                    });

                    // Cleared at once, even before the dialog is answered, so a later change
                    // without a new tap does not reopen it.
                    pumpListStart = false;
                }

            }

            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                // findIndexOfValue returns -1 when the value is not among the entry values, e.g.
                // when nothing has been stored yet, and the summary is then cleared.
                int index = listPreference.findIndexOfValue(stringValue);

                // Set the summary to reflect the new value.
                preference.setSummary(
                        index >= 0
                                ? listPreference.getEntries()[index]
                                : null);

            } else {
                // For all other preferences, set the summary to the value's simple string representation.
                preference.setSummary(stringValue);
            }
            // Returning true lets the preference save the new value.
            return true;
        }
    };
    private static boolean isXLargeTablet(Context context) {
        // Masks the screen size bits out of screenLayout; sizes from XLARGE up give true, which
        // onIsMultiPane uses to show headers and content side by side.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Reads the current value from the default SharedPreferences, with an empty string when unset,
     * and feeds it to the listener so summaries and enabled states are right as soon as the screen
     * opens.
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        // Trigger the listener immediately with the preference's current value.
        //get SharedPreferences reference.

        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        gson = new Gson();
        // Must run before any fragment's onCreate, since the fragments read settings, gson, ctx
        // and activity through these static fields.
        settings = getApplicationContext().getSharedPreferences("credentialFile", MODE_PRIVATE);
        editor = settings.edit();
        activity = this;
        ctx = this;

    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Show the Up button in the action bar.
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

        }

    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        int id = item.getItemId();
        // Without an open fragment the Up button starts HomeActivity; otherwise entered is reset
        // and the default handling is tried first, falling back to navigating up to the parent
        // activity.
        if ( id == android.R.id.home){
            if (!entered) {
                Intent startIntent = new Intent(getApplicationContext(), HomeActivity.class);
                startActivity(startIntent);
            } else {
                entered = false;
                if (!super.onMenuItemSelected(featureId, item)) {
                    NavUtils.navigateUpFromSameTask(this);
                }
            }

            return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onIsMultiPane() {
        return isXLargeTablet(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only the fragment class names listed here may be loaded from the headers; any other name
        // is refused.
        return PreferenceFragment.class.getName().equals(fragmentName)
                || PMSPreferenceFragment.class.getName().equals(fragmentName)
                || TerminalPreferenceFragment.class.getName().equals(fragmentName)
                || DevicePreferenceFragment.class.getName().equals(fragmentName);
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class ConnectionModePreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_connection_mode);
            setHasOptionsMenu(true);

            bindPreferenceSummaryToValue(findPreference("connection_preference"));


        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                // Up restarts SettingsActivity to return to the header list; the other fragments
                // handle it the same way.
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class DevicePreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_connection_mode);
            setHasOptionsMenu(true);
            int modeType = 0;
            // Marks that a fragment is open so the activity's Up handling stays in settings.
            entered = true;
            connectionPreference = findPreference("connection_preference");
            authorizationPreference = findPreference("authorization_preference");
            pumpConnectionPreference = (ListPreference) findPreference("pump_connection_preference");
            String pumpString = "";
            // If reading PUMPS fails, for example because a non-string value is stored under that
            // key, pumpString stays empty and the pump list has no entries.
            try {
                pumpString = settings.getString("PUMPS", "");
            } catch (Exception ex) {

            }

            ArrayList<String> pumpNames = new ArrayList<>();
            if (!pumpString.isEmpty()) {
                List<Pump> pumps = gson.fromJson(pumpString, new TypeToken<List<Pump>>() {
                }.getType());
                for (Pump pump : pumps) {
                    // Only pumps with an IP address are offered; the name is both the shown entry
                    // and the stored value, and so also the prefix of the SSID and password keys.
                    if (pump.getIpAddress() == null || pump.getIpAddress().isEmpty()) continue;
                    pumpNames.add(pump.getName());
                }
            }
            pumpConnectionPreference.setEntries(pumpNames.toArray(new CharSequence[pumpNames.size()]));
            pumpConnectionPreference.setEntryValues(pumpNames.toArray(new CharSequence[pumpNames.size()]));
            pumpConnectionPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Returning false leaves the normal list dialog to open; the flag lets the
                    // following change open the SSID dialog.
                    pumpListStart = true;

                    return false;
                }
            });

            // Cleared before the binds below, whose immediate listener calls must not open the
            // dialog.
            pumpListStart = false;
            // Order matters: the authorization bind reads connectionPreference and
            // pumpConnectionPreference, which were assigned above.
            bindPreferenceSummaryToValue(authorizationPreference);
            bindPreferenceSummaryToValue(connectionPreference);
            bindPreferenceSummaryToValue(pumpConnectionPreference);
            String connectionStatus ;
            // The summary holds the entry label set by the listener, or null when the stored value
            // matches no entry, which is treated as Disconnected.
            if (authorizationPreference.getSummary() ==null) {
                connectionStatus = "Disconnected";
            }
            else connectionStatus = authorizationPreference.getSummary().toString();
            switch (connectionStatus) {
                case "Disconnected":
                    modeType = 1;
                    break;

                case "EPUMP-GO":
                    modeType = 3;
                    break;

                default:
                    break;
            }
            // Repeats the listener's enabling with a local modeType; an unrecognized label leaves
            // modeType at 0 and no case runs, so the states set during the listener call stay.
            if (connectionPreference != null) {
                switch (modeType) {
                    case 1:
                        connectionPreference.setEnabled(true);
                        pumpConnectionPreference.setEnabled(false);
                        break;
                    case 2:
                        connectionPreference.setEnabled(true);
                        pumpConnectionPreference.setEnabled(true);
                        break;
                    case 3:
                        connectionPreference.setEnabled(true);
                        pumpConnectionPreference.setEnabled(true);
                        break;
                }
            }
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * This fragment shows general preferences only.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class PMSPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);
            setHasOptionsMenu(true);
            bindPreferenceSummaryToValue(findPreference("pms"));
            bindPreferenceSummaryToValue(findPreference("ago"));
            bindPreferenceSummaryToValue(findPreference("dpk"));
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }




    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class TerminalPreferenceFragment extends PreferenceFragment {
        /**
         * Default SharedPreferences, where the terminal preferences themselves are stored; this
         * editor hides the outer static one, so writes here do not go to credentialFile.
         */
        SharedPreferences preferences;
        SharedPreferences.Editor editor;
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_terminal_values);
            setHasOptionsMenu(true);

            preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
            editor = preferences.edit();
            // Seeds the shared fields from stored values, so changing one preference can trigger a
            // lookup when the other was saved earlier.
            terminalId = preferences.getString("terminal_id", "");
            serialNumber = preferences.getString("serial_number", "");
            entered = true;
            terminalIDPreference = findPreference("terminal_id");
            serialNumberPreference = findPreference("serial_number");
            submitTerminalValues = true;
            bindPreferenceSummaryToValue(terminalIDPreference);
            bindPreferenceSummaryToValue(serialNumberPreference);
            // This replaces the summary listener bound just above, so these listeners set the
            // shown summary themselves.
            terminalIDPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    terminalId = o.toString();
                    preference.setSummary(terminalId);
                    // terminalId and serialNumber start as the stored values and follow these
                    // listeners. A lookup runs once both are set.
                    if (!terminalId.isEmpty() && !serialNumber.isEmpty()) {
                        updateValue();
                    }
                    return true;
                }
            });

            serialNumberPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object o) {
                    serialNumber = o.toString();
                    preference.setSummary(serialNumber);
                    // Example: with a stored terminal ID, entering a serial number calls
                    // updateValue at once; with none stored, nothing happens until both are given.
                    if (!terminalId.isEmpty() && !serialNumber.isEmpty()) {
                        updateValue();
                    }
                    return true;
                }
            });
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

            super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }

            return super.onOptionsItemSelected(item);
        }

        void updateValue() {

            // Repeats the check so a direct call with a missing value makes no request.
            if (terminalId == null || terminalId.isEmpty() || serialNumber == null || serialNumber.isEmpty()) return;
            BranchPresenter branchPresenter = new BranchPresenter(activity);
            // The result arrives through the callback; activity is the static field set by
            // SettingsActivity.onCreate.
            branchPresenter.getPOSInformation(new PosInformationRequest(terminalId, serialNumber), new Callbacks.OnGetPOSInformationComplete() {
                @Override
                public void onSuccess(POSInformation posInformation, String serverResponse) {
                    // Saves the returned POSInformation as JSON under terminal_info in the default
                    // preferences.
                    editor.putString("terminal_info", new Gson().toJson(posInformation));
                    editor.apply();
                }

                @Override
                public void onError(String error, String serverResponse) {
                    // A rejected pair clears both stored values; the static terminalId and
                    // serialNumber fields and the shown summaries keep the typed values.
                    editor.putString("serial_number", "");
                    editor.putString("terminal_id", "");
                    editor.apply();
                    Toast.makeText(activity, "Invalid Terminal Parameters", Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
