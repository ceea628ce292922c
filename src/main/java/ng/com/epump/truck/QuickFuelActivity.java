/*
 * Runs a phone-and-PIN fuel sale screen in three steps. Submit reads the amount, the phone button
 * collects the phone number and PIN, and Complete starts the sale. Most fields and helpers used
 * here (amount, pin, phone, saleMode, reqPayload, doSale, disconnectedRequest, QuickFuel) are
 * inherited from TransactionCoreActivity, and each button handler relies on values that an earlier
 * handler filled in. The sale mode decides the path: "disconnected" builds a device payload
 * locally, "EPUMP-GO" waits for the odometer before Complete, and any other mode calls the online
 * quick-fuel service straight from the PIN dialog.
 */
package ng.com.epump.truck;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.security.SecureRandom;
import java.util.Date;

import ng.com.epump.truck.EpumpUtil.Hash;
import ng.com.epump.truck.model.Constants;
import ng.com.epump.truck.model.PayloadBuilder;
import ng.com.epump.truck.model.RandomGenerator;
import ng.com.epump.truck.model.Util;

public class QuickFuelActivity extends TransactionCoreActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_fuel);
        // The inherited view fields are assigned here, before onCreateCore runs further down, so
        // they are already set when the core setup executes.
        rlAmountSold = findViewById(R.id.rlAmountSold);
        txtAmountSold = findViewById(R.id.txtAmountSold);
        rlDisplay = findViewById(R.id.rlDisplay);
        rlOdometer = findViewById(R.id.rlOdometer);
        txtPlate = findViewById(R.id.txtPlate);
        txtPhone = findViewById(R.id.txtPhone);
        txtOdometer = findViewById(R.id.txtOdometer);
        btnComplete = findViewById(R.id.btnComplete);
        btnPhone = findViewById(R.id.btnPhone);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnCancel = findViewById(R.id.btnCancel);
        // Submit starts out enabled. Only the disconnected Complete path turns it off, so the
        // amount cannot be changed once a device sale is under way.
        btnSubmit.setEnabled(true);
        super.onCreateCore(savedInstanceState);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty amount or text that is no number is rejected here. Any other text is
                // parsed and becomes the amount every later payload and tag uses.
                String amountText = txtAmountSold.getText().toString();
                if(amountText.isEmpty()) {
                    Util.alert("Not Allowed!!!", "Input amount to continue.", ctx);
                }
                else{
                    try {
                        amount = Double.parseDouble(amountText);
                    } catch (NumberFormatException ex) {
                        Util.alert("Not Allowed!!!", "Input amount to continue.", ctx);
                        return;
                    }
                    // A valid amount hides the amount panel and shows the display panel, which
                    // moves the user on to the phone step.
                    rlDisplay.setVisibility(View.VISIBLE);
                    rlAmountSold.setVisibility(View.GONE);
                }

            }
        });

        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // transactionMode is the mode string that the connected path passes to doSale.
                transactionMode = "QuickFuel";
                odString = txtOdometer.getText().toString();
                plateNumber = txtPlate.getText().toString();
                // An empty odometer is stored as "0" rather than left blank.
                if (odString.isEmpty()) odString = "0";
                // The sale mode is compared ignoring case, so "Disconnected" also takes the local
                // device-payload path.
                if(saleMode.equalsIgnoreCase("disconnected")){
                    //call the disconnected service
                    progress = new ProgressDialog(ctx);
                    progress.setMessage("Processing transaction...");
                    progress.show();
                    String odo = txtOdometer.getText().toString();
                    plateNumber = txtPlate.getText().toString();

                    // The transaction id is 12 characters from a SecureRandom-backed generator,
                    // and it also serves as the tag used to match the pump's events.
                    RandomGenerator rg = new RandomGenerator(12, new SecureRandom());
                    transactionId = rg.nextString();
                    // The pump's events are matched on the sale tag's last field, which
                    // disconnectedRequest builds from uniqueTg, on this sale's channel.
                    uniqueTg = transactionId;
                    channel = "p";
                    if(odo.isEmpty()){
                        odo = "0";
                    }
                    // The odometer text, defaulted to "0" when empty, is parsed to an int, so it
                    // must hold whole-number digits only.
                    odometer = Integer.parseInt(odo);
                    dt = new Date();
                    btnSubmit.setEnabled(false);
                    PayloadBuilder builder = new PayloadBuilder();
                    // The token comes from the inherited random generator and is parsed as an int,
                    // so that generator must produce numeric text that fits in an int.
                    int tk = Integer.parseInt(random.nextString());
                    // The voucher tag mVoucher, the lower-cased product, the odometer as text, the
                    // amount from Submit, the plate, the price and the transaction type "p" all go
                    // into one device-sales payload.
                    builder.setDi(getPumpDeviceId()).setTg(mVoucher).setDt(dt).setPd(product.toLowerCase()).setTk(tk).setOd(odo).setTa(amount).setTi(transactionId).setPn(plateNumber).setPl(price).setTt("p").setBranchId(branchId);
                    // reqPayload is set before disconnectedRequest is called, so the request is
                    // made with this sale's payload.
                    reqPayload = builder.deviceSalesPayload();
                    disconnectedRequest();
                }
                else {
                    //call the connected service
                    bind();
                    channel = "p";
                    RandomGenerator rg = new RandomGenerator(8, new SecureRandom());
                    uniqueTg = rg.nextString();
                    // The connected tag joins four fields with "|". For example, phone 08030000000
                    // and amount 1500 give "08030000000|<padded pin>|1500.0|<8 random chars>",
                    // because a double is written with a decimal point.
                    String tag = phone + "|" + pin + "|" + amount + "|" + uniqueTg;
                    doSale(channel, transactionMode, tag);
                }

            }
        });

        btnPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty phone number is rejected before the PIN dialog is opened.
                if(txtPhone.getText().toString().isEmpty()){
                    Util.alert("Not Allowed!!!", "Input Phone Number to continue.", ctx);
                }
                else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    builder.setTitle("Enter PIN");
                    final EditText input = new EditText(ctx);
                    // A numeric password input type offers a number keypad and masks the PIN as it
                    // is typed.
                    input.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD |
                            InputType.TYPE_CLASS_NUMBER);
                    input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    input.setTextSize(24);
                    builder.setView(input);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //if epump go send down there.
                            pin = Hash.padPassword(input.getText().toString());
                            phone = txtPhone.getText().toString();
                            // In EPUMP-GO mode no request is sent from the dialog. The odometer
                            // panel is shown and qProcessed is set, and the sale then goes through
                            // btnComplete.
                            if(saleMode.equalsIgnoreCase("EPUMP-GO")) {
                                //proceed to enter odometer
                                rlAmountSold.setVisibility(View.GONE);
                                rlDisplay.setVisibility(View.GONE);
                                rlOdometer.setVisibility(View.VISIBLE);
                                qProcessed = true;
                            }
                            else {
                                //else call the online api to fuel.
                                PayloadBuilder builder = new PayloadBuilder();
                                builder.setAmount(amount);
                                builder.setPin(pin);
                                builder.setNm(phone);
                                builder.setMt('p');
                                reqPayload = builder.quickFuelPayload();
                                QuickFuel();
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            }
        });

        // A non-empty Constants.PUMPNAME replaces the pumpName used by this screen.
        if(!Constants.PUMPNAME.isEmpty()){
            pumpName = Constants.PUMPNAME;
        }

    }
}
