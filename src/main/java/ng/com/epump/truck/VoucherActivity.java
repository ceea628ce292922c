/*
 * Runs a two-step voucher sale screen. verify() sends the typed code to the presenter. On success
 * it records the code, takes the voucher's amount as the sale cap, adds a keep entry in prefs and
 * swaps the code panel for the amount panel. sell() checks the typed amount against that cap, then
 * passes it, the code and the token of the payload built in verify() to continueTransaction. The
 * two methods share mVoucher, maxAmount and the inherited reqPayload, so sell() can only go
 * through after a successful verify().
 */
package ng.com.epump.truck;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ng.com.epump.efueling.models.TransactionType;
import ng.com.epump.truck.data.Callbacks;
import ng.com.epump.truck.model.Constants;
import ng.com.epump.truck.model.PayloadBuilder;
import ng.com.epump.truck.model.Pump;
import ng.com.epump.truck.model.Util;
import ng.com.epump.truck.model.VoucherKeep;
import ng.com.epump.truck.model.VoucherResponse;

/**
 * Voucher sale. The pump link of BaseActivity's SDK session starts on open (Bluetooth when the
 * pump has an address, else Wi-Fi); Verify checks the voucher with the server and keeps it, and
 * Sell sends a sale of up to the voucher's amount through the session. The outcome comes back as
 * request 213 to BaseActivity, which routes the back step.
 */
public class VoucherActivity extends BaseActivity {

    /**
     * verify()'s success callback hides the first panel and shows the second.
     */
    View rlVoucher, rlAmount;
    EditText txtVoucher, txtAmountSold;
    TextView txtMaxAmount;
    Button btnCancel;
    /**
     * mVoucher stays null until a verify succeeds, and sell() refuses to go on while it is null.
     * maxAmount is the voucher's amount and the upper bound for the sale.
     */
    String mVoucher;
    double maxAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher);

        // btnVerify, btnSubmit and txtConnectionStatus are inherited fields, bound here from this
        // layout before onCreateBase runs.
        rlVoucher = findViewById(R.id.rlVoucher);
        txtVoucher = findViewById(R.id.txtVoucher);
        btnVerify = findViewById(R.id.btnVerify);
        rlAmount = findViewById(R.id.rlAmount);
        txtMaxAmount = findViewById(R.id.txtMaxAmount);
        txtAmountSold = findViewById(R.id.txtAmountSold);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnCancel = findViewById(R.id.btnCancel);
        txtConnectionStatus = findViewById(R.id.txtConnectionStatus);

        super.onCreateBase(savedInstanceState);

        // The pump chosen in the list; screens that keep only its separate keys give those.
        mPump = gson.fromJson(settings.getString("PUMP", "{}"), Pump.class);
        // With no stored "PUMP", the "{}" default parses to a Pump whose fields are null. This
        // branch then fills the IP address, SSID and password from their own keys, falling back to
        // Constants.
        if (mPump.getIpAddress() == null) {
            mPump.setIpAddress(settings.getString("IP_ADDRESS", Constants.IP_ADDRESS));
            mPump.setSSID(settings.getString("SSID", Constants.SSID));
            mPump.setPassword(settings.getString("PASSWORD", Constants.PASSWORD));
        }
        // A driver sells against the truck assigned to him, as TransactionCoreActivity does.
        if (branchId == null && driverDetail != null && driverDetail.getTruckAssigned() != null) {
            branchId = driverDetail.getTruckAssigned().getId();
        }

        btnVerify.setOnClickListener(v -> verify());
        btnSubmit.setOnClickListener(v -> sell());
        btnCancel.setOnClickListener(v -> onBackPressed());

        txtConnectionStatus.setText("Connecting to pump...");
        initializeEpumpConnect();
        // A missing or empty MAC address selects Wi-Fi, whose connect runs on a new thread;
        // otherwise connectRemote() is called directly. initializeEpumpConnect() runs first in
        // both cases.
        connectWifi = mPump.getMacAddress() == null || mPump.getMacAddress().isEmpty();
        if (connectWifi) {
            new Thread(new ConnectWifiRunnable(this)).start();
        } else {
            connectRemote();
        }
    }

    void verify() {
        // Blank or whitespace-only input stops here with an alert, before any loader or request.
        String code = txtVoucher.getText().toString().trim();
        if (code.isEmpty()) {
            Util.alert("Not Allowed!!!", "Input voucher to continue.", context);
            return;
        }
        loader = Util.loader("Verifying voucher...", activity);
        loader.show();
        // The payload is kept in reqPayload so sell() can reuse its tk as the transaction
        // reference. This call sets tt to "v".
        reqPayload = new PayloadBuilder().setDi(deviceId).setTg(code).setDt(new Date())
                .setTk(Integer.parseInt(rd.nextString())).setTt("v").setBranchId(branchId).deviceSalesPayload();
        presenter.verifyVoucher(reqPayload, new Callbacks.OnVerifyVoucherComplete() {
            @Override
            public void onSuccess(VoucherResponse voucher, String message) {
                loader.dismiss();
                mVoucher = code;
                maxAmount = voucher.getAmount();

                // Kept until the sale starts (BaseActivity drops it then).
                List<VoucherKeep> keeps = gson.fromJson(settings.getString("VOUCHER_KEEPS", "[]"),
                        new TypeToken<List<VoucherKeep>>() {
                        }.getType());
                if (keeps == null) keeps = new ArrayList<>();
                VoucherKeep keep = new VoucherKeep();
                keep.setVoucher(code);
                keeps.add(keep);
                editor.putString("VOUCHER_KEEPS", gson.toJson(keeps)).apply();

                txtMaxAmount.setText("Voucher amount: " + Util.thousand(maxAmount));
                // Pre-fills the full amount, so a voucher of 5000 shows "5000.0" and Sell without
                // editing sells all of it.
                txtAmountSold.setText(String.valueOf(maxAmount));
                rlVoucher.setVisibility(View.GONE);
                rlAmount.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(String message, String raw) {
                // On error, mVoucher and maxAmount keep their earlier values and the code panel
                // stays shown.
                loader.dismiss();
                Util.alert("Voucher", message, context);
            }
        });
    }

    void sell() {
        // Commas are stripped, so "5,000.50" parses as 5000.5. Empty or unparsable text becomes 0
        // and is refused below.
        String amt = txtAmountSold.getText().toString().replaceAll(",", "");
        double amount;
        try {
            amount = amt.isEmpty() ? 0 : Double.parseDouble(amt);
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (mVoucher == null || amount <= 0) {
            Util.alert("Not Allowed!!!", "Input amount to continue.", context);
            return;
        }
        // An equal amount is allowed: with maxAmount 5000, "5,000" passes and "5,001" is refused.
        if (amount > maxAmount) {
            Util.alert("Not Allowed!!!", "Specified amount is greater than the amount on voucher.", context);
            return;
        }
        // Disabled before the sale starts, so a second tap cannot start another one.
        btnSubmit.setEnabled(false);
        // The tk set in verify() goes as the transaction reference, and the amount is passed both
        // as text and as a number.
        continueTransaction(TransactionType.Voucher, String.valueOf(reqPayload.getTk()), String.valueOf(amount), mVoucher, amount);
    }
}
