/*
 * Shared base for pump transaction screens. onCreate reads role, device id, branch id, driver
 * detail and device key from the "credentialFile" preferences and creates the presenters and the
 * progress dialog. onCreateBase registers statusReceiver for "init_complete" broadcasts,
 * initializeEpumpConnect creates the EfuelingConnect instance, and connectBluetooth needs both
 * efuelingConnect and mPump set, since it uses them on a background thread. statusReceiver tracks
 * the connection state and retries Bluetooth up to three times, and continueTransaction starts a
 * transaction and drops the stored voucher entries that match. onActivityResult records the
 * transaction outcome that onBackPressed uses to route by role, and onDestroy disposes the
 * connection and unregisters the receiver.
 */
package ng.com.epump.truck;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ng.com.epump.efueling.EfuelingConnect;
import ng.com.epump.efueling.interfaces.TransactionCallback;
import ng.com.epump.efueling.models.TransactionType;
import ng.com.epump.truck.Branch.BranchPresenter;
import ng.com.epump.truck.Sales.SalesPresenter;
import ng.com.epump.truck.data.Callbacks;
import ng.com.epump.truck.model.Constants;
import ng.com.epump.truck.model.DriverDetail;
import ng.com.epump.truck.model.FeedbackModel;
import ng.com.epump.truck.model.Payload;
import ng.com.epump.truck.model.Pump;
import ng.com.epump.truck.model.RandomGenerator;
import ng.com.epump.truck.model.Util;
import ng.com.epump.truck.model.VoucherKeep;

public class BaseActivity extends AppCompatActivity {

    SalesPresenter presenter;
    ProgressDialog progress;
    Gson gson;
    Context context;
    EfuelingConnect efuelingConnect;
    Activity activity;
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    boolean connectWifi;
    List<VoucherKeep> voucherKeeps;

    String terminalId;
    Payload reqPayload;
    Pump mPump;
    String role, deviceId, companyId;
    UUID branchId;
    Button btnVerify, btnSubmit, btnComplete;
    TextView txtConnectionStatus;
    AlertDialog alertDialog;
    RandomGenerator rd;
    BranchPresenter branchPresenter;
    Dialog loader;
    DriverDetail driverDetail;

    boolean bluetoothConnect = false;
    /**
     * -1 until the first status broadcast, then 0 after a successful connection and 1 after a
     * failed one.
     */
    int connectionStatus = -1;
    /**
     * Counts reconnect attempts since the last successful connection; statusReceiver stops
     * retrying once it reaches 3.
     */
    int connectionTrials = 0;
    /**
     * Filled from the request-213 result in onActivityResult and read by onBackPressed to choose
     * where to go next.
     */
    boolean transactionStarted = false;
    boolean transactionCompleted = false;
    String voucherCardNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        context = this;

        settings = getSharedPreferences("credentialFile", MODE_PRIVATE);
        editor = settings.edit();
        gson = new Gson();
        role = settings.getString("ROLE", "");
        deviceId = settings.getString("DEVICE_ID", "");
        // An empty BRANCH_ID leaves branchId null; a non-empty value that is not a UUID makes
        // UUID.fromString throw.
        String bid = settings.getString("BRANCH_ID", "");
        if(!bid.isEmpty()){
            branchId = UUID.fromString(bid);
        }

        // With the "{}" default Gson yields a DriverDetail with no fields set, and companyId then
        // stays null if getCompanyId returns null.
        String json = settings.getString("DRIVER_DETAIL", "{}");
        driverDetail = new Gson().fromJson(json, DriverDetail.class);

        if (driverDetail != null && driverDetail.getCompanyId() != null) {
            companyId = driverDetail.getCompanyId().toString();
        }

        // The stored key has its last 16 characters moved to the front
        String deviceKey = settings.getString("D_K", "");
        if(deviceKey != null && !deviceKey.isEmpty()){
            // For a 48-character key this takes characters 32–47, then 0–31. The key must be at
            // least 16 characters long, or substring throws.
            Constants.SERVER_KEY = deviceKey.substring(deviceKey.length() - 16, deviceKey.length()) +  deviceKey.substring(0, deviceKey.length() - 16);
        }

        progress = new ProgressDialog(context);
        presenter = new SalesPresenter(activity);
        branchPresenter = new BranchPresenter(activity);
        rd = new RandomGenerator(3);
    }

    protected void onCreateBase(Bundle savedInstanceState) {
        // Uses LocalBroadcastManager, so only broadcasts sent inside this app reach
        // statusReceiver; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(context).registerReceiver(statusReceiver, new IntentFilter("init_complete"));
    }

    protected void initializeEpumpConnect() {
        terminalId = "YOUR_TERMINAL_ID";
        efuelingConnect = EfuelingConnect.getInstance(activity);
        // Uses Constants.SERVER_KEY as onCreate left it, so this must run after onCreate;
        // efuelingConnect stays null until this is called.
        efuelingConnect.init(Constants.SERVER_KEY, terminalId);
    }

    protected void connectRemote() {
        // Also the retry path that statusReceiver takes after a failed connection.
        bluetoothConnect = true;
        connectBluetooth();
    }

    protected void connectBluetooth() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Bluetooth setup runs off the main thread at background priority; BLE is started
                // only if initBluetooth reports success.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                boolean initialized = efuelingConnect.initBluetooth(mPump.getMacAddress());
                if (initialized) {
                    efuelingConnect.startBLE();
                }
            }
        }).start();
    }

    BroadcastReceiver statusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the "status" extra counts as a failed connection.
            boolean status = intent.getBooleanExtra("status", false);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The broadcast may arrive off the main thread, so views and fields are
                    // changed inside runOnUiThread.
                    connectionStatus = (status) ? 0 : 1;
                    if (txtConnectionStatus != null) {
                        if (status) {
                            if (txtConnectionStatus.getAnimation() != null) {
                                txtConnectionStatus.getAnimation().reset();
                            }
                            txtConnectionStatus.setText("Successfully connected to Pump");
                            txtConnectionStatus.setTextColor(getResources().getColor(R.color.colorGreen));
                            txtConnectionStatus.setVisibility(View.VISIBLE);
                            // Assumes btnVerify is set whenever txtConnectionStatus is, since only
                            // the latter is null-checked.
                            btnVerify.setEnabled(true);
                            // A later drop gets its own three reconnects.
                            connectionTrials = 0;
                        } else {
                            // Three failure broadcasts in a row bring trials to 1, 2 and 3, each
                            // triggering a reconnect; the fourth shows "Connection lost". Retries
                            // happen only while txtConnectionStatus is set.
                            if (connectionTrials < 3) {
                                connectionTrials++;
                                connectRemote();
                            } else {
                                txtConnectionStatus.setText("Connection lost");
                                txtConnectionStatus.setTextColor(getResources().getColor(R.color.colorRed));
                            }
                        }
                    }
                    if (btnSubmit != null) {
                        // The submit button follows every status broadcast, enabled only while
                        // connected.
                        btnSubmit.setEnabled(status);
                    }
                }
            });

    }
};

    protected void continueTransaction(TransactionType transactionType, String receipt, String amount, String terminalId, double mAmount) {
        // In offline mode Voucher, Card and POS become their Offline_ variants; any other type
        // passes through unchanged.
        if (Constants.PROCESS_OFFLINE) {
            switch (transactionType) {
                case Voucher:
                    transactionType = TransactionType.Offline_Voucher;
                    break;
                case Card:
                    transactionType = TransactionType.Offline_Card;
                    break;
                case POS:
                    transactionType = TransactionType.Offline_POS;
                    break;
            }
        }
        // A final copy is needed because the anonymous callback captures it, and transactionType
        // is reassigned above.
        TransactionType tt = transactionType;

        efuelingConnect.startTransaction(tt, receipt, amount, terminalId, (float) mAmount, new TransactionCallback() {
            @Override
            public void onStarted() {
                switch (tt) {
                    case Voucher:
                    case Offline_Voucher:
                        // Voucher keeps are reloaded from preferences at each start, with "[]" as
                        // the default for none saved.
                        String json = settings.getString("VOUCHER_KEEPS", "[]");
                        voucherKeeps = gson.fromJson(json, new TypeToken<List<VoucherKeep>>() {
                        }.getType());
                        List<VoucherKeep> matching = new ArrayList<>();
                        if (voucherKeeps != null) {
                            for (VoucherKeep vk : voucherKeeps) {
                                // Matches each stored voucher against the terminalId parameter of
                                // this call, ignoring case.
                                if (vk.getVoucher().equalsIgnoreCase(terminalId)) {
                                    matching.add(vk);
                                }
                            }
                            if (matching.size() > 0) {
                                // removeAll drops every stored entry equal to one in matching
                                if (voucherKeeps.removeAll(matching)) {
                                    String vk = gson.toJson(voucherKeeps);
                                    editor.putString("VOUCHER_KEEPS", vk);
                                    editor.commit();
                                    editor.apply();
                                }
                            }
                        }
                        break;
                }
            }

            @Override
            public void onCompleted(int i, Intent intent) {

            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 213 every path goes back through onBackPressed; only RESULT_OK records the
        // outcome first and disposes efuelingConnect afterwards.
        if (requestCode == 213) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    transactionStarted = data.getBooleanExtra("transactionStarted", false);
                    transactionCompleted = data.getBooleanExtra("transactionCompleted", false);
                    voucherCardNumber = data.getStringExtra("voucherCardNumber");
                    if (voucherCardNumber != null) {
                        // Keeps the part before the first '|', so "1234|5678" becomes "1234"; an
                        // empty string is left as it is.
                        voucherCardNumber = (!voucherCardNumber.isEmpty()) ? voucherCardNumber.split("\\|")[0] : voucherCardNumber;
                    }

                    onBackPressed();
                } else {
                    onBackPressed();
                }

                if (efuelingConnect != null) {
                    efuelingConnect.dispose();
                }
            } else {
                onBackPressed();
            }
        } else if (requestCode == 64) {
            if (resultCode == RESULT_CANCELED) {
                // Reconnects Wi-Fi and socket with mPump's SSID, password and IP when request 64
                // returns RESULT_CANCELED; mPump and efuelingConnect must be set.
                efuelingConnect.connect2WifiAndSocket(mPump.getSSID(), mPump.getPassword(), mPump.getIpAddress());
            }
        } else if (requestCode == 516 && resultCode == RESULT_OK) {
            // Request 516 with RESULT_OK starts BLE again on the existing connection object.
            efuelingConnect.startBLE();
        }

    }

    @Override
    public void onBackPressed() {
        // A driver's or supervisor's completed transaction keeps the screen until its feedback
        // is posted below.
        if (!(transactionStarted && transactionCompleted && (role.equalsIgnoreCase("AxCTruckDriver") || role.equalsIgnoreCase("supervisor")))) {
            super.onBackPressed();
        }
        // Stops any connection status animation and clears its text before the screen is left.
        if (txtConnectionStatus != null && txtConnectionStatus.getAnimation() != null) {
            txtConnectionStatus.getAnimation().cancel();
            txtConnectionStatus.setText("");
        }
        // Drivers and supervisors are routed by the transaction outcome: a completed one posts
        // feedback, a started but incomplete one opens FeedbackActivity, and none returns to their
        // schedule screen. Other roles go to ScheduleActivity unless this is HomeActivity.
        if (role.equalsIgnoreCase("AxCTruckDriver") || role.equalsIgnoreCase("supervisor")) {
            if (transactionStarted) {
                if (transactionCompleted) {
                    loader = Util.loader("Submitting Feedback...", activity);
                    loader.show();
                    FeedbackModel model = new FeedbackModel();
                    // Constants.SCHEDULE must be set by this point, or getId() fails before the
                    // feedback is sent.
                    model.setScheduleId(Constants.SCHEDULE.getId());
                    model.setCommentId("321d21e8-3fd5-41f8-9b0d-be3116b916fd");
                    branchPresenter.feedback(companyId, model, new Callbacks.OnRequestComplete() {
                        @Override
                        public void onSuccess() {
                            loader.dismiss();
                            Intent intent;
                            if (role.equalsIgnoreCase("AxCTruckDriver")) {
                                intent = new Intent(activity, ScheduleActivity.class);
                            } else {
                                intent = new Intent(activity, TruckScheduleActivity.class);
                            }
                            // Only a successful feedback post leaves the screen, opening
                            // ScheduleActivity for drivers and TruckScheduleActivity for
                            // supervisors; onError just hides the loader and stays.
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void onError(String error, String reason) {
                            loader.dismiss();
                        }
                    });

                } else {
                    startActivity(new Intent(BaseActivity.this, FeedbackActivity.class));
                    finish();
                }
            } else {
                Intent intent;
                if (role.equalsIgnoreCase("AxCTruckDriver")) {
                    intent = new Intent(BaseActivity.this, ScheduleActivity.class);
                } else {
                    intent = new Intent(BaseActivity.this, TruckScheduleActivity.class);
                }
                startActivity(intent);
                finish();
            }
        } else {
            if (!(activity instanceof HomeActivity)) {
                startActivity(new Intent(BaseActivity.this, ScheduleActivity.class));
                finish();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Errors from dispose or unregistering are printed, so destruction continues past them.
        try {
            if (efuelingConnect != null) {
                efuelingConnect.dispose();
            }
            LocalBroadcastManager.getInstance(context).unregisterReceiver(statusReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
