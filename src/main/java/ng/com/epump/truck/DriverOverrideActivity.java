/*
 * Starts a driver override sale by volume: it tags the connection as "driver", connects to the
 * pump's Wi-Fi access point on a background thread, and on Verify turns the typed volume into the
 * sale amount and limit before calling doSale on the voucher channel. The sale fields it fills
 * come from TransactionCoreActivity.
 */
package ng.com.epump.truck;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.security.SecureRandom;

import ng.com.epump.truck.model.Constants;
import ng.com.epump.truck.model.RandomGenerator;
import ng.com.epump.truck.model.Util;

public class DriverOverrideActivity extends TransactionCoreActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_driver_override);

        rlVoucher = findViewById(R.id.rlVoucher);
        txtVoucher = findViewById(R.id.txtVoucher);
        txtConnectionStatus = findViewById(R.id.txtConnectionStatus);
        btnVerify = findViewById(R.id.btnVerify);
        btnCancel = findViewById(R.id.btnCancel);

        btnVerify.setEnabled(true);

        super.onCreateCore(savedInstanceState);

        mVoucher = "driver";
        // CONN_TAG, a static shared with CardActivity, is set to the fixed "driver" tag for this
        // screen.
        Constants.CONN_TAG = mVoucher;

        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String amt = txtVoucher.getText().toString();

                if (amt.isEmpty()) {
                    Util.alert("Not Allowed!!!", "Input volume to continue.", ctx);
                } else {

                    // The input is a volume, yet it flows into amount and maxAmount. Non-numeric
                    // text, such as a lone ".", counts as 0 and is refused below.
                    double amount;
                    try {
                        amount = Double.parseDouble(amt);
                    } catch (NumberFormatException e) {
                        amount = 0;
                    }

                    if (amount > 0) {
                        odString = "";
                        plateNumber = "";

                        RandomGenerator generator = new RandomGenerator(12, new SecureRandom());
                        transactionId = generator.nextString();

                        // odString was just cleared, so it is always "0" here and no odometer
                        // reading is sent.
                        if (odString.isEmpty()) odString = "0";

                        // The static flag is set before the sale starts, marking the value as
                        // confirmed.
                        Constants.VALUE_CONFIRMED = true;

                        continueProc(plateNumber, amount);
                    } else {
                        Util.alert("Not Allowed!!!", "Input volume to continue.", ctx);
                    }

                }

            }
        });

        if(txtConnectionStatus != null) txtConnectionStatus.setText("Connecting to pump...");

        // Wi-Fi switching, bind and the access-point join run off the main thread so the screen
        // stays responsive while the pump connects.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Util.wifiManager(true, activity);

                DriverOverrideActivity.this.bind();
                Util.connectAP(Constants.SSID, Constants.PASSWORD, false, activity, Constants.IP_ADDRESS, Constants.PUMPNAME);
            }
        }).start();

    }

    /**
     * The volume serves as both amount and maxAmount, so the limit equals the request; for example
     * 20 gives amount 20 and maxAmount 20, and doSale gets channel "v", mode "voucher" and the
     * "driver" tag.
     */
    private void continueProc(String mPlate, double amount) {
        maxAmount = amount;
        this.amount = maxAmount;
        plateNumber = mPlate;

        tg = mVoucher;

        doSale("v", "voucher", mVoucher);

    }



}
