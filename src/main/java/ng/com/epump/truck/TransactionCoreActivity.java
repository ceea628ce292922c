/*
 * Runs one fuel-pump sale on a POS terminal. It loads stored branch, pump, price and Wi-Fi
 * settings, binds to TCPConnectionService, and sends JSON commands to the pump controller through
 * a Messenger. Replies come back through local broadcasts into the static tcpListener, and
 * processResponse routes them by their ep code: errors, pump-state reports, live dispensing
 * progress (ep 4), final totals (ep 2) and command replies (10001–10006). A self-restarting
 * CountDownTimer resends the pending command in mTextToSend, checks pumpState and reconnects until
 * the pump acknowledges or goes silent. Shared flags such as status, validated, transStarted,
 * transCompleted and displayed carry the sale through its phases, and bind() must run before
 * sendMsg can deliver anything.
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
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.nexgo.oaf.apiv3.DeviceEngine;
import com.nexgo.oaf.apiv3.device.printer.Printer;
import com.topwise.cloudpos.aidl.printer.AidlPrinter;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import ng.com.epump.truck.Branch.BranchPresenter;
import ng.com.epump.truck.Sales.SalesPresenter;
import ng.com.epump.truck.Service.TCPConnectionService;
import ng.com.epump.truck.TCP.MTCPClient;
import ng.com.epump.truck.adapter.PumpAdapter;
import ng.com.epump.truck.adapter.PumpTransAdapter;
import ng.com.epump.truck.data.Callbacks;
import ng.com.epump.truck.model.AuthorizeCardRequest;
import ng.com.epump.truck.model.Constants;
import ng.com.epump.truck.model.DriverDetail;
import ng.com.epump.truck.model.ErrorResponse;
import ng.com.epump.truck.model.GAPrint;
import ng.com.epump.truck.model.POSInformation;
import ng.com.epump.truck.model.Payload;
import ng.com.epump.truck.model.PayloadBuilder;
import ng.com.epump.truck.model.Pump;
import ng.com.epump.truck.model.QuickFuelResponse;
import ng.com.epump.truck.model.RandomGenerator;
import ng.com.epump.truck.model.ReverseQuickFuelResponse;
import ng.com.epump.truck.model.SocketResp;
import ng.com.epump.truck.model.TreatedTransaction;
import ng.com.epump.truck.model.Util;
import ng.com.epump.truck.model.VoucherKeep;

import org.json.JSONObject;

public class TransactionCoreActivity extends AppCompatActivity implements PumpBottomDialogFragment.OnFragmentInteractionListener, ProgressFragment.OnFragmentInteractionListener {

    /**
     * Request code passed to startActivityForResult when a receipt is printed; onActivityResult
     * only offers the merchant's copy when a result carries this code.
     */
    private static final int GA_TRANSACTION_PRINT_CODE = 0x53;
    /**
     * Static, so the static setters can reach it. It holds the transaction value: it is
     * overwritten by the "am" of a successful "at" reply and zeroed after an ep 2 completion.
     */
    static double amount;
    /**
     * Set by the broadcast receivers, the tcpListener callbacks and the MTCPClient callbacks. The
     * timer treats the link as up when either this flag or TCPConnectionService.connected is true.
     */
    static boolean connected;
    static String deviceId;
    /**
     * Only connect() and pullTrans use this direct socket client; every other command goes through
     * the bound service in sendMsg.
     */
    static MTCPClient mTcpClient;
    static String msg;
    static String pumpName;
    /**
     * Installed by bind() through setOnTcpListener; the four broadcast receivers forward their
     * events into it.
     */
    static Listeners.tcpListener tcpListener;
    Activity activity;
    AlertDialog alert;
    AlertDialog alertDialog;
    String attendantName;
    String auth_pref;
    UUID branchId;
    Button btnCancel;
    Button btnComplete;
    Button btnPhone;
    Button btnSubmit;
    Button btnVerify;
    String channel;
    String channelNumber;
    String className;
    String conn_pref;
    CountDownTimer countDownTimer;
    Context ctx;
    private DeviceEngine deviceEngine;
    String deviceName;
    Date dt;
    Gson gson;
    SharedPreferences.Editor editor;
    String ipAddress;
    ListView lvPump;
    ListView lvPumpTrans;
    /**
     * True from onServiceConnected until onServiceDisconnected or endAll's delayed step; sendMsg
     * silently drops commands while it is false.
     */
    boolean mBound;
    String mDefaultPassword;
    String mDefaultSSID;
    String mPassword;
    String mSSID;
    Intent mTCPIntent;
    TCPConnectionService mTcpConnService;
    /**
     * Tag of the voucher or card being dispensed. Replies are matched against it (or uniqueTg)
     * through the last part of their pipe-separated tg, and both are cleared at an ep 2 completion
     * so later replies stop matching.
     */
    String mVoucher;
    private ProgressDialog m_pDialog;
    double maxAmount;
    Message serviceMessage;
    String msrCard_Number;
    /**
     * Copied from reqPayload in QuickFuel so connectAP can rebuild a reversal payload if joining
     * the pump network fails.
     */
    char payloadType;
    /**
     * Divisors for the raw pump readings: when positive, amounts and volumes are divided by them;
     * when 0 (the stored default), raw values are used unchanged.
     */
    float multiplierPrice;
    float multiplierVolume;
    int odometer;
    String phone;
    SharedPreferences preferences;
    SalesPresenter presenter;
    double price;
    private Printer printer;
    String product;
    ProgressDialog progress;
    ProgressBar progressBar;
    ProgressFragment progressFragment;
    UUID pumpId;
    PumpTransAdapter pumpTransAdapter;
    RandomGenerator random;
    Payload reqPayload;
    RelativeLayout rlAmount;
    LinearLayout rlAmountSold;
    RelativeLayout rlDisplay;
    RelativeLayout rlOdometer;
    RelativeLayout rlVoucher;
    SharedPreferences settings;
    String stationAdd;
    String stationName;
    POSInformation terminal_info;
    String tag;
    String tg;
    String transRef;
    /**
     * Value taken from the "tk" field of the completing reply through setTk.
     */
    int tk;
    float totalSale;
    List<TreatedTransaction> trans;
    TextView txtAmount;
    EditText txtAmountSold;
    TextView txtConnectionStatus;
    TextView txtMaxAmount;
    EditText txtOdometer;
    EditText txtPhone;
    EditText txtPlate;
    EditText txtVoucher;
    /**
     * Second tag accepted alongside mVoucher when matching ep 2 and ep 4 replies; also the last
     * part of the tag built in disconnectedRequest and authorizeCardRequest.
     */
    String uniqueTg;
    float volume;
    List<VoucherKeep> voucherKeeps;
    private PowerManager.WakeLock wakeLock;
    private final String TAG = "EP_Station TCP";

    private boolean transPrinted = false;
    /**
     * Pump state codes compared against pumpState, which comes from "cn" replies and ep 1 events.
     * Negative codes mean the pump is busy, 254 and 255 mean it is unusable, and 2–10 describe
     * nozzle and authorization phases.
     */
    private final int Pump_IN_USE = -3;
    private final int Pump_IN_USE_BY_ME = -4;
    private final int Pump_Not_Active = 0;
    private final int Pump_Not_Locked = 1;
    private final int Nozzle_Hang_Down = 2;
    private final int Nozzle_Hang_Up = 3;
    private final int Pump_Authorized = 4;
    private final int Pump_Authorized_Nozzle_Hang_Down = 5;
    private final int Pump_Authorized_Nozzle_Hang_Up = 6;
    private final int Pump_Is_Filling = 7;
    private final int Pump_Filled_Limit = 8;
    private final int Pump_Fill_Completed_Nozzle_Hang_Up = 9;
    private final int Pump_Fill_Completed_Nozzle_Hang_Down = 10;
    private final int Pump_Error = 254;
    private final int Pump_Status_Unknown = 255;
    /**
     * Per-transaction flags and counters, all reset only by creating a new activity instance.
     */
    String log = "";
    boolean started = false;
    int streamCount = 0;
    int qCount = 0;
    String myVal = "";
    String transactionMode = "";
    String mChannel = "";
    final int PRINTIT = 1;
    final int PRINT_E_TRANS = 4;
    int printer_status = 0;
    int mIndex = 0;
    int mCount = 0;
    String transactionId = "";
    String plateNumber = "";
    String odString = "";
    String status = "";
    String pumpStatus = "";
    String role = "";
    /**
     * transStarted is set by updateView once authorization is shown and lets ep 4 readings update
     * the totals; transCompleted is set at ep 2 and makes later ep 4 events return early.
     */
    boolean transStarted = false;
    boolean transCompleted = false;
    double soldAmount = 0;
    double soldVolume = 0;
    double prevVolume = 0;
    double prevSales = 0;
    double prevPrice = 0;
    float volumeRaw = 0;
    float amountRaw = 0;
    float priceRaw = 0;
    /**
     * -1 means no pump state has been reported yet; the timer only sends the pending command once
     * pumpState is above -1.
     */
    private int pumpState = -1;
    /**
     * completed turns true after five "S" events in which totalSale equals amount; completeCounter
     * counts them and is never reset in this class.
     */
    private boolean completed = false;
    private int completeCounter = 0;
    boolean gotEp2 = false;
    boolean exitRequested = false;
    String odometerString = "";
    boolean cardTransaction = false;
    String cardId = "";
    String pin = "";
    String cardNumber = "";
    double cardSoldValue = 0.0;
    /**
     * Set when QuickFuel succeeds, so onBackPressed reverses the QuickFuel charge.
     */
    boolean qProcessed = false;
    /**
     * Set by endAll; once true, the disconnect and connect-error callbacks stop restarting the
     * service and show the final alert instead.
     */
    boolean disconnect = false;
    Date date = new Date();
    /**
     * Set by sendMsg after each posted command; onMessageReceived resends the transaction on a
     * JSON syntax error only while it is true.
     */
    boolean transSent = false;
    int pad = 0;
    String balanceMsg = "";
    /**
     * Guards the completion display so that the ep 2 path and the ep 4 completion path update the
     * screen only once between them.
     */
    boolean displayed = false;
    private AidlPrinter printerDev = null;
    boolean swiped = false;
    boolean cashBack = false;
    String saleMode = "";
    int connectionTries = 0;
    /**
     * True from a successful "at" reply or the first matching ep 4 event until completion; ep 2
     * totals are only accepted while it is set.
     */
    boolean validated = false;
    /**
     * Counts timer ticks since the last matching ep 4 event or sent command. Every tenth tick may
     * trigger a reconnect, and at 120 after acknowledgement the sale is abandoned.
     */
    int timer = 0;
    /**
     * Incremented each time the acknowledged branch resends the command, and reset when the
     * unacknowledged branch resends or has no pump state; a value of 4 triggers the "Pump not
     * responding" alert.
     */
    int authorizationTimer = 0;
    int requestTries = 0;
    boolean pumpAuthorized = false;
    /**
     * Last command that the timer, the network-error retry and the "cn" reply path resend; endAll
     * clears it.
     */
    String mTextToSend = "";
    String request = "";
    /**
     * Set when a "cn" reply reports a usable pump state; afterwards the timer resends mTextToSend
     * every tenth tick until an acknowledgement.
     */
    boolean connectionPassed = false;
    /**
     * Set by an "at" reply (ak 0, or ak -1 with success); it switches the timer from the
     * send/resend branch to the watchdog branch.
     */
    boolean ackStatus = false;
    Messenger mService = null;
    /**
     * Keeps a Messenger to the bound TCP service; mService is usable only while mBound is true.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = new Messenger(service);
            mBound = true;
        }

        public void onServiceDisconnected(ComponentName className) {
            mService = null;
            mBound = false;
        }
    };
    private final int DISABLE_BUTTON = 1;
    private final int ENABLE_BUTTON = 2;
    private final int HIDE_PROGRESS = 4;
    private final int SHOW_PROGRESS = 5;
    /**
     * Retry caps for processError: up to three resends after network errors and three availability
     * queries after -99. Neither counter is reset, so each limit applies to the whole activity
     * instance.
     */
    private int networkErrorCount = 0;
    private int pumpAvailabilityTries = 0;
    /**
     * Seconds shown on the progress fragment; it starts at 60, drops by one per tick, stops at 0
     * and is not reset in this class.
     */
    private int secondsLeft = 60;
    /**
     * Forwards "tcp_message" broadcasts with a fixed code of 200, so onMessageReceived always
     * hands them to processResponse rather than showing an error.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            if (message != null && !message.isEmpty()) {
                TransactionCoreActivity.tcpListener.onMessageReceived(message, 200);
            }
        }
    };
    /**
     * Only a true "connected" extra is acted on; disconnection arrives through mDisconnectReceiver
     * instead.
     */
    private BroadcastReceiver mConnectedReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            boolean connectionStatus = intent.getBooleanExtra("connected", false);
            if (connectionStatus) {
                TransactionCoreActivity.connected = true;
                if (TransactionCoreActivity.tcpListener != null) {
                    TransactionCoreActivity.tcpListener.onConnected();
                }
            }
        }
    };
    /**
     * An empty or missing "err_message" extra is ignored and leaves the connected flag untouched.
     */
    private BroadcastReceiver mConnectErrorReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String structError = intent.getStringExtra("err_message");
            if (structError != null && !structError.isEmpty()) {
                TransactionCoreActivity.connected = false;
                if (TransactionCoreActivity.tcpListener != null) {
                    TransactionCoreActivity.tcpListener.onConnectError(structError);
                }
            }
        }
    };
    /**
     * Acts only when the "connected" extra is false, which is also its default when the extra is
     * missing.
     */
    private BroadcastReceiver mDisconnectReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            boolean connectionStatus = intent.getBooleanExtra("connected", false);
            if (!connectionStatus) {
                TransactionCoreActivity.connected = false;
                if (TransactionCoreActivity.tcpListener != null) {
                    TransactionCoreActivity.tcpListener.onDisconnected();
                }
            }
        }
    };

    /**
     * Writes the static amount that the command builders and the completion maths read.
     */
    void setAmount(double val) {
        amount = val;
    }

    void setMsg(String val) {
        msg = val;
    }

    void setDeviceId(String val) {
        deviceId = val;
    }

    String getPumpDeviceId() {
        return deviceId;
    }

    public int getTk() {
        return tk;
    }

    public void setTk(int val) {
        tk = val;
    }

    /**
     * Shared setup that a subclass calls from its own creation code. btnCancel must already be
     * assigned, because its listener is attached here and a null button would throw.
     */
    protected void onCreateCore(Bundle savedInstanceState) {
        this.activity = this;
        this.ctx = this;
        // Keeps the display on while dispensing; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        random = new RandomGenerator(3);

        // load settings
        this.settings = ctx.getSharedPreferences("credentialFile", Context.MODE_PRIVATE);
        this.editor = settings.edit();

        this.product = this.settings.getString("PRODUCT", "");
        this.stationName = this.settings.getString("BRANCH_NAME", "");
        this.stationAdd = this.settings.getString("BRANCH_ADDRESS", "");
        String brId = this.settings.getString("BRANCH_ID", "");
        pumpName = this.settings.getString("PUMP_NAME", "");
        // Starting price only; replies overwrite it with the pump's live price (pl in ep 2, v3 in
        // ep 4), and a pump picked from the list takes its price from the default preferences.
        price = this.settings.getFloat("PUMP_PRICE", 0.0f);
        ipAddress = this.settings.getString("IP_ADDRESS", "");
        mSSID = this.settings.getString("SSID", "");
        mPassword = this.settings.getString("PASSWORD", "");

        deviceId = this.settings.getString("DEVICE_ID", "");

        multiplierPrice = this.settings.getFloat("MUL_PRICE", 0.0f);
        multiplierVolume = this.settings.getFloat("MUL_VOLUME", 0.0f);
        cashBack = this.settings.getBoolean("CASHBACK", false);

        role = this.settings.getString("ROLE", "");
        // Keeps the current SSID and password as the previous network before any network switching
        // happens.
        if (!mSSID.isEmpty()) {
            this.editor.putString("PREV_SSID", mSSID);
            this.editor.putString("PREV_SSID_PASSWORD", mPassword);
            this.editor.apply();
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        // saleMode decides how endAll restores Wi-Fi; "EPUMP-GO" rejoins the default SSID, while
        // any other value turns Wi-Fi off.
        saleMode = preferences.getString("authorization_preference", "");
        mDefaultSSID = preferences.getString("default_ssid", "");
        mDefaultPassword = preferences.getString("default_ssid_password", "");

        // UUID.fromString throws IllegalArgumentException on a malformed stored id; an empty id
        // leaves branchId null, and requestPump then cannot call toString on it.
        if (!brId.equals("")) {
            branchId = UUID.fromString(brId);
        }

        // For truck drivers the branch id is replaced by the assigned truck's id from the stored
        // driver JSON; a missing truck leaves the branch id as loaded above.
        if (role.equalsIgnoreCase("AxCTruckDriver")) {
            String resp = this.settings.getString("DRIVER_DETAIL", "{}");
            Gson gson = new Gson();
            DriverDetail driverDetail = gson.fromJson(resp, DriverDetail.class);
            if (driverDetail != null && driverDetail.getTruckAssigned() != null) {
                branchId = driverDetail.getTruckAssigned().getId();
            }

        }
        className = this.activity.getLocalClassName();
        this.progress = new ProgressDialog(ctx);
        presenter = new SalesPresenter(activity);
        gson = new Gson();

        // Vouchers kept locally as a JSON array; entries are removed once the pump confirms
        // authorization ("at" success or an "S" event).
        String vks = this.settings.getString("VOUCHER_KEEPS", "[]");
        voucherKeeps = gson.fromJson(vks, new TypeToken<List<VoucherKeep>>() {
        }.getType());

        // Hands this activity to the service class through a static setter before any connection
        // is started.
        TCPConnectionService.setActivity(activity);

        // Defaults apply when no preference is stored: GPRS for the connection and "Disconnected"
        // for authorization.
        conn_pref = preferences.getString("connection_preference", "GPRS");
        auth_pref = preferences.getString("authorization_preference", "Disconnected");

        preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        String terminalInfoJson = preferences.getString("terminal_info", "");
        if (terminalInfoJson != null && !terminalInfoJson.isEmpty()) {
            // Terminal details are only parsed when the stored JSON is non-empty; otherwise
            // terminal_info stays null.
            terminal_info = new Gson().fromJson(terminalInfoJson, new TypeToken<POSInformation>() {
            }.getType());
        }

        // In Wi-Fi mode the radio is switched on now so the pump network can be joined later.
        if (conn_pref.equalsIgnoreCase("wifi")) {
            Util.wifiManager(true, activity);
        }

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        String encKey = settings.getString("D_K", "");

        // the stored key keeps its last 16 characters at the front
        if (encKey != null && !encKey.isEmpty()) {
            // The stored key must have at least 16 characters, or substring throws. For a
            // 40-character key, first takes characters 24–39 and last takes 0–23, and SERVER_KEY
            // becomes first followed by last.
            String first = encKey.substring(encKey.length() - 16, encKey.length());
            String last = encKey.substring(0, encKey.length() - 16);
            Constants.SERVER_KEY = first + last;
        }

    }

    /**
     * Handles a failed reply. Util.parseError turns the status code into a title and message, and
     * the code decides between silent retries and a blocking alert.
     */
    private void processError(SocketResp resp) {

        ErrorResponse errorResponse = Util.parseError(resp.getSt());

        String title = errorResponse.getTitle();
        String errMsg = errorResponse.getMessage();

        // Status -1 or -2 is treated as a network error: the last command is resent, up to three
        // times per activity. The status text only appears if status is "processing response",
        // because updateView ignores it otherwise.
        if ((resp.getSt() == -1 || resp.getSt() == -2) && (networkErrorCount < 3)) {
            ++networkErrorCount;
            updateView("Network Error. Trying again...");
            sendMsg(mTextToSend);
        } else if ((resp.getSt() == -99) && (pumpAvailabilityTries < 3)) {
            ++pumpAvailabilityTries;
            sendMsg("{\"cm\":\"sv\",\"pn\":\"" + pumpName
                    + "\",\"au\":false}");
        } else {
            // Any other error, or a retry limit reached, shows a non-cancelable alert whose button
            // marks exit and leaves through onBackPressed.
            alert = Util.alert(title, errMsg, this.activity,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alert.dismiss();
                            exitRequested = true;
                            onBackPressed();
                        }
                    }, false);

        }
    }

    /**
     * Parses one raw reply and routes it by its ep field. Empty strings and replies that parse to
     * null are ignored, and malformed JSON throws JsonSyntaxException back to onMessageReceived.
     */
    private void processResponse(final String msg) {

        if (!msg.isEmpty()) {
            JsonReader jsonReader = new JsonReader(new StringReader(msg));
            // Lenient mode lets Gson accept relaxed JSON, such as single-quoted strings, which the
            // commands built here also use for "ch".
            jsonReader.setLenient(true);
            SocketResp resp = gson.fromJson(jsonReader, new TypeToken<SocketResp>() {
            }.getType());
            if (resp != null) {
                resp.getCm(); // a command's reply gets its event code from the command
                int event = resp.getEp();

                // -1 means an error, 1 a pump-state report, 2 final totals, 4 a live dispensing
                // event, and 10001–10006 replies to commands; any other code is dropped.
                switch (event) {
                    case -1:
                        processError(resp);
                        break;
                    case 1:
                        pumpState = resp.getSt();
                        break;
                    case 2:
                        processEP2(resp);
                        break;
                    case 4:
                        processEP4(resp);
                        break;
                    case 10001:
                    case 10002:
                    case 10003:
                    case 10004:
                    case 10005:
                    case 10006:
                        continueProcessing(resp);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Applies the final totals of a transaction once and switches the progress screen to its
     * completed state. It needs an active or completed sale on this pump, a validated
     * authorization, a matching tag and at least one earlier ep 4 event (pumpStatus not empty).
     */
    private void processEP2(SocketResp resp) {
        if (resp.getTg() != null) {
            String[] arrTag = resp.getTg().split("\\|");
            String tg = "";
            // Picks the transaction tag from the pipe-separated tg: 5 parts give part 4, 4 parts
            // give part 3, 2 or 3 parts give part 1, and a single part is used whole. For example,
            // "A|B|C|D|V9" yields "V9".
            if (arrTag.length == 5) {
                tg = arrTag[4];
                tg = tg.trim();
            } else if (arrTag.length == 4) {
                tg = arrTag[3];
                tg = tg.trim();
            } else if (arrTag.length > 1) {
                tg = arrTag[1];
                tg = tg.trim();
            } else if (arrTag.length == 1) {
                tg = arrTag[0];
                tg = tg.trim();
            }

            // Pump names compare case-insensitively here, while the tag comparison below is exact.
            if ((transStarted || transCompleted) && resp.getPm() != null && resp.getPm().equalsIgnoreCase(pumpName) && validated) {
                if ((mVoucher != null && mVoucher.equals(tg)) || (uniqueTg != null && uniqueTg.equals(tg))) {

                    if (!pumpStatus.isEmpty()) {
                        transStarted = false;

                        // Only these four modes copy the totals; "pos" and "pull" sales skip
                        // straight to the Done button below.
                        if (transactionMode.equalsIgnoreCase("sales") || transactionMode.equalsIgnoreCase("voucher") || transactionMode.equalsIgnoreCase("card") || transactionMode.equalsIgnoreCase("quickfuel")) {
                            transRef = resp.getTi();
                            // Raw readings are scaled down by the multipliers. For example, ta
                            // 150000 with multiplierPrice 100 gives soldAmount 1500; with a
                            // multiplier of 0 the raw 150000 is kept.
                            if (multiplierPrice > 0) {
                                soldAmount = resp.getTa() / multiplierPrice;
                            } else {
                                soldAmount = resp.getTa();
                            }

                            price = resp.getPl();

                            if (multiplierVolume > 0) {
                                soldVolume = resp.getTv() / multiplierVolume;
                            } else {
                                soldVolume = resp.getTv();
                            }

                            tag = resp.getTg();
                            // cardSoldValue keeps the unrounded amount for the card update, while
                            // totalSale holds it as a float for display.
                            cardSoldValue = soldAmount;


                            totalSale = (float) soldAmount;

                            progressFragment.txtAmtSold.setText(Util.decThousand(totalSale));
                            progressFragment.txtLitreSold.setText(Util.decThousand(soldVolume));

                            // Skipped if the ep 4 completion path already showed the result;
                            // validated is cleared so a repeated ep 2 fails the gate above.
                            if (!displayed) {
                                displayed = true;
                                progressFragment.layProgress.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                                progressFragment.progressBar.setVisibility(View.GONE);

                                validated = false;

                                // Unused prepaid value is reported for voucher, s and p channels.
                                // For example, amount 5000 and totalSale 4200 give "A balance of
                                // 800 …" on screen and on the receipt through balanceMsg.
                                double diff = amount - totalSale;

                                String completedText = "Transaction Completed";

                                if (mChannel.equalsIgnoreCase("c")) {
                                    completedText += "\nTap card to update card info";
                                }

                                if (mChannel.equalsIgnoreCase("v") || mChannel.equalsIgnoreCase("s") || mChannel.equalsIgnoreCase("p")) {
                                    if (diff > 0) {
                                        balanceMsg = "A balance of " + Util.decThousand(diff) + " has been reverted back to your wallet. \n";
                                        completedText += "\n" + balanceMsg;
                                    }

                                }
                                progressFragment.txtTransStatus.setText(completedText);

                                status = "";
                                progressFragment.progressBar.setProgress(0);
                                // Volume is recomputed from amount and price rather than kept from
                                // tv. For example, 1500 / 250 gives 6 litres, and a price of 0
                                // yields an infinite or NaN volume.
                                soldAmount = totalSale;
                                soldVolume = totalSale / price;
                                totalSale = 0;
                                // Zeroing amount and totalSale means a later "S" comparison or
                                // progress calculation cannot reuse this sale's values.
                                amount = 0;
                                setTk((int) resp.getTk());

                            }
                        }

                        // The button text " Done " (not "Stop Transaction") routes the fragment
                        // callback to transactionComplete and navigation.
                        gotEp2 = true;
                        progressFragment.btnPrint.setVisibility(View.VISIBLE);
                        progressFragment.btnPrint.setEnabled(true);
                        progressFragment.btnPrint.setText(" Done ");

                        // For card sales the full reply tag is kept as cardId for the card update
                        // that the screen asks for.
                        if (mChannel.equalsIgnoreCase("c")) {

                            cardId = tag;

                            cardTransaction = true;

                        }


                        pumpAuthorized = false;


                        transCompleted = true;

                        // Clearing both tags means any repeated ep 2 or ep 4 for this sale no
                        // longer matches.
                        mVoucher = null;
                        uniqueTg = null;

                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;

                        }
                    }


                }
            }
        }
    }

    /**
     * Handles live dispensing events for this pump: it validates the sale, updates running totals
     * and status text, and detects completion to send "st" and finish.
     */
    private void processEP4(SocketResp resp) {
        if (resp.getTg() != null) {
            String[] arrTag = resp.getTg().split("\\|");
            if (arrTag.length > 0) {
                // The first pipe-separated part must be this pump's name (case-insensitive). The
                // tag is the last part for 2 to 6 parts, and a single-part tg leaves it empty so
                // the event is ignored.
                String tagPump = arrTag[0];
                tagPump = tagPump.trim();

                String tg = "";

                if (arrTag.length == 6) {
                    tg = arrTag[5];
                    tg = tg.trim();
                } else if (arrTag.length == 5) {
                    tg = arrTag[4];
                    tg = tg.trim();
                } else if (arrTag.length == 4) {
                    tg = arrTag[3];
                    tg = tg.trim();
                } else if (arrTag.length == 3) {
                    tg = arrTag[2];
                    tg = tg.trim();
                } else if (arrTag.length > 1) {
                    tg = arrTag[1];
                    tg = tg.trim();
                }

                if (tagPump.equalsIgnoreCase(pumpName) && !tg.isEmpty()) {

                    if ((mVoucher != null && mVoucher.equals(tg)) || (uniqueTg != null && uniqueTg.equals(tg))) {

                        // Events after completion, or while no request is in progress (status
                        // empty), are dropped.
                        if (transCompleted || status.isEmpty()) {
                            return;
                        }

                        // Every matching event restarts the watchdog count, so the 120-tick
                        // give-up in countDown measures silence since the last event.
                        timer = 0;

                        // The first matching event marks the sale as validated and prompts pickup.
                        // substring(1) drops the first character of the pump name, so "P3" shows
                        // "3"; the name must not be empty.
                        if (!validated) {
                            validated = true;

                            updateView("\n\nPump authorized \n\nPICK UP NOZZLE " + pumpName.substring(1));
                        }


                        // Raw readings are only taken after an "S" event has set pumpAuthorized,
                        // and a zero reading keeps the previous value.
                        if (pumpAuthorized) {
                            if (resp.getV1() > 0.0) {
                                volumeRaw = resp.getV1();
                            }
                            if (resp.getV2() > 0.0) {
                                amountRaw = resp.getV2();
                            }
                            if (resp.getV3() > 0.0) {
                                priceRaw = resp.getV3();
                            }
                        }

                        // Scaled values feed the display and the completion test; they are only
                        // computed once updateView has set transStarted.
                        if (transStarted) {

                            if (multiplierPrice > 0) {
                                totalSale = amountRaw / multiplierPrice;
                            } else {
                                totalSale = amountRaw;
                            }

                            if (multiplierVolume > 0) {
                                volume = volumeRaw / multiplierVolume;
                            } else {
                                volume = volumeRaw;
                            }


                            price = priceRaw;

                            // Fills a missing reading from the other one and the price. For
                            // example, volume 10 at price 650 with totalSale 0 gives 6500, and
                            // totalSale 6500 with volume 0 gives 10.
                            if (totalSale == 0f && volume > 0) {
                                totalSale = (float) (volume * price);
                            } else if (volume == 0 && totalSale > 0) {
                                volume = (float) (totalSale / price);
                            }


                            prevPrice = price;


                            prevVolume = volume;


                            prevSales = totalSale;

                        }


                        // Type codes: "n" with nothing sold while the nozzle is up or a sale has
                        // started leaves the screen, "N" marks nozzle up, "A" and "a" start a
                        // fresh fill with zeroed totals, "S" is dispensing, and "s" is completing.
                        if (resp.getTy().equals("n") && totalSale <= 0) {

                            if (pumpStatus.equalsIgnoreCase("Nozzle Up") || pumpStatus.equalsIgnoreCase("Transaction Started")) {
                                onBackPressed();
                            }

                        } else if (resp.getTy().equals("N")) {

                            pumpStatus = "Nozzle Up";

                        } else if (resp.getTy().equals("A")) {
                            pumpStatus = "Transaction Started";
                            volume = 0f;
                            totalSale = 0f;

                            if (progressFragment != null) {
                                progressFragment.layProgress.setBackgroundColor(getResources().getColor(R.color.colorBlue));
                            }

                        } else if (resp.getTy().equals("a")) {
                            pumpStatus = "Transaction Started";
                            volume = 0f;
                            totalSale = 0f;
                            if (progressFragment != null) {
                                progressFragment.layProgress.setBackgroundColor(getResources().getColor(R.color.colorBlue));
                            }

                        } else if (resp.getTy().equals("S")) {
                            qProcessed = false;
                            pumpAuthorized = true;

                            String keepsJson = settings.getString("VOUCHER_KEEPS", "[]");

                            voucherKeeps = gson.fromJson(keepsJson, new TypeToken<List<VoucherKeep>>() {
                            }.getType());

                            VoucherKeep pKeep = null;
                            boolean found = false;
                            if (voucherKeeps != null) {

                                for (VoucherKeep keep : voucherKeeps) {
                                    if (keep.getVoucher().equalsIgnoreCase(tag)) {
                                        pKeep = keep;
                                        found = true;
                                    }
                                }

                                if (found) {
                                    voucherKeeps.remove(pKeep);

                                    keepsJson = gson.toJson(voucherKeeps);
                                    editor.putString("VOUCHER_KEEPS", keepsJson);
                                    editor.commit();

                                }

                            }

                            // Exact float-to-double equality. For example, with amount 5000 each
                            // "S" whose totalSale is exactly 5000 adds one, and the fifth such
                            // event sets completed and stops the timer.
                            if (amount == totalSale) {
                                ++completeCounter;
                                if (completeCounter >= 5) {
                                    completed = true;
                                    if (countDownTimer != null) {
                                        countDownTimer.cancel();
                                        countDownTimer = null;
                                    }

                                }

                            }

                            if (!completed) {


                                pumpStatus = "Transaction in Progress...";
                                // Progress is volume against the volume the amount can buy. For
                                // example, amount 5000 at price 250 allows 20 litres, so 5 litres
                                // shows 25%.
                                double max_ = amount / price;
                                int percent = (int) Math.round((volume / max_) * 100.0);

                                if (progressFragment != null) {
                                    progressFragment.progressBar.setProgress(percent);
                                    progressFragment.layProgress.setBackgroundColor(getResources().getColor(R.color.colorGreen));
                                }

                            }

                        } else if (resp.getTy().equals("s")) {
                            // A final "s" never overwrites a status that already reads completed.
                            if (!pumpStatus.equalsIgnoreCase("Transaction Completed")) {
                                pumpStatus = "Completing Transaction..";
                                if (progressFragment != null) {
                                    progressFragment.layProgress.setBackgroundColor(getResources().getColor(R.color.colorGreen));
                                }

                            }
                        }


                        if (progressFragment != null && progressFragment.txtTransStatus != null) {
                            progressFragment.txtAmtSold.setText(Util.decThousand(totalSale));
                            progressFragment.txtLitreSold.setText(Util.decThousand(volume));

                            progressFragment.txtTransStatus.setText(pumpStatus);
                            progressFragment.txtTransStatus.setTextColor(Color.WHITE);
                        }


                        // Since && binds tighter than ||, this holds when completed is set, when
                        // an "S" shows totalSale at or above amount, or when an "s" (or an "n"
                        // with a validated non-zero sale) arrives while the status is "in
                        // progress", or "completing" before transCompleted is set.
                        boolean condition = completed || resp.getTy().equals("S") && totalSale >= amount
                                || (resp.getTy().equals("s") || (resp.getTy().equals("n") && validated && totalSale > 0))
                                && (pumpStatus.equalsIgnoreCase("Transaction in Progress...") || pumpStatus.equalsIgnoreCase("Completing Transaction..") && !transCompleted);

                        if (condition) {

                            transStarted = false;
                            cardSoldValue = totalSale;

                            if (progressFragment != null && progressFragment.btnPrint != null) {
                                progressFragment.btnPrint.setText("Done");
                            }

                            // "st" is sent on every event that meets the condition, while the
                            // completion display below runs only once thanks to displayed.
                            stopTransaction();

                            if (!displayed) {

                                if (countDownTimer != null) {
                                    countDownTimer.cancel();
                                    countDownTimer = null;
                                }


                                pumpAuthorized = false;

                                displayed = true;

                                pumpStatus = "Transaction Completed";
                                validated = false;

                                String completedText = "Transaction Completed";

                                // Same balance rule as the ep 2 path: for example, amount 3000 and
                                // totalSale 2500 report a balance of 500 for v, s or p channels.
                                double diff = amount - totalSale;

                                if (mChannel.equalsIgnoreCase("v") || mChannel.equalsIgnoreCase("s") || mChannel.equalsIgnoreCase("p")) {
                                    if (diff > 0) {
                                        balanceMsg = "A balance of " + Util.decThousand(diff) + " has been reverted back to your wallet. \n";
                                        completedText = "Transaction Completed\n" + balanceMsg;
                                    }

                                }

                                if (progressFragment != null) {
                                    progressFragment.rlDigiView.setVisibility(View.VISIBLE);
                                    progressFragment.layProgress.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                                    progressFragment.progressBar.setVisibility(View.GONE);
                                    progressFragment.txtTransStatus.setText(completedText);
                                    progressFragment.btnPrint.setVisibility(View.VISIBLE);
                                }

                                gotEp2 = true;

                                progressFragment.btnPrint.setText(" Done ");
                                progressFragment.btnPrint.setEnabled(true);
                                status = "";
                                progressFragment.progressBar.setProgress(0);
                                soldAmount = totalSale;
                                // Volume is derived from amount and price, as in processEP2,
                                // before the receipt and the release run.
                                soldVolume = totalSale / price;
                                setTk((int) resp.getTk());
                                // Completion here prints, releases the pump and tears down the
                                // connection without waiting for an ep 2.
                                transactionComplete();


                            }


                        }
                    }


                }
            }


        }
    }

    /**
     * Builds the "st" command from the current hash, pump name, amount, odometer, plate, channel
     * and voucher, and stores it in mTextToSend so retries resend it. A null mVoucher is written
     * as the text null.
     */
    private void stopTransaction() {

        String textToSend = "{\"cm\":\"st\",\"sh\":\"" + Constants.TRANS_HASH + "\",\"pn\":\"" + Constants.PUMPNAME + "\",\"am\":" + amount + ",\"od\":\"" + odString + "\",\"pr\":\"" + plateNumber + "\",\"ch\":"
                + '\'' + mChannel + '\'' + ",\"tg\":\"" + mVoucher + "\"}";

        mTextToSend = textToSend;
        sendMsg(textToSend);

    }

    /**
     * Handles replies to commands. An ak of -1 carries a result to act on by command name, and an
     * ak of 0 is a bare acknowledgement that only matters for "at".
     */
    private void continueProcessing(SocketResp resp) {
        int ack = resp.getAk();
        int state = resp.getSt();

        String p = "";

        if (ack == -1) {
            String c = resp.getCm().toLowerCase();

            switch (c) {
                // For "ap"/"av", state 0 or 1 prepares the pickup prompt, which updateView only
                // shows while status is "processing response"; any other state goes to
                // processError.
                case "ap":
                case "av":
                    if (state == 0 || state == 1) {
                        p = "PICK UP NOZZLE " + pumpName.substring(1);
                    } else {
                        processError(resp);
                    }
                    break;
                // The connection reply reports the pump state and may replace deviceId. The di
                // field must not be null, since isEmpty is called on it.
                case "cn":
                    pumpState = state;

                    if (!resp.getDi().isEmpty()) {
                        deviceId = resp.getDi();
                    }

                    // Offline or error states show a Back alert, and in-use states show a Dismiss
                    // alert that re-queries the pump; each is shown only if no other alertDialog
                    // is open.
                    if (pumpState == Pump_Status_Unknown || pumpState == Pump_Error) {
                        if (alertDialog == null || !alertDialog.isShowing()) {
                            displayAlert("Invalid Operation", "Pump offline. Contact the admin.", "Back");
                        }

                    } else if (pumpState == Pump_IN_USE || pumpState == Pump_IN_USE_BY_ME) {
                        if (alertDialog == null || !alertDialog.isShowing()) {
                            displayAlert("Invalid Operation", "Pump currently in use.", "Dismiss");
                        }

                    } else if (pumpState == Nozzle_Hang_Up
                            || pumpState == Pump_Authorized
                            || pumpState == Pump_Authorized_Nozzle_Hang_Up
                            || pumpState == Pump_Authorized_Nozzle_Hang_Down
                            || pumpState == Pump_Fill_Completed_Nozzle_Hang_Up
                            || pumpState == Pump_Is_Filling) {

                        // A nozzle that is up or an authorized or filling pump blocks the sale.
                        // Dismissing the alert resends the connection message to read the state
                        // again.
                        if (alertDialog == null || !alertDialog.isShowing()) {
                            alert = Util.alert("Invalid Operation", "Properly drop the nozzle and then try again.", activity, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alert.dismiss();
                                    sendMsg(Constants.CONN_MSG);
                                }
                            }, false);
                        }
                    } else {

                        // Any other state lets the sale proceed: the timer is restarted from
                        // scratch to resend mTextToSend, but only if a command is pending.
                        connectionPassed = true;
                        if (mTextToSend != null && !mTextToSend.isEmpty()) {
                            ackStatus = false;

                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                                countDownTimer = null;
                            }
                            countDown(9000, mTextToSend, 1000);
                        }


                    }
                    break;
                // An authorization reply stops the resend timer and hides the countdown whatever
                // its outcome.
                case "at":
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                        if (progressFragment != null && progressFragment.txtTimer != null) {
                            progressFragment.txtTimer.setVisibility(View.GONE);
                        }
                    }

                    // State 0 or 1 is success: the kept voucher is removed, amount takes the
                    // authorized value from "am", and status switches to "processing response" so
                    // updateView applies the prompt.
                    if (state == 0 || state == 1) {

                        String keepsJson = settings.getString("VOUCHER_KEEPS", "[]");

                        voucherKeeps = gson.fromJson(keepsJson, new TypeToken<List<VoucherKeep>>() {
                        }.getType());

                        VoucherKeep pKeep = null;
                        for (VoucherKeep keep : voucherKeeps) {
                            if (keep.getVoucher().equalsIgnoreCase(tag)) {
                                pKeep = keep;

                            }
                        }

                        if (pKeep != null) {
                            voucherKeeps.remove(pKeep);

                            keepsJson = gson.toJson(voucherKeeps);
                            editor.putString("VOUCHER_KEEPS", keepsJson);
                            editor.apply();

                        }

                        amount = resp.getAm();
                        validated = true;
                        p = "\n\nPump authorized with value worth " + amount + " litres \n\nPICK UP NOZZLE " + pumpName.substring(1);
                        status = "processing response";
                        ackStatus = true;


                    } else {
                        // The "error" marker keeps the final block below from showing a prompt or
                        // the used-voucher alert.
                        p = "error";
                        processError(resp);
                    }
                    break;
            }
        } else if (ack == 0) {
            // A bare acknowledgement of "at" moves the timer into its watchdog branch without
            // changing the screen.
            if (resp.getCm().equalsIgnoreCase("at")) {
                ackStatus = true;
            }
        }

        if (!p.equalsIgnoreCase("error")) {
            // Any "at" reply whose pending flag is false shows "Used Voucher" and leaves,
            // including a successful or ak 0 reply, so a usable authorization must arrive with
            // pending true.
            if (resp.getCm().equalsIgnoreCase("at") && !resp.isPending()) {
                alert = Util.alert("Used Voucher", "Voucher previously used", activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dismiss();
                        onBackPressed();
                    }
                }, false);
            } else {
                if (!p.isEmpty()) {
                    updateView(p);
                }
            }
        }
    }

    /**
     * Applies a status line to the progress screen only while status is "processing response",
     * which a successful "at" sets. Calls made before that, such as processError's retry notice,
     * change nothing.
     */
    private void updateView(String p) {
        if (status.equalsIgnoreCase("processing response")) {
            if (transSent) {
                transSent = false;
            }

            if (progressFragment != null) {
                progressFragment.layProgress.setBackgroundColor(getResources().getColor(R.color.colorRed));

                if (!p.isEmpty()) {
                    progressFragment.txtTransStatus.setText(p);
                }
                // This is where transStarted is set, which enables the total calculations in
                // processEP4.
                transStarted = true;

                if (validated) {
                    // The value is labelled in litres, matching the "at" success prompt.
                    progressFragment.txtVoucherValue.setText((String.format("Transaction Value:    %s litres", Util.decThousand(amount))));
                }

                progressFragment.progressBar.getProgressDrawable().setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_IN);
                progressFragment.progressBar.setIndeterminate(false);
                progressFragment.progressBar.setMax(100);
                progressFragment.progressBar.setProgress(0);


            }


        }
    }

    /**
     * Called when a pump is picked from the bottom sheet. The price is read from the default
     * preferences keyed by the product name, so a non-numeric stored value makes parseDouble
     * throw; a missing key gives 0.0.
     */
    @Override
    public void onFragmentInteraction(Pump item) {
        deviceName = item.getDeviceName();
        ipAddress = item.getIpAddress();
        pumpName = item.getName();
        product = item.getProductName();

        String priceAsText = PreferenceManager.getDefaultSharedPreferences(ctx).getString(product, "0.0");
        price = Double.parseDouble(priceAsText);
        continueTransaction();
    }

    /**
     * Called by the progress fragment's button. While it reads "Stop Transaction" it sends "st";
     * otherwise it finishes the sale and returns to the role's home screen.
     */
    @Override
    public void onFragmentInteraction() {
        if (progressFragment != null && progressFragment.btnPrint != null && progressFragment.btnPrint.getText().toString()
                .equalsIgnoreCase("Stop Transaction")) {
            stopTransaction();
        } else {
            transactionComplete();
            if (role.equalsIgnoreCase("AxCTruckDriver")) {
                Intent intent = new Intent(this, ScheduleActivity.class);
                startActivity(intent);
                finish();

            } else {
                Intent intent = new Intent(this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        }

    }

    /**
     * Finishes the sale: it releases the pump with "sv" au true, prints the customer receipt
     * unless one was already printed or METHOD is "terminal_override", deletes the preference
     * stored under tag, and tears the connection down.
     */
    void transactionComplete() {
        sendMsg("{\"cm\":\"sv\",\"pn\":\"" + pumpName
                + "\",\"au\":true}");

        if (!transPrinted && !Constants.METHOD.equalsIgnoreCase("terminal_override")) {
            printTransaction();
        }


        editor.remove(tag);
        editor.apply();

        endAll();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Registers the four local broadcast receivers, starts binding the TCP service and installs
     * the listener that drives the flow. Binding completes asynchronously, so sendMsg does nothing
     * until onServiceConnected sets mBound.
     */
    public void bind() {
        LocalBroadcastManager.getInstance(ctx).registerReceiver(mMessageReceiver, new IntentFilter("tcp_message"));
        LocalBroadcastManager.getInstance(ctx).registerReceiver(mConnectedReceiver, new IntentFilter("tcp_connection"));
        LocalBroadcastManager.getInstance(ctx).registerReceiver(mConnectErrorReceiver, new IntentFilter("tcp_connection_error"));
        LocalBroadcastManager.getInstance(ctx).registerReceiver(mDisconnectReceiver, new IntentFilter("tcp_disconnection"));
        bindService(new Intent(ctx, TCPConnectionService.class), mConnection,
                Context.BIND_AUTO_CREATE);
        setOnTcpListener(new Listeners.tcpListener() {
            @Override
            public void onConnected() {
                if (txtConnectionStatus != null) {
                    txtConnectionStatus.setText("Successfully connected to pump");
                }
                if (btnVerify != null) {
                    btnVerify.setEnabled(true);
                }
                if (btnSubmit != null) {
                    btnSubmit.setEnabled(true);
                }

                // Both the local and the service-level flags are set, since the timer accepts
                // either as proof of a live link.
                connected = true;
                TCPConnectionService.connected = true;
                if (!isFinishing() && alert != null && alert.isShowing()) {
                    try {

                        alert.dismiss();


                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // If a validation request was in progress when the socket came up, the timer is
                // restarted so the pending command goes out promptly.
                if (status.equalsIgnoreCase("request")) {
                    request = "validation";
                    status = "request";

                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    countDown(9000, mTextToSend, 1000);


                }

                Log.d(TAG, "onConnected: socket connected");
            }

            @Override
            public void onConnectError(String structError) {
                // Acts only while the service itself reports no connection. It restarts the
                // service up to three times unless endAll has set disconnect, then shows a final
                // alert.
                if (!TCPConnectionService.connected) {


                    connected = false;
                    if (!disconnect && connectionTries < 3) {
                        if (txtConnectionStatus != null) {
                            txtConnectionStatus.setText("reconnecting to pump...");
                        }

                        ++connectionTries;
                        // The instance only supplies the class for the intent; the service is
                        // stopped first if running, so each attempt starts fresh.
                        TCPConnectionService connService = new TCPConnectionService(activity, Constants.IP_ADDRESS, 5555, Constants.PUMPNAME, null);
                        Intent connIntent = new Intent(ctx, connService.getClass());

                        if (Util.isMyServiceRunning(connService.getClass(), ctx)) {
                            stopService(connIntent);
                        }

                        startService(connIntent);

                    } else {
                        if (!isFinishing() && alert != null && alert.isShowing()) {
                            try {
                                endAll();


                                alert.dismiss();


                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        String ms = "";

                        // Once the server has confirmed the value, the alert tells staff to sell
                        // manually; otherwise it shows the connection id.
                        if (Constants.VALUE_CONFIRMED) {
                            ms = "You can sell to the customer manually";
                        } else {
                            ms = String.format("Handshake error - [%d]", Constants.CONNECTION_ID);
                        }

                        alert = Util.alert(structError, ms, activity, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alert.dismiss();
                                onBackPressed();
                            }
                        }, false);
                    }

                }
            }

            @Override
            public void onDisconnected() {
                connected = false;

                // Same three-try restart rule as a connect error. After that the teardown runs,
                // but only when an alert is showing, before the "Device Disconnected" alert is
                // shown.
                if (!disconnect && connectionTries < 3) {
                    if (txtConnectionStatus != null) {
                        txtConnectionStatus.setText("reconnecting to pump...");
                    }

                    ++connectionTries;
                    TCPConnectionService connService = new TCPConnectionService(activity, Constants.IP_ADDRESS, 5555, Constants.PUMPNAME, null);
                    Intent connIntent = new Intent(ctx, connService.getClass());

                    if (Util.isMyServiceRunning(connService.getClass(), ctx)) {
                        stopService(connIntent);
                    }

                    startService(connIntent);

                } else {
                    if (!isFinishing() && alert != null && alert.isShowing()) {
                        endAll();
                        try {


                            alert.dismiss();


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    alert = Util.alert("Connection Error", "Device Disconnected.", activity, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert.dismiss();
                            onBackPressed();
                        }
                    }, false);
                }
                Log.i(TAG, "onDisconnected: socket disconnected");
            }

            @Override
            public void onMessageReceived(String s, int code) {

                if (btnSubmit != null && !btnSubmit.isEnabled()) {
                    btnSubmit.setEnabled(true);
                }

                // Every "{}" substring is removed before parsing, so empty objects inside or
                // between replies disappear.
                s = s.replace("{}", "");

                Log.i(TAG, "onDataReceived: " + s);


                try {
                    // Codes above 200 are shown as communication errors. The local broadcast path
                    // always uses 200, so only MTCPClient messages can reach this branch.
                    if (code > 200) {
                        Util.alert("Communication Error", s, ctx);
                    } else {
                        processResponse(s);
                    }

                } catch (JsonSyntaxException ex) {


                    // A reply that is not valid JSON resends the whole transaction when a command
                    // has been sent. sendTransaction adds a new progress fragment and restarts the
                    // timer.
                    if (transSent) {
                        sendTransaction();
                    }

                }


            }

            @Override
            public void onMessagesReceived(List<String> s) {

            }
        });

        // Each bind starts a new sale with no receipt printed yet.
        transPrinted = false;

    }



    /**
     * The first successful print result marks the customer copy as printed and offers a second
     * print. printTransaction then labels it the merchant's copy because transPrinted is already
     * true.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (resultCode == RESULT_OK && requestCode == GA_TRANSACTION_PRINT_CODE) {
                if (!transPrinted) {
                    transPrinted = true;

                    alertDialog = Util.alert("Print Receipt", "Click OK to print merchant's copy", activity, null, "OK", "CANCEL", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    printTransaction();
                                    alertDialog.dismiss();

                                }
                            }
                            , new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertDialog.dismiss();
                                }
                            });
                }

            }
        }

    }


    /**
     * Leaving always reverses a processed QuickFuel first, then opens the role's home screen and
     * finishes, without calling the default back handling.
     */
    @Override
    public void onBackPressed() {
        if (qProcessed) {
            ReverseQuickFuel();
        }


        if (role.equalsIgnoreCase("AxCTruckDriver")) {
            Intent intent = new Intent(this, ScheduleActivity.class);
            startActivity(intent);
            finish();

        } else {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Tears down the pump session. It clears the pending command, resets the static connection id
     * and async flag, stops the timer, dismisses any alert, blocks further reconnects, releases
     * the pump, unregisters the receivers and unbinds at once, and stops the service and restores
     * Wi-Fi after a delay.
     */
    private void endAll() {
        mTextToSend = "";

        Constants.CONNECTION_ID = 0;
        Constants.asyncConnectionSuccess = false;

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (!isFinishing() && alert != null && alert.isShowing()) {
            try {
                alert.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Set before the release command so any disconnect callback triggered by the teardown goes
        // to the final alert instead of reconnecting.
        disconnect = true;

        try {
            sendMsg("{\"cm\":\"sv\",\"pn\":\"" + pumpName
                    + "\",\"au\":true}");

            // Runs 1200 ms later, after the release command has been posted, and only then stops
            // the service and switches networks.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mBound) {
                        // A message with what 2 and no payload goes to the service, unlike
                        // sendMsg's what 1 text message.
                        serviceMessage = Message.obtain(null, 2, 0, 0);
                        try {
                            mService.send(serviceMessage);
                        } catch (RemoteException e) {
                        }
                        transSent = true;
                    }
                    mBound = false;

                    try {

                        if (Util.isMyServiceRunning(TCPConnectionService.class, ctx)) {
                            stopService(new Intent(ctx, TCPConnectionService.class));
                        }
                    } catch (Exception e) {

                    }

                    // In "EPUMP-GO" mode the terminal rejoins the default network one second later
                    // unless it is already on it, and turns Wi-Fi off if no default is stored;
                    // other modes just turn Wi-Fi off.
                    if (saleMode.equalsIgnoreCase("EPUMP-GO")) {
                        if (!mSSID.equals(mDefaultSSID)) {

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!mDefaultSSID.isEmpty()) {
                                        Util.wifiManager(true, activity);
                                        Util.switchAP(mDefaultSSID, mDefaultPassword, ctx);
                                    } else {
                                        Util.wifiManager(false, activity);
                                    }
                                }
                            }, 1000);
                        }
                    } else {
                        if (ctx != null) {
                            Util.wifiManager(false, activity);
                        }
                    }
                }
            }, 1200);

            LocalBroadcastManager.getInstance(this).unregisterReceiver(mConnectedReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mConnectErrorReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mDisconnectReceiver);


            // unbindService throws IllegalArgumentException when nothing is bound, for example on
            // a second endAll from onDestroy after transactionComplete, and the empty catch
            // absorbs it.
            unbindService(mConnection);

        } catch (Exception ex) {
        }
    }

    @Override
    public void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        endAll();


        super.onDestroy();

    }

    /**
     * Fills the amount fields with the given value, sets the static amount and fixed plate and tag
     * values, and shows the odometer and amount rows while hiding the voucher row.
     */
    void anyPinRequest(double amount) {
        txtMaxAmount.setText(Util.thousand(amount));
        txtAmountSold.setText(Util.thousand(amount));
        txtAmount.setText(Util.thousand(amount));
        maxAmount = amount;
        TransactionCoreActivity.amount = amount;
        plateNumber = "amd cfr";
        tag = "12345678";
        rlOdometer.setVisibility(View.VISIBLE);
        rlVoucher.setVisibility(View.GONE);
        rlAmount.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing until a pump name is set. Sale modes, including "pos", start the authorization
     * timer, "pull" requests stored transactions, and any other mode is ignored.
     */
    void continueTransaction() {

        if (!pumpName.isEmpty()) {
            if (transactionMode.equalsIgnoreCase("sales")
                    || transactionMode.equalsIgnoreCase("voucher") || transactionMode.equalsIgnoreCase("card") || transactionMode.equalsIgnoreCase("quickfuel") || transactionMode.equalsIgnoreCase("pos")) {

                sendTransaction();

            } else if (transactionMode.equalsIgnoreCase("pull")) {
                pullTrans(mIndex, mCount);
            }
        }

    }

    /**
     * Sends reqPayload as a device sale; success hides the odometer row and deletes the preference
     * stored under tag, and failure re-enables submit.
     */
    public void salesRequest() {
        gotEp2 = true;

        presenter.deviceSales(reqPayload, new Callbacks.OnDeviceSalesComplete() {
            @Override
            public void onSuccess(String res, String header) {

                if (rlOdometer != null) {

                    rlOdometer.setVisibility(View.GONE);
                }
                if (rlVoucher != null) {
                    rlVoucher.setVisibility(View.VISIBLE);
                }
                if (progress != null) {
                    progress.dismiss();
                }

                editor.remove(tag);
                editor.apply();
            }

            @Override
            public void onError(String err, String header) {
                if (btnSubmit != null) {
                    btnSubmit.setEnabled(true);
                }

                if (progress != null) {
                    progress.dismiss();
                }

            }
        });
    }

    /**
     * Fetches the branch's pumps, caches them as JSON under "PUMPS" and shows the picker, whose
     * selection returns through onFragmentInteraction(Pump). branchId must be set.
     */
    public void requestPump() {

        BranchPresenter branchPresenter = new BranchPresenter(activity);

        this.progress = new ProgressDialog(ctx);
        this.progress.setMessage("Fetching pumps...");
        this.progress.show();

        branchPresenter.pumps(branchId.toString(), new Callbacks.OnPumpsComplete() {
            @Override
            public void onSuccess(final List<Pump> data, String header) {
                // A null list means the server refused; its header is parsed as JSON for a
                // "Message" field, and a parse failure shows the exception text instead.
                if (data == null) {
                    progress.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(header);
                        Snackbar.make(txtAmountSold, jsonObject.getString("Message"), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    } catch (Exception ex) {
                        Snackbar.make(txtAmountSold, ex.getMessage(), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                    }


                } else {
                    String resp = gson.toJson(data);
                    editor.putString("PUMPS", resp);
                    editor.commit();

                    progress.dismiss();
                    final PumpAdapter adapter1 = new PumpAdapter(ctx, data, PumpAdapter.FULL_OPTION, null);
                    PumpBottomDialogFragment.newInstance(adapter1).show(getSupportFragmentManager(), "pump_dialog_fragment");
                }

            }

            @Override
            public void onError(String err, String header) {
                Snackbar.make(txtAmountSold, err, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                progress.dismiss();
            }
        });
    }

    // values: channel, then optionally transaction mode and voucher
    void doSale(String... values) {
        // values must hold at least one element, or this throws ArrayIndexOutOfBoundsException;
        // missing mode or voucher keep their previous values.
        mChannel = values[0];
        if (values.length > 1) {
            transactionMode = values[1];
        }

        if (values.length > 2) {
            mVoucher = values[2];
        }


        continueTransaction();
    }

    /**
     * Starts the direct socket client and immediately sends the "tr" pull command through it with
     * the given start and clear counts.
     */
    void pullTransactions(int index, int count) {

        mIndex = index;
        mCount = count;
        transactionMode = "pull";

        connect();

        continueTransaction();
    }

    /**
     * Shows a new progress fragment, builds the command for the current mode into mTextToSend,
     * marks a validation request and starts the 9-second resend timer. A commit after state is
     * saved throws IllegalStateException, which is only logged.
     */
    void sendTransaction() {
        try {

            progressFragment = ProgressFragment.newInstance();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.add(android.R.id.content, progressFragment, "progressFragmentTag");
            fragmentTransaction.commit();

        } catch (IllegalStateException e) {
            Log.e(TAG, "sendTransaction: ", e);
        }

        if (transactionMode.equalsIgnoreCase("sales")) {
            // Plain sales use "ap" with the pump id, amount, channel and tag; the channel is
            // single-quoted, which the lenient reply parsing also tolerates.
            mTextToSend = "{\"cm\":\"ap\",\"id\":\"" + pumpName + "\",\"am\":" + amount + ",\"ch\":'" + mChannel + '\'' + ",\"tg\":\"" + tag + "\"}";
        } else if (transactionMode.equalsIgnoreCase("voucher") || transactionMode.equalsIgnoreCase("card") || transactionMode.equalsIgnoreCase("pos") || transactionMode.equalsIgnoreCase("quickfuel")) {
            if (progressFragment != null && progressFragment.txtTransStatus != null) {
                progressFragment.txtTransStatus.setText("Validating request...");
            }

            phone = "080";


            // A six-character random connection id is drawn once per session; endAll resets it to
            // 0 so the next sale draws a new one. It is the number shown in the handshake error.
            if (Constants.CONNECTION_ID == 0) {
                RandomGenerator random = new RandomGenerator(6);
                Constants.CONNECTION_ID = Integer.parseInt(random.nextString());

            }


            // When the server confirmed the value, "at" carries the transaction hash "sh", derived
            // once from the terminal id; otherwise the screen shows the "F" marker and "at" goes
            // without a hash.
            if (Constants.VALUE_CONFIRMED) {

                if (Constants.TRANS_HASH.isEmpty()) {
                    Constants.TRANS_HASH = Util.scrambleString(Constants.TERMINAL_ID);
                }

                mTextToSend = "{\"cm\":\"at\",\"sh\":\"" + Constants.TRANS_HASH + "\",\"pn\":\"" + Constants.PUMPNAME + "\",\"am\":" + amount
                        + ",\"od\":\"" + odString + "\",\"pr\":\"" + plateNumber + "\",\"ch\":'"
                        + mChannel + '\'' + ",\"tg\":\"" + mVoucher + "\"}";
            } else {
                if (progressFragment != null && progressFragment.txtFailOver != null) {
                    progressFragment.txtFailOver.setText("F");
                }

                mTextToSend = "{\"cm\":\"at\",\"pn\":\"" + Constants.PUMPNAME + "\",\"am\":" + amount
                        + ",\"od\":\"" + odString + "\",\"pr\":\"" + plateNumber + "\",\"ch\":'"
                        + mChannel + '\'' + ",\"tg\":\"" + mVoucher + "\"}";
            }

        }

        // These two fields tell the timer to check the pump state before sending mTextToSend.
        request = "validation";
        status = "request";
        countDown(9000, mTextToSend, 1000);


    }

    /**
     * Starts a CountDownTimer that restarts itself in onFinish, so it keeps ticking every interval
     * until it is cancelled. Each tick advances the counters and runs the send, retry and watchdog
     * logic on the UI thread.
     */
    private void countDown(final long duration, final String textToSend, final int interval) {

        countDownTimer = new CountDownTimer(duration, interval) {
            int tickCount = 0;


            @Override
            public void onTick(long l) {
                ++tickCount;

                // Counts the display down to 0 and then holds it there.
                if (secondsLeft > 0) {
                    --secondsLeft;

                }

                ++timer;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressFragment != null && progressFragment.txtTimer != null) {
                            progressFragment.txtTimer.setText(String.format("%d seconds", secondsLeft));
                        }

                        if (!Constants.VALUE_CONFIRMED) {
                            if (progressFragment != null && progressFragment.txtFailOver != null) {
                                progressFragment.txtFailOver.setText("F");
                            }

                        }

                        // Until the pump acknowledges, each tick either sends the pending command
                        // once the pump state is known and usable, shows a blocking alert for an
                        // offline or busy nozzle, or reconnects every tenth tick.
                        if (!ackStatus) {
                            if (connected || TCPConnectionService.connected) {

                                if (request.equalsIgnoreCase("validation")) {
                                    if (pumpState == Pump_Status_Unknown
                                            || pumpState == Pump_Error) {

                                        request = "";

                                        if (alertDialog == null || !alertDialog.isShowing()) {
                                            displayAlert("Invalid Operation", "Pump offline. Contact the admin.", "Back");
                                        }

                                    } else if (pumpState == Nozzle_Hang_Up
                                            || pumpState == Pump_Authorized
                                            || pumpState == Pump_Authorized_Nozzle_Hang_Up
                                            || pumpState == Pump_Authorized_Nozzle_Hang_Down
                                            || pumpState == Pump_Fill_Completed_Nozzle_Hang_Up
                                            || pumpState == Pump_Is_Filling) {

                                        request = "";
                                        if (alertDialog == null || !alertDialog.isShowing()) {
                                            alertDialog = Util.alert(
                                                    "Invalid Operation",
                                                    "Properly drop the nozzle and then try again.", activity, null, "Dismiss",
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            alertDialog.dismiss();
                                                            sendMsg(Constants.CONN_MSG);
                                                        }
                                                    });
                                        }
                                    } else if (pumpState > -1) {

                                        request = "";
                                        sendMsg(textToSend);
                                        timer = 0;
                                    } else if (timer % 10 == 0) {
                                        reconnect();
                                    }
                                } else if (request.isEmpty()) {
                                    // After the "cn" reply has passed, the command is resent every
                                    // tenth tick until the acknowledgement arrives.
                                    if (connectionPassed && (timer % 10) == 0) {
                                        sendMsg(mTextToSend);

                                        authorizationTimer = 0;
                                    }
                                }
                            } else {
                                if (timer % 10 == 0) {
                                    reconnect();

                                }


                            }


                            // The "Pump not responding" alert appears when authorizationTimer has
                            // reached exactly 4 and a pump state is known; without a state the
                            // counter is reset.
                            if (pumpState > -1) {

                                if (authorizationTimer == 4) {

                                    Log.i(TAG, "NOT_RESPONDING: transaction 1");


                                    if (alertDialog == null || !alertDialog.isShowing()) {


                                        displayAlert("Invalid Operation", "Pump not responding.", "Back");


                                    }
                                }
                            } else {


                                authorizationTimer = 0;
                            }


                        } else {
                            // After the acknowledgement, 120 ticks without a matching ep 4 event
                            // (timer is reset by each one) ends the session and shows "Connection
                            // Lost".
                            if (timer == 120) {
                                countDownTimer.cancel();
                                endAll();

                                alert = Util.alert("Connection Lost", "Device has lost connection with the pump.", activity, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        alert.dismiss();
                                        onBackPressed();
                                    }
                                }, false);

                            } else {


                                // Every tenth tick reconnects if either connection flag is false;
                                // other ticks may resend while a validation request is pending.
                                if (timer % 10 == 0) {
                                    if (!connected || !TCPConnectionService.connected) {
                                        reconnect();
                                    }
                                } else if (timer < 120) {

                                    if (connected || TCPConnectionService.connected) {

                                        if (request.equalsIgnoreCase("validation")) {

                                            if (pumpState != Nozzle_Hang_Up
                                                    && pumpState != Pump_Authorized
                                                    && pumpState != Pump_Authorized_Nozzle_Hang_Up
                                                    && pumpState != Pump_Authorized_Nozzle_Hang_Down
                                                    && pumpState != Pump_Fill_Completed_Nozzle_Hang_Up
                                                    && pumpState != Pump_Is_Filling) {

                                                // Each resend clears the request and adds one to
                                                // authorizationTimer, so four resends without
                                                // progress lead to the not-responding alert in the
                                                // branch above.
                                                if (pumpState > -1) {
                                                    request = "";
                                                    sendMsg(textToSend);
                                                    ++authorizationTimer;

                                                }
                                            } else {

                                                request = "";
                                                TransactionCoreActivity.this.alert = Util.alert(
                                                        "Invalid Operation",
                                                        "Properly drop the nozzle and then try again.", TransactionCoreActivity.this.activity, new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                TransactionCoreActivity.this.alert.dismiss();
                                                                sendMsg(Constants.CONN_MSG);
                                                            }
                                                        }, false);
                                            }

                                        }

                                    }


                                }


                            }

                        }
                    }

                });

            }

            @Override
            public void onFinish() {
                // The new timer replaces countDownTimer, so a cancel always stops the one
                // currently running. With 9000/1000 a cycle gives about nine ticks before it
                // restarts.
                countDown(duration, textToSend, interval);


            }


        }.start();


    }

    /**
     * Releases the pump and then restarts the TCP service with autoConnection false, stopping any
     * running instance first so a fresh connection is opened.
     */
    private void reconnect() {
        try {
            sendMsg("{\"cm\":\"sv\",\"pn\":\"" + pumpName
                    + "\",\"au\":true}");
        } catch (Exception e) {
            e.printStackTrace();
        }


        TCPConnectionService mTcpConnService = new TCPConnectionService(activity, Constants.IP_ADDRESS, 5555, Constants.PUMPNAME, false);
        Intent connIntent = new Intent(ctx, mTcpConnService.getClass());

        if (Util.isMyServiceRunning(mTcpConnService.getClass(), ctx)) {
            stopService(connIntent);
        }

        startService(connIntent);
    }

    /**
     * Asks the controller for a pump's state with the "pa" command.
     */
    private void getPumpState(String pumpId) {

        String textToSend = "{\"cm\":\"pa\",\"id\":\"" + pumpId + "\"}";
        sendMsg(textToSend);
    }

    /**
     * Builds "tr" with tn as the start index and cn as the clear count, keeps it as the pending
     * command, and sends it through the direct socket client only, not the bound service.
     */
    void pullTrans(int start, int clear) {
        String cmd = "{\"cm\":\"tr\",\"tn\":" + start + ",\"cn\":" + clear + "}";
        mTextToSend = cmd;

        Log.i(TAG, "pullTrans: " + mTextToSend);
        if (TransactionCoreActivity.mTcpClient != null) {
            TransactionCoreActivity.mTcpClient.sendMessage(cmd);
        }
    }

    public void setOnTcpListener(Listeners.tcpListener listener) {
        tcpListener = listener;
    }

    /**
     * Switches mobile data through reflection on ConnectivityManager's private mService field and
     * its setMobileDataEnabled method. Any missing member or access failure is thrown to the
     * caller.
     */
    void turnData(boolean enable) throws Exception {
        Log.i("version:", "Found Gingerbread+");
        final ConnectivityManager conman = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final Class conmanClass = Class.forName(conman.getClass()
                .getName());
        final Field ifield = conmanClass.getDeclaredField("mService");
        ifield.setAccessible(true);
        final Object iConnectivityManager = ifield.get(conman);
        final Class iConnectivityManagerClass = Class
                .forName(iConnectivityManager.getClass().getName());
        final Method setMobileDataEnabledMethod = iConnectivityManagerClass
                .getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
        setMobileDataEnabledMethod.setAccessible(true);
        setMobileDataEnabledMethod.invoke(iConnectivityManager, enable);
    }

    /**
     * Opens the direct socket client on a new thread to ipAddress, port 5555. Its callbacks only
     * toggle the connected flag and forward messages, with their code, to tcpListener.
     */
    void connect() {
        new Thread(mTcpClient = new MTCPClient(activity,ipAddress, 5555, new MTCPClient.OnMessageReceived() {
            @Override
            public void messageReceived(String message, int code) {
                tcpListener.onMessageReceived(message, code);
            }
        }, new MTCPClient.OnConnected() {
            @Override
            public void connected() {
                connected = true;
            }
        }, new MTCPClient.OnConnectError() {
            @Override
            public void connectionError(String structError) {
                connected = false;

            }
        }, new MTCPClient.OnDisconnected() {
            @Override
            public void disconnected() {
                connected = false;
            }
        })).start();
    }


    /**
     * Builds a receipt as a list of header/body text rows plus a logo path, serializes it with
     * Gson and hands it to an external print activity. Nothing is printed for channel "q" or when
     * soldAmount is not positive.
     */
    void printTransaction() {

        if (!mChannel.equalsIgnoreCase("q")) {
            if (soldAmount > 0) {

                String receiptDate = new SimpleDateFormat("EEE MMM dd, yyyy", Locale.US).format(date);
                String receiptTime = new SimpleDateFormat("hh:mm aa", Locale.US).format(date);

                GAPrint.PrintField pField = new GAPrint.PrintField();


                // The logo is read from print_logo.png in the root of external storage.
                File file = Environment.getExternalStorageDirectory();
                final File sealFile = new File(file, "print_logo.png");

                pField.Bitmap = sealFile.getPath();
                pField.letterSpacing = 5;
                pField.String = new ArrayList<>();

                // station name
                GAPrint.StringField stationName = new GAPrint.StringField();
                stationName.isMultiline = true;
                GAPrint.TextField header = new GAPrint.TextField();
                header.align = "center";
                header.isBold = false;
                header.size = "normal";
                header.text = this.stationName;

                stationName.header = header;

                GAPrint.TextField body = new GAPrint.TextField();
                body.align = "center";
                body.isBold = true;
                body.size = "normal";
                body.text = "";
                stationName.body = body;

                pField.String.add(stationName);

                // station address
                GAPrint.StringField stationAddress = new GAPrint.StringField();
                stationAddress.isMultiline = true;
                GAPrint.TextField header1 = new GAPrint.TextField();
                header1.align = "center";
                header1.isBold = false;
                header1.size = "normal";
                header1.text = stationAdd;

                stationAddress.header = header1;

                GAPrint.TextField body1 = new GAPrint.TextField();
                body1.text = "";
                body1.align = "center";
                body1.isBold = true;
                body1.size = "normal";

                stationAddress.body = body1;

                pField.String.add(stationAddress);


                // transaction ID
                GAPrint.StringField transanctionID = new GAPrint.StringField();
                transanctionID.isMultiline = false;

                GAPrint.TextField header2 = new GAPrint.TextField();
                header2.align = "left";
                header2.isBold = false;
                header2.size = "normal";
                header2.text = "Transaction ID";

                transanctionID.header = header2;

                GAPrint.TextField body2 = new GAPrint.TextField();
                body2.text = transactionId;
                body2.align = "right";

                body2.isBold = true;
                body2.size = "normal";

                transanctionID.body = body2;

                pField.String.add(transanctionID);


                // date
                GAPrint.StringField date = new GAPrint.StringField();
                date.isMultiline = false;

                GAPrint.TextField header3 = new GAPrint.TextField();
                header3.align = "left";
                header3.isBold = false;
                header3.size = "normal";
                header3.text = "Date";

                date.header = header3;

                GAPrint.TextField body3 = new GAPrint.TextField();
                body3.text = receiptDate;
                body3.align = "right";
                body3.isBold = true;
                body3.size = "normal";

                date.body = body3;

                pField.String.add(date);


                // time
                GAPrint.StringField time = new GAPrint.StringField();
                time.isMultiline = false;

                GAPrint.TextField header4 = new GAPrint.TextField();
                header4.align = "left";
                header4.isBold = false;
                header4.size = "normal";
                header4.text = "Time";

                time.header = header4;

                GAPrint.TextField body4 = new GAPrint.TextField();
                body4.text = receiptTime;
                body4.align = "right";
                body4.isBold = true;
                body4.size = "normal";

                time.body = body4;

                pField.String.add(time);


                // separator
                GAPrint.StringField separator1 = new GAPrint.StringField();
                separator1.isMultiline = true;

                GAPrint.TextField header5 = new GAPrint.TextField();
                header5.align = "center";
                header5.isBold = true;
                header5.size = "normal";
                header5.text = "------------------------";

                separator1.header = header5;

                GAPrint.TextField body5 = new GAPrint.TextField();
                body5.text = "";
                body5.align = "center";
                body5.isBold = true;
                body5.size = "normal";

                separator1.body = body5;

                pField.String.add(separator1);

                // odometer
                GAPrint.StringField odometer = new GAPrint.StringField();
                odometer.isMultiline = false;

                GAPrint.TextField header6 = new GAPrint.TextField();
                header6.align = "left";
                header6.isBold = false;
                header6.size = "normal";
                header6.text = "Odometer";

                odometer.header = header6;

                GAPrint.TextField body6 = new GAPrint.TextField();
                body6.text = odString;
                body6.align = "right";
                body6.isBold = true;
                body6.size = "normal";

                odometer.body = body6;

                pField.String.add(odometer);

                // plate number
                GAPrint.StringField plateNumber = new GAPrint.StringField();
                plateNumber.isMultiline = false;

                GAPrint.TextField header7 = new GAPrint.TextField();
                header7.align = "left";
                header7.isBold = false;
                header7.size = "normal";
                header7.text = "Plate Number";

                plateNumber.header = header7;

                GAPrint.TextField body7 = new GAPrint.TextField();
                body7.text = this.plateNumber;
                body7.align = "right";

                body7.isBold = true;
                body7.size = "normal";

                plateNumber.body = body7;

                pField.String.add(plateNumber);


                // transaction type
                String transactionType = "";

                // The channel decides the type label: "c" is Card, "s" or "p" is QuickFuel, and
                // every other channel prints as Voucher.
                if (mChannel.equalsIgnoreCase("c")) {
                    transactionType = "Card";
                } else {
                    if (mChannel.equalsIgnoreCase("s") || mChannel.equalsIgnoreCase("p")) {
                        transactionType = "QuickFuel";
                    } else {
                        transactionType = "Voucher";
                    }
                }

                GAPrint.StringField type = new GAPrint.StringField();
                type.isMultiline = false;

                GAPrint.TextField header8 = new GAPrint.TextField();
                header8.align = "left";
                header8.isBold = false;
                header8.size = "normal";
                header8.text = "Transaction Type";

                type.header = header8;

                GAPrint.TextField body8 = new GAPrint.TextField();
                body8.text = transactionType;
                body8.align = "right";
                body8.isBold = true;
                body8.size = "normal";

                type.body = body8;

                pField.String.add(type);


                // product
                GAPrint.StringField product = new GAPrint.StringField();
                product.isMultiline = false;

                GAPrint.TextField header9 = new GAPrint.TextField();
                header9.align = "left";
                header9.isBold = false;
                header9.size = "normal";
                header9.text = "Product";

                product.header = header9;

                GAPrint.TextField body9 = new GAPrint.TextField();
                body9.text = this.product.toUpperCase();
                body9.align = "right";
                body9.isBold = true;
                body9.size = "normal";

                product.body = body9;

                pField.String.add(product);


                // pump
                GAPrint.StringField pump = new GAPrint.StringField();
                pump.isMultiline = false;

                GAPrint.TextField header10 = new GAPrint.TextField();
                header10.align = "left";
                header10.isBold = false;
                header10.size = "normal";
                header10.text = "Pump";

                pump.header = header10;

                GAPrint.TextField body10 = new GAPrint.TextField();
                body10.text = pumpName.toUpperCase();
                body10.align = "right";
                body10.isBold = true;
                body10.size = "normal";

                pump.body = body10;

                pField.String.add(pump);


                // separator
                GAPrint.StringField separator2 = new GAPrint.StringField();
                separator2.isMultiline = true;

                GAPrint.TextField header11 = new GAPrint.TextField();
                header11.align = "center";
                header11.isBold = true;
                header11.size = "normal";
                header11.text = "------------------------";

                separator2.header = header11;

                GAPrint.TextField body11 = new GAPrint.TextField();
                body11.text = "";
                body11.align = "center";
                body11.isBold = true;
                body11.size = "normal";

                separator2.body = body11;

                pField.String.add(separator2);

                // transaction amount
                GAPrint.StringField transactionAmount = new GAPrint.StringField();
                transactionAmount.isMultiline = false;

                GAPrint.TextField header12 = new GAPrint.TextField();
                header12.align = "left";
                header12.isBold = false;
                header12.size = "normal";
                header12.text = "Transaction Amount";

                transactionAmount.header = header12;

                GAPrint.TextField body12 = new GAPrint.TextField();
                // The amount is printed in NGN with thousands separators, using the soldAmount set
                // at completion.
                body12.text = String.format("NGN %s", Util.decThousand(soldAmount));
                body12.align = "right";
                body12.isBold = true;
                body12.size = "normal";

                transactionAmount.body = body12;

                pField.String.add(transactionAmount);


                // transaction volume
                GAPrint.StringField transactionVolume = new GAPrint.StringField();
                transactionVolume.isMultiline = false;

                GAPrint.TextField header13 = new GAPrint.TextField();
                header13.align = "left";
                header13.isBold = false;
                header13.size = "normal";
                header13.text = "Transaction Volume";

                transactionVolume.header = header13;

                GAPrint.TextField body13 = new GAPrint.TextField();
                body13.text = Util.decThousand(soldVolume);
                body13.align = "right";
                body13.isBold = true;
                body13.size = "normal";

                transactionVolume.body = body13;

                pField.String.add(transactionVolume);


                // separator
                GAPrint.StringField separator3 = new GAPrint.StringField();
                separator3.isMultiline = true;

                GAPrint.TextField header14 = new GAPrint.TextField();
                header14.align = "center";
                header14.isBold = true;
                header14.size = "normal";
                header14.text = "------------------------";

                separator3.header = header14;

                GAPrint.TextField body14 = new GAPrint.TextField();
                body14.text = "";
                body14.align = "center";
                body14.isBold = true;
                body14.size = "normal";

                separator3.body = body14;

                pField.String.add(separator3);


                // transaction mode
                GAPrint.StringField tMode = new GAPrint.StringField();
                tMode.isMultiline = false;

                GAPrint.TextField header15 = new GAPrint.TextField();
                header15.align = "left";
                header15.isBold = false;
                header15.size = "normal";
                header15.text = "Transaction Mode";

                tMode.header = header15;

                GAPrint.TextField body15 = new GAPrint.TextField();
                body15.text = transactionMode;
                body15.align = "right";
                body15.isBold = true;
                body15.size = "normal";

                tMode.body = body15;
                pField.String.add(tMode);


                // balance
                GAPrint.StringField balance = new GAPrint.StringField();
                balance.isMultiline = true;

                GAPrint.TextField header16 = new GAPrint.TextField();
                header16.align = "center";
                header16.isBold = true;
                header16.size = "normal";
                // Holds the balance message from completion; an empty string prints a blank
                // centered row.
                header16.text = balanceMsg;

                balance.header = header16;

                GAPrint.TextField body16 = new GAPrint.TextField();
                body16.text = "";
                body16.align = "center";
                body16.isBold = true;
                body16.size = "normal";

                balance.body = body16;

                pField.String.add(balance);


                // customer or merchant copy
                GAPrint.StringField customerCopy = new GAPrint.StringField();
                customerCopy.isMultiline = true;

                GAPrint.TextField header17 = new GAPrint.TextField();
                header17.align = "center";
                header17.isBold = true;
                header17.size = "normal";
                // The first print is the customer's copy; after onActivityResult sets
                // transPrinted, a reprint is labelled as the merchant's copy.
                header17.text = transPrinted ? "Merchant's Copy" : "Customer's Copy";

                customerCopy.header = header17;

                GAPrint.TextField body17 = new GAPrint.TextField();
                body17.text = "";
                body17.align = "center";
                body17.isBold = false;
                body17.size = "normal";

                customerCopy.body = body17;

                pField.String.add(customerCopy);

                GAPrint gaPrint = new GAPrint();

                gaPrint.Receipt = new ArrayList<>();
                gaPrint.Receipt.add(pField);

                Gson gson = new Gson();
                String js = gson.toJson(gaPrint);
                Intent it = new Intent("com.globalaccelerex.printer");
                it.putExtra("jsonData", js);
                // The result returns to onActivityResult under GA_TRANSACTION_PRINT_CODE.
                startActivityForResult(it, GA_TRANSACTION_PRINT_CODE);
            }
        }
    }

    /**
     * Posts a text command to the bound service as a what 1 message with the text as obj. Commands
     * sent while unbound are dropped, and a RemoteException is swallowed, so transSent only
     * records that a post was attempted.
     */
    void sendMsg(String textToSend) {
        if (mBound) {

            serviceMessage = Message.obtain(null, 1,
                    0, 0, textToSend);
            try {
                mService.send(serviceMessage);
            } catch (RemoteException e) {
            }
            transSent = true;
        }
    }


    /**
     * Tries to join the given network. With an empty SSID or password it returns true without
     * trying. After a successful switch it restarts the TCP service and blocks the calling thread
     * for 5 seconds before returning true, but only when autoConnection is non-null. A failed
     * switch alerts, rebuilds the reversal payload and reverses the QuickFuel. Every other path
     * returns false.
     */
    boolean connectAP(String ssid, String password, Boolean autoConnection) {
        boolean connected = true;

        if (!ssid.isEmpty() && !password.isEmpty()) {
            if (Util.switchAP(ssid, password, ctx)) {
                if (autoConnection != null) {
                    TCPConnectionService mTcpConnService = new TCPConnectionService(activity, Constants.IP_ADDRESS, 5555, Constants.PUMPNAME, autoConnection);
                    Intent connIntent = new Intent(ctx, mTcpConnService.getClass());

                    if (Util.isMyServiceRunning(mTcpConnService.getClass(), ctx)) {
                        stopService(connIntent);
                    }

                    startService(connIntent);

                    try {
                        Thread.sleep(5000);
                        return connected;
                    } catch (InterruptedException ex) {

                    }
                }

            } else {
                Util.alert("Connection", "Unable to connect to Pump", ctx);

                PayloadBuilder builder = new PayloadBuilder();
                builder.setAmount(amount);
                builder.setNm(channelNumber);
                builder.setMt(payloadType);

                reqPayload = builder.reverseQuickFuelPayload();

                ReverseQuickFuel();
            }
            connected = false;
        }

        return connected;
    }

    /**
     * Confirms a QuickFuel request from reqPayload, which must be set first. Its number and type
     * are saved so connectAP can build a reversal if the pump network cannot be reached.
     */
    public void QuickFuel() {

        this.progress = new ProgressDialog(ctx);
        this.progress.setMessage("Confirming QuickFuel Details...");
        this.progress.show();

        channelNumber = reqPayload.getNm();
        payloadType = reqPayload.getMt();

        presenter.quickFuel(reqPayload, new Callbacks.OnQuickFuelComplete() {
            @Override
            public void onSuccess(final QuickFuelResponse data, String header) {


                if (data != null) {

                    // A non-empty "er" field means the server rejected the request: the amount
                    // entry is shown again and submit is re-enabled.
                    if (data.getEr() != null && !data.getEr().isEmpty()) {
                        Util.alert("QuickFuel Error", data.getEr(), ctx);
                        if (btnSubmit != null) {
                            btnSubmit.setEnabled(true);
                        }
                        rlDisplay.setVisibility(View.GONE);
                        rlAmountSold.setVisibility(View.VISIBLE);

                    } else {
                        if (conn_pref.equalsIgnoreCase("wifi")) {
                            connectAP(mDefaultSSID, mDefaultPassword, null);
                        }

                        rlAmountSold.setVisibility(View.GONE);
                        rlDisplay.setVisibility(View.GONE);
                        rlOdometer.setVisibility(View.VISIBLE);

                        // From here on, leaving the screen through onBackPressed reverses this
                        // QuickFuel.
                        qProcessed = true;
                    }
                }

                if (progress != null) {
                    progress.dismiss();
                }
            }

            @Override
            public void onError(String err, String header) {
                if (btnSubmit != null) {
                    btnSubmit.setEnabled(true);
                }
                if (progress != null) {
                    progress.dismiss();
                }

                Util.alert("An error occurred", err, ctx);
                rlDisplay.setVisibility(View.GONE);
                rlAmountSold.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Reverses the QuickFuel described by reqPayload. The outcome is only logged and does not
     * change the screen or any flags.
     */
    public void ReverseQuickFuel() {

        presenter.reverseQuickFuel(reqPayload, new Callbacks.OnReverseQuickFuelComplete() {
            @Override
            public void onSuccess(final ReverseQuickFuelResponse data, String header) {


                if (data != null) {
                    if (data.getEr() != null && !data.getEr().isEmpty()) {

                        Log.e(TAG, "QuickFuel Error: " + data.getEr());

                    } else {

                        Log.i(TAG, "onSuccess: Reversed");

                    }
                }
            }

            @Override
            public void onError(String err, String header) {

                Log.e(TAG, "onError: " + err);
            }
        });
    }

    /**
     * Confirms the sale with the server before reaching the pump. Success sets VALUE_CONFIRMED and
     * connects to the pump network on a background thread, then starts the sale with the tag
     * cardNumber|pin|uniqueTg.
     */
    public void disconnectedRequest() {

        presenter.deviceSales(reqPayload, new Callbacks.OnDeviceSalesComplete() {
            @Override
            public void onSuccess(String res, String header) {

                progress.dismiss();


                if (txtConnectionStatus != null) {
                    txtConnectionStatus.setText("Connecting to pump...");
                }

                Constants.VALUE_CONFIRMED = true;
                new Thread(new Runnable() {
                    public void run() {
                        Util.wifiManager(true, activity);

                        bind();

                        Util.connectAP(Constants.SSID, Constants.PASSWORD, false, activity, Constants.IP_ADDRESS, Constants.PUMPNAME);
                    }
                }).start();


                String tag = cardNumber + "|" + pin + "|" + uniqueTg;
                doSale(channel, transactionMode, tag);

            }

            @Override
            public void onError(String err, String header) {
                progress.dismiss();
                Constants.VALUE_CONFIRMED = false;
                String rsp = header.trim().replaceAll("\"", "");
                // Only an exact (case-insensitive) "incorrect pin" or "Insufficient Balance",
                // after trimming and removing quotes, stops the sale. Any other failure still
                // connects and sells without confirmation, with SERVER_KEY cleared, so the "at"
                // command goes without a hash.
                if (rsp.equalsIgnoreCase("incorrect pin") || rsp.equalsIgnoreCase("Insufficient Balance")) {

                    String msg = rsp.equalsIgnoreCase("incorrect pin") ? "The supplied PIN is incorrect." : "You do not have the sufficient balance for the transaction.";
                    Util.alert("Invalid Transaction", msg, ctx);

                    rlOdometer.setVisibility(View.GONE);
                    rlAmountSold.setVisibility(View.VISIBLE);
                    btnSubmit.setEnabled(true);
                } else {

                    Util.wifiManager(true, activity);

                    bind();

                    Util.connectAP(Constants.SSID, Constants.PASSWORD, false, activity, Constants.IP_ADDRESS, Constants.PUMPNAME);

                    Constants.SERVER_KEY = "";

                    String tag = cardNumber + "|" + pin + "|" + uniqueTg;
                    doSale(channel, transactionMode, tag);


                }
            }
        });
    }

    /**
     * Authorizes a card with the server. On success it only connects to the pump network in the
     * background and does not call doSale itself, while the non-PIN failure path connects and
     * starts the sale.
     */
    public void authorizeCardRequest(AuthorizeCardRequest request) {

        presenter.authorizeCard(request, new Callbacks.OnDeviceSalesComplete() {
            @Override
            public void onSuccess(String res, String header) {

                progress.dismiss();


                if (txtConnectionStatus != null) {
                    txtConnectionStatus.setText("Connecting to pump...");
                }

                Constants.VALUE_CONFIRMED = true;
                new Thread(new Runnable() {
                    public void run() {
                        Util.wifiManager(true, activity);

                        bind();

                        Util.connectAP(Constants.SSID, Constants.PASSWORD, false, activity, Constants.IP_ADDRESS, Constants.PUMPNAME);
                    }
                }).start();


            }

            @Override
            public void onError(String err, String header) {
                progress.dismiss();
                Constants.VALUE_CONFIRMED = false;
                String rsp = header.trim().replaceAll("\"", "");
                // Unlike disconnectedRequest, this matches the PIN and balance errors anywhere in
                // the lowercased header text, not as the whole text.
                if (rsp.toLowerCase().contains("incorrect pin") || rsp.toLowerCase().contains("insufficient balance")) {

                    String msg = rsp.toLowerCase().contains("incorrect pin") ? "The supplied PIN is incorrect." : "You do not have the sufficient balance for the transaction.";
                    Util.alert("Invalid Transaction", msg, ctx);

                    rlOdometer.setVisibility(View.GONE);
                    rlAmountSold.setVisibility(View.VISIBLE);
                    btnSubmit.setEnabled(true);
                } else {


                    new Thread(new Runnable() {
                        public void run() {
                            Util.wifiManager(true, activity);

                            bind();

                            Util.connectAP(Constants.SSID, Constants.PASSWORD, false, activity, Constants.IP_ADDRESS, Constants.PUMPNAME);
                        }
                    }).start();

                    Constants.SERVER_KEY = "";

                    String tag = cardNumber + "|" + pin + "|" + uniqueTg;
                    doSale(channel, transactionMode, tag);


                }
            }
        });
    }

    /**
     * Shows a single-button alert into alertDialog. A "Back" button leaves the screen, and while
     * the pump is in use, dismissing it resends the connection message so the state is checked
     * again.
     */
    public void displayAlert(String title, String message, final String buttonText) {

        alertDialog = Util.alert(title, message, activity, null, buttonText, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                if (buttonText.equalsIgnoreCase("back")) {
                    onBackPressed();
                }
                if (pumpState == Pump_IN_USE || pumpState == Pump_IN_USE_BY_ME) {
                    sendMsg(Constants.CONN_MSG);
                }

            }
        });
    }
}
