/*
 * Shows the pumps saved as JSON in "credentialFile" so the user can pick one, and can save a
 * pump's details and open the matching sale screen. onCreate reads the sale and connection
 * preferences, installs a TCP listener that only logs or alerts, and locks the drawer for truck
 * drivers. onResume reads the "action" and "method" intent extras, then builds and filters the
 * pump list. gotToNextActivity writes the chosen pump's fields to the same file and starts the
 * screen for the sale method.
 */
package ng.com.epump.truck;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import ng.com.epump.truck.Branch.BranchPresenter;
import ng.com.epump.truck.Service.TCPConnectionService;
import ng.com.epump.truck.adapter.PumpAdapter;
import ng.com.epump.truck.model.Payload;
import ng.com.epump.truck.model.Pump;
import ng.com.epump.truck.model.Util;

@SuppressWarnings("ALL")
public class SalesPumpActivity extends SideBarActivity {

    private  final String TAG = "EP_Station TCP";
    /**
     * Set in onCreate, for this screen alone.
     */
    Listeners.tcpListener tcpListener;
    /**
     * Replaces the listener that receives this screen's TCP events.
     */
    public void setOnTcpListener(Listeners.tcpListener listener) { tcpListener = listener; }

    RecyclerView lvPump;
    ProgressDialog progress;
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    private String mSSID, mPassword;
    /**
     * which starts as "" so that the equalsIgnoreCase calls in onResume work even without intent
     * extras, while a null method makes gotToNextActivity open the mode-selection screen.
     */
    String deviceName, productName, which = "", method, saleMode = "", pumpName, ipAddress;
    double pumpPrice, multiplierPrice,  multiplierVolume;
    PumpAdapter pumpAdapter;
    Gson gson;
    CoordinatorLayout.LayoutParams layoutParams;
    Payload reqPayload;
    TCPConnectionService mTcpConnService;
    BranchPresenter presenter;
    AlertDialog alert;
    Activity activity;
    Pump pump;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_pump);
        super.onCreateDrawer(savedInstanceState);
        activity = SalesPumpActivity.this;
        context = SalesPumpActivity.this;
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        saleMode = defaultPrefs.getString("authorization_preference", "");
        // When no connection preference has been saved, the connection type defaults to "GPRS".
        conn_pref = PreferenceManager.getDefaultSharedPreferences(context).getString("connection_preference", "GPRS");
        gson = new Gson();
        // The PUMPS lists and the chosen pump's details are kept in this file.
        settings = context.getSharedPreferences("credentialFile", MODE_PRIVATE);
        editor = settings.edit();

        // Connect and disconnect events are only logged, connection errors raise an alert, and
        // incoming messages are ignored.
        setOnTcpListener(new Listeners.tcpListener() {
            @Override
            public void onConnected() {
                Log.d(TAG, "onConnected: socket connected");
            }

            @Override
            public void onDisconnected() {
                Log.i(TAG, "onDisconnected: socket disconnected");
            }

            @Override
            public void onConnectError(String message) {
                Util.alert("Connection Error", message, context);
            }

            @Override
            public void onMessageReceived(String message, int code) {

            }

            @Override
            public void onMessagesReceived(List<String> messages) {

            }

        });

        //truck drivers get a locked drawer without the indicator
        if(role.equalsIgnoreCase("truck driver")) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            toggle.setDrawerIndicatorEnabled(false);
        }
    }

    /**
     * Saves the selected pump's fields to credentialFile with apply(), then starts the next screen
     * and finishes this one. It only navigates when which is null or "sales".
     */
    private void gotToNextActivity() {
        editor.putString("PUMP_NAME", pumpName);
        // The doubles are stored as floats, so prices and multipliers lose any precision beyond
        // float range.
        editor.putFloat("PUMP_PRICE", (float)pumpPrice);
        editor.putString("IP_ADDRESS", ipAddress);
        editor.putString("SSID", mSSID);
        editor.putString("PASSWORD", mPassword);
        editor.putString("PRODUCT", productName);
        editor.putFloat("MUL_PRICE", (float)multiplierPrice);
        editor.putFloat("MUL_VOLUME", (float)multiplierVolume);
        editor.apply();

        if(which == null || which.equalsIgnoreCase("sales")) {
            // The action extra tells the screen which method it handles: 1 for voucher, 2 for
            // card, 3 for phone. If method matches none of these, only the settings are saved and
            // the screen stays open.
            if(method == null) {
                Intent intent = new Intent(context, TransactionModeActivity.class);
                startActivity(intent);
                finish();
            }
            else if(method.equalsIgnoreCase("voucher")) {
                Intent intent = new Intent(context, VoucherActivity.class);
                intent.putExtra("action", 1);
                startActivity(intent);
                finish();
            }
            else if(method.equalsIgnoreCase("card")) {
                Intent intent = new Intent(context, CardActivity.class);
                intent.putExtra("action", 2);
                startActivity(intent);
                finish();
            }
            else if(method.equalsIgnoreCase("phone")) {
                Intent intent = new Intent(context, QuickFuelActivity.class);
                intent.putExtra("action", 3);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        //the intent extras tell which flow called this (sales, eod, ...) and the sale method
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            // The defaults "sales" and "voucher" apply only to keys missing from a non-null
            // bundle. With no extras at all, which and method keep their earlier values.
            which = extras.getString("action", "sales");
            method = extras.getString("method", "voucher");
        }

        lvPump = findViewById(R.id.lvPump);
        if(lvPump != null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            lvPump.setLayoutManager(linearLayoutManager);
            // A missing key yields "[]", which Gson turns into an empty list rather than null.
            String json = settings.getString("PUMPS", "[]");
            String selfServiceJson = settings.getString("SELF_SERVICE_PUMPS", "[]");
            Type type = new TypeToken<List<Pump>>() {}.getType();
            List<Pump> pumps = gson.fromJson(json, type);
            List<Pump> selfServicePumps = gson.fromJson(selfServiceJson, type);

            // When self-service pumps exist, each cashback pump from the main list is inserted at
            // index 0, so they appear in reverse order ahead of the self-service pumps. For
            // example, main list A(cashback), B, C(cashback) with self-service S gives C, A, S,
            // and B is dropped.
            if (selfServicePumps.size() != 0) {
                for (Pump pump : pumps) {
                    if (pump.getCashBack()) {
                        selfServicePumps.add(0, pump);
                    }
                }
                pumps = selfServicePumps;
            }
            List<Pump> pumpsData = new ArrayList<>();
            // For end-of-day, an "All" entry is placed first so that every pump can be chosen
            // together.
            if(which.equalsIgnoreCase("eod")) {
                Pump all = new Pump();
                all.setDisplayName("All");
                all.setName("All");
                pumpsData.add(all);
            }
            for (Pump pump : pumps) {
                // Outside end-of-day, only pumps with a non-empty IP address or the cashback flag
                // are listed. End-of-day lists them all.
                if(!which.equalsIgnoreCase("eod")) {
                    if((pump.getIpAddress() != null && !pump.getIpAddress().isEmpty()) || pump.getCashBack() == true){
                        pumpsData.add(pump);
                    }
                }
                else{
                    pumpsData.add(pump);
                }
            }
            // The adapter receives the intent extras so that it can act on the same action and
            // method.
            pumpAdapter = new PumpAdapter(context, pumpsData, PumpAdapter.LESS_OPTION, extras);
            lvPump.setAdapter(pumpAdapter);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
