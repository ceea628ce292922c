/*
 * Shows one pump's totals and readings and lets the user change its price over a direct Wi-Fi
 * link. onCreate fills the text views from the extras PumpActivity sends, then request() replaces
 * them with a fresh detail fetch. The price button, shown only for a pump with an IP address when
 * the connection preference is wifi, runs connectAP on a worker thread; connectAP may switch to
 * the pump's access point and then starts TCPConnectionService at port 5555. The service's local
 * broadcasts reach tcpListener through three receivers. On connect the user types a price, which
 * goes to the bound service as a JSON command, and the reply is checked.
 */
package ng.com.epump.truck;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.util.List;
import java.util.UUID;

import ng.com.epump.truck.Branch.BranchPresenter;
import ng.com.epump.truck.Service.TCPConnectionService;
import ng.com.epump.truck.data.Callbacks;
import ng.com.epump.truck.model.Payload;
import ng.com.epump.truck.model.PayloadBuilder;
import ng.com.epump.truck.model.Pump;
import ng.com.epump.truck.model.SocketResp;
import ng.com.epump.truck.model.Util;

import org.json.JSONObject;

public class PumpDetailsActivity extends AppCompatActivity {

    Gson gson;
    String pumpName, ipAddress;
    UUID pumpId;
    /**
     * These are the values shown before the fetch returns; doubles missing from the extras default
     * to 0.
     */
    double totalVolume, totalSale, transVolume, openingReading, currentReading;
    String transDate;
    BranchPresenter presenter;

    Button priceBtn;
    String conn_pref;
    String mDefaultSSID;
    String mDefaultPassword;
    Activity activity;

    /**
     * Reused for two dialogs, the fetch spinner from onCreate and the connecting dialog from
     * connectAP; whichever was assigned last is the one later dismissed.
     */
    ProgressDialog progress;

    Context context;

    TextView txtPumpName, txtTotalVolume, txtTotalSale, txtLastTransDate, txtLastTransVolume, txtCurrentReading, txtOpeningReading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pump_details);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        activity = this;
        context = this;

        txtPumpName = findViewById(R.id.txtPumpName);
        txtTotalVolume = findViewById(R.id.txtTotalVolume);
        txtTotalSale = findViewById(R.id.txtTotalSale);
        txtLastTransDate = findViewById(R.id.txtLastTransDate);
        txtLastTransVolume = findViewById(R.id.txtLastTransVolume);
        txtCurrentReading = findViewById(R.id.txtCurrentReading);
        txtOpeningReading = findViewById(R.id.txtOpeningReading);
        priceBtn = findViewById(R.id.priceBtn);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // PUMP_ID must hold a UUID string, as PumpActivity.details sends; an empty or
            // malformed value makes UUID.fromString throw IllegalArgumentException.
            pumpId = UUID.fromString(extras.getString("PUMP_ID", ""));
            pumpName = extras.getString("PUMP_NAME", "");
            ipAddress = extras.getString("IP_ADDRESS", "");
            totalVolume = extras.getDouble("TOTAL_VOLUME", 0);
            totalSale = extras.getDouble("TOTAL_SALE", 0);
            transDate = extras.getString("TRANS_DATE", "");
            transVolume = extras.getDouble("TRANS_VOLUME", 0);
            openingReading = extras.getDouble("PUMP_OPENING", 0);
            currentReading = extras.getDouble("PUMP_READING", 0);

            txtPumpName.setText(pumpName);
            // Date and time are each formatted by Util from the same transDate string and joined
            // by a space.
            txtLastTransDate.setText(Util.csDateToJString(transDate) + " " + Util.csDateToTimeString(transDate));
            txtTotalVolume.setText(Util.decThousand(totalVolume));
            txtTotalSale.setText(Util.decThousand(totalSale));
            txtLastTransVolume.setText(Util.decThousand(transVolume));
            txtOpeningReading.setText(Util.decThousand(openingReading));
            txtCurrentReading.setText(Util.decThousand(currentReading));
        } else {
            // Without extras there is no pump to show, so the list screen opens instead and the
            // return skips all setup below.
            startActivity(new Intent(this, PumpActivity.class));
            finish();
            return;
        }
        // This screen's own settings, on the credentialFile preferences, holds the per-pump Wi-Fi
        // credentials that the price button reads.
        settings = context.getSharedPreferences("credentialFile", Context.MODE_PRIVATE);
        editor = settings.edit();
        conn_pref = PreferenceManager.getDefaultSharedPreferences(context).getString("connection_preference", "GPRS");
        mDefaultSSID = PreferenceManager.getDefaultSharedPreferences(context).getString("default_ssid", "");
        mDefaultPassword = PreferenceManager.getDefaultSharedPreferences(context).getString("default_ssid_password", "");

        // Either an empty IP address or a non-wifi preference hides the button; the default GPRS
        // hides it too, while "WIFI" still counts because the check ignores case.
        if (ipAddress.isEmpty() || !conn_pref.equalsIgnoreCase("wifi")) {
            priceBtn.setVisibility(View.GONE);
        }

        priceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Credentials are keyed by pump name, so a pump named P1 uses P1_SSID and
                // P1_PASSWORD. Missing keys give empty strings, which connectAP treats as no
                // network switch.
                String ssid_key = pumpName + "_SSID";
                String ssid_pass_key = pumpName + "_PASSWORD";
                mSSID = settings.getString(ssid_key, "");
                mPassword = settings.getString(ssid_pass_key, "");
                // The pump's network is remembered as PREV_SSID only when one is stored; commit
                // writes synchronously before the worker thread starts.
                if (!mSSID.isEmpty()) {
                    editor.putString("PREV_SSID", mSSID);
                    editor.putString("PREV_SSID_PASSWORD", mPassword);
                    editor.commit();
                }
                // connectAP sleeps while Wi-Fi settles, so it runs off the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        connectAP(mSSID, mPassword, true);
                    }
                }).start();
            }
        });
        presenter = new BranchPresenter(activity);
        // The detail request body carries only the pump id.
        PayloadBuilder reqPayloadBuilder = new PayloadBuilder();
        reqPayloadBuilder.setId(pumpId);
        reqPayload = reqPayloadBuilder.idPayload();
        // Both outcomes of request() dismiss this dialog; connectAP later replaces the field with
        // its own dialog.
        progress = new ProgressDialog(context);
        progress.setMessage("Fetching pump detail...");
        progress.show();
        request();

        // The listener is kept in a field of this screen. The three broadcast receivers below
        // forward to it.
        setOnTcpListener(new Listeners.tcpListener() {
            @Override
            public void onConnected() {
                final EditText editText = new EditText(context);
                editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

                // Util.alert returns the dialog holding the number field, kept in alert so the
                // click handler can close it before reading the price.
                alert = Util.alert("Pump Price Change", "Input New pump Price.", activity, editText, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dismiss();
                        String strPrice = editText.getText().toString();
                        double tempPrice;
                        try {
                            tempPrice = strPrice.isEmpty() ? 0 : Double.parseDouble(strPrice);
                        } catch (NumberFormatException e) {
                            // A lone "." is refused like an empty price.
                            tempPrice = 0;
                        }
                        // Only a positive price is sent. For input 150 the parsed double prints as
                        // 150.0, so a pump named P1 gets {"cm":"pp","id":"P1","pp":150.0}.
                        if (tempPrice > 0) {
                            String msg = "{\"cm\":\"pp\",\"id\":\"" + pumpName + "\",\"pp\":" + tempPrice + "}";
                            sendMsg(msg);
                        } else {
                            Util.alert("Not Allowed", "Price must be greater that zero(0).", context);
                        }
                    }
                });
            }

            @Override
            public void onMessageReceived(String message, int headerCode) {
                // Every "{}" is removed first, so a reply of just "{}" becomes empty and the
                // isEmpty check below skips it.
                message = message.replace("{}", "");
                // A reply that Gson cannot parse as JSON is dropped without any alert.
                try {
                    final JsonReader reader = new JsonReader(new StringReader(message));
                    // Lenient mode lets Gson accept loosely formed JSON from the pump, such as
                    // unquoted names.
                    reader.setLenient(true);
                    // Codes above 200 show the raw text as an error; mMessageReceiver always
                    // passes 200, so broadcast replies take the parsing path.
                    if (headerCode > 200) {
                        Util.alert("Communication Error", message, context);
                    } else {
                        if (!message.isEmpty()) {
                            gson = new Gson();
                            SocketResp socketResp = gson.fromJson(reader, new TypeToken<SocketResp>() {
                            }.getType());

                            if (socketResp != null) {
                                if (socketResp.getCm().equals("pp")) {
                                    // Only replies to the price command are handled here. An st of
                                    // 0 or 1 counts as success, and any other st closes the
                                    // progress dialog without a message.
                                    if (socketResp.getSt() == 0 || socketResp.getSt() == 1) {
                                        Util.alert("Success", "Price change successful.", context);
                                    }
                                    // At this point progress is the connecting dialog that
                                    // connectAP created.
                                    progress.dismiss();
                                }
                            }
                        }
                    }

                } catch (JsonSyntaxException ex) {
                }
            }

            @Override
            public void onMessagesReceived(List<String> messages) {

            }

            @Override
            public void onDisconnected() {

            }

            // Shows the service's error text and closes the connecting dialog.
            @Override
            public void onConnectError(String err_message) {
                Util.alert("Connection Error", err_message, context);
                progress.dismiss();
            }
        });
        final ActionBar ab = getSupportActionBar();
        ab.setTitle("Pump Details");
    }

    SharedPreferences settings;
    SharedPreferences.Editor editor;
    String mSSID, mPassword;
    Payload reqPayload;
    AlertDialog alert;

    @Override
    protected void onResume() {
        super.onResume();
        // Receivers are registered only while the screen is in front; each forwards one service
        // broadcast action to tcpListener.
        LocalBroadcastManager.getInstance(context).registerReceiver(mMessageReceiver, new IntentFilter("tcp_message"));
        LocalBroadcastManager.getInstance(context).registerReceiver(mConnectedReceiver, new IntentFilter("tcp_connection"));
        LocalBroadcastManager.getInstance(context).registerReceiver(mConnectErrorReceiver, new IntentFilter("tcp_connection_error"));

        Intent service = new Intent(context, TCPConnectionService.class);
        // BIND_AUTO_CREATE creates the service if needed; mConnection fills mService once binding
        // completes, so sendMsg does nothing until then.
        bindService(service, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        // onResume registers the receivers again, so they are released on each pause.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mConnectedReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mConnectErrorReceiver);
        super.onPause();
    }

    /**
     * Service Binder
     */
    Messenger mService = null;
    /**
     * True only between onServiceConnected and either onServiceDisconnected or unbinding; it
     * guards every use of mService.
     */
    boolean mBound;
    Message serviceMessage;

    /**
     * Binding hands back the service's IBinder, wrapped in a Messenger so that commands go as
     * Message objects with what codes.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            mService = new Messenger(service);
            mBound = true;
        }

        public void onServiceDisconnected(ComponentName className) {
            mService = null;
            mBound = false;
        }
    };

    void sendMsg(String msg_text) {
        // When unbound the text is dropped silently, and a RemoteException from send is also
        // swallowed.
        if (mBound) {
            // what 1: send the text to the pump over TCP
            serviceMessage = Message.obtain(null, 1, 0, 0, msg_text);
            try {
                mService.send(serviceMessage);
            } catch (RemoteException e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        // These repeat the unregistering done in onPause; LocalBroadcastManager ignores receivers
        // that are not registered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mConnectedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mConnectErrorReceiver);

        if (mBound) {

            // what 2: detach this client from the service
            serviceMessage = Message.obtain(null, 2, 0, 0);
            try {
                mService.send(serviceMessage);
            } catch (RemoteException e) {
            }
        }
        // Unbinding happens after the detach message. The service is also stopped, but only if
        // connectAP created one and it is still running.
        if (mBound) {
            unbindService(mConnection);
            mBound = false;

            if (mTcpConnService != null) {
                if (Util.isMyServiceRunning(mTcpConnService.getClass(), context)) {
                    stopService(mTCPIntent);
                }
            }
        }
        super.onDestroy();
    }

    /**
     * Refreshes every reading except the name from the server. A null pump means the reply carries
     * a JSON "Message" to show instead, and either outcome closes progress.
     */
    public void request() {
        presenter.pumpDetail(reqPayload, new Callbacks.OnPumpDetailComplete() {
            @Override
            public void onSuccess(Pump pump, String message) {
                if (pump == null) {
                    try {
                        JSONObject cmessage = new JSONObject(message);
                        Snackbar.make(txtPumpName, cmessage.getString("Message"), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    } catch (Exception e) {
                        Snackbar.make(txtPumpName, e.getMessage(), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }
                } else {
                    txtLastTransDate.setText(Util.csDateToJString(pump.getLastTransactionTime()) + " " + Util.csDateToTimeString(pump.getLastTransactionTime()));
                    txtTotalVolume.setText(Util.decThousand(pump.getTotalVolume()));
                    txtTotalSale.setText(Util.decThousand(pump.getTotalSale()));
                    txtLastTransVolume.setText(Util.decThousand(pump.getLastTransactionVolume()));
                    txtOpeningReading.setText(Util.decThousand(pump.getOpeningReading()));
                    txtCurrentReading.setText(Util.decThousand(pump.getClosingReading()));

                }
                progress.dismiss();
            }

            @Override
            public void onError(String msg, String errMsg) {
                Snackbar.make(txtPumpName, msg, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                progress.dismiss();
            }
        });
    }

    Intent mTCPIntent;
    TCPConnectionService mTcpConnService;

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Null or empty message extras are ignored.
            String message = intent.getStringExtra("message");
            if (message == null || message.isEmpty())
                return;

            tcpListener.onMessageReceived(message, 200);
        }
    };

    private BroadcastReceiver mConnectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing or false "connected" extra is ignored, so only a successful connection
            // opens the price prompt.
            boolean connected = intent.getBooleanExtra("connected", false);
            if (connected)
                tcpListener.onConnected();
        }
    };

    private BroadcastReceiver mConnectErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Empty error text is ignored.
            String errMessage = intent.getStringExtra("err_message");
            if (errMessage == null || errMessage.isEmpty())
                return;

            tcpListener.onConnectError(errMessage);
        }
    };


    /**
     * Set once in onCreate, before onResume registers the receivers that call it.
     */
    Listeners.tcpListener tcpListener;

    public void setOnTcpListener(Listeners.tcpListener listener) {
        tcpListener = listener;
    }

    /**
     * Runs on the worker thread started by the price button. Dialogs go through runOnUiThread, and
     * the sleeps block only this thread. tcp is always true from that caller, and any non-null
     * value starts the service.
     */
    void connectAP(String SSID, String PASSWORD, Boolean tcp) {
        boolean changed = false;
        Util.wifiManager(true, activity);
        try {
            Thread.sleep(1000);
        } catch (InterruptedException ie) {
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress = new ProgressDialog(context);
                progress.setTitle("Connecting to pump...");
                progress.show();
            }
        });

        // The network is switched only when both SSID and password are non-empty; otherwise
        // changed stays false and the current network is used.
        if (!SSID.isEmpty() && !PASSWORD.isEmpty()) {
            changed = Util.switchAP(SSID, PASSWORD, context);
            // A failed switch only shows an alert; the method still goes on to start the TCP
            // service on the current network.
            if (!changed)
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Util.alert("Connection", "Unable to connect to Pump", context);
                    }
                });
        }
        if (tcp != null) {
            // A successful switch adds a five-second wait before the service starts; with no
            // switch it starts at once.
            if (changed) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException ie) {
                }
            }
            // The service gets the pump's IP, port 5555 and name; mTcpConnService and mTCPIntent
            // are kept for the stop check in onDestroy.
            mTcpConnService = new TCPConnectionService(activity, ipAddress, 5555, pumpName, tcp);
            mTCPIntent = new Intent(context, mTcpConnService.getClass());
            // A running instance is stopped first, so startService begins a fresh one.
            if (Util.isMyServiceRunning(mTcpConnService.getClass(), context)) {
                stopService(mTCPIntent);
            }
            startService(mTCPIntent);
        }
    }
}
