/*
 * Takes a card payment on a fuel pump terminal: the Submit button checks the typed amount and asks
 * the terminal's NFC reader app, through startActivityForResult, to read a card. onActivityResult
 * takes the card uid from the reader's JSON reply and opens a PIN dialog, whose OK path pads the
 * PIN and calls completeTransaction to send an authorization request. The Complete button then
 * reads odometer and plate and passes cardNumber, pin and the uniqueTg set by completeTransaction
 * to doSale, so it belongs after authorization. processIntent is a second path that reads and
 * rewrites a balance record stored on the tag itself through NFC_Utils. Amount, card, PIN and
 * channel live in fields shared with TransactionCoreActivity.
 */
package ng.com.epump.truck;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.security.SecureRandom;
import java.util.Date;

import ng.com.epump.truck.EpumpUtil.Hash;
import ng.com.epump.truck.EpumpUtil.NFC_Utils;
import ng.com.epump.truck.model.AuthorizeCardRequest;
import ng.com.epump.truck.model.CardModel;
import ng.com.epump.truck.model.Constants;
import ng.com.epump.truck.model.GA_NFC_Response;
import ng.com.epump.truck.model.RandomGenerator;
import ng.com.epump.truck.model.Util;

public class CardActivity extends TransactionCoreActivity {

    /**
     * Built for each tag in processIntent, and used there to read and rewrite the record on myTag.
     */
    NFC_Utils nfc_utils;
    Tag myTag;
    /**
     * Card record decoded from the tag's JSON; its amount is the balance that processIntent checks
     * a new amount against and debits a finished sale from.
     */
    CardModel userCard;

    /**
     * Foreground dispatch in onResume and onPause runs only while this field is non-null.
     */
    NfcAdapter mNfcAdapter;
    PendingIntent pendingIntent;
    IntentFilter[] filters;
    String[][] techList;
    PowerManager pm;
    PowerManager.WakeLock lock;

    Intent mIntent;

    /**
     * Request code that lets onActivityResult tell the reader app's reply apart from other
     * activity results.
     */
    private static final int GA_NFC_REQUEST_CODE = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card);

        rlAmountSold = findViewById(R.id.rlAmountSold);
        txtAmountSold = findViewById(R.id.txtAmountSold);
        rlDisplay = findViewById(R.id.rlDisplay);
        txtConnectionStatus = findViewById(R.id.txtConnectionStatus);
        rlOdometer = findViewById(R.id.rlOdometer);
        txtPlate = findViewById(R.id.txtPlate);
        txtOdometer = findViewById(R.id.txtOdometer);
        btnComplete = findViewById(R.id.btnComplete);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnCancel = findViewById(R.id.btnCancel);

        btnSubmit.setEnabled(true);


        super.onCreateCore(savedInstanceState);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String amt = txtAmountSold.getText().toString();

                if (amt.isEmpty()) {
                    Util.alert("Not Allowed!!!", "Input amount to continue.", ctx);
                } else {

                    // Commas are stripped, so a grouped entry such as "1,500.50" parses to 1500.5.
                    // Other text that is no number is rejected like an empty one.
                    try {
                        amount = Double.parseDouble(amt.replaceAll(",",""));
                    } catch (NumberFormatException ex) {
                        Util.alert("Not Allowed!!!", "Input amount to continue.", ctx);
                        return;
                    }

                    // Zero and negative amounts stop here, before any card is read.
                    if (amount > 0) {

                        // Ask the terminal's NFC reader app to read the card
                        Intent readNFC = new Intent("com.globalaccelerex.read_nfc");
                        readNFC.setFlags(0);

                        // A terminal without the reader app has no activity for this action and
                        // throws ActivityNotFoundException; that only shows a toast and leaves the
                        // amount screen as it is.
                        try {
                            startActivityForResult(readNFC, GA_NFC_REQUEST_CODE);
                        } catch (ActivityNotFoundException actNFN) {
                            Toast.makeText(ctx, "Activity Not Found", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Util.alert("Not Allowed!!!", "Amount must be greater than 0.", ctx);
                    }
                }
            }
        });

        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                odString = txtOdometer.getText().toString();
                plateNumber = txtPlate.getText().toString();

                // An empty odometer field is sent as 0, so a sale can go through without a
                // reading.
                if (odString.isEmpty()) odString = "0";
                odometer = Integer.parseInt(odString);

                // The tag joins card uid, padded PIN and transaction id with '|'; uniqueTg is set
                // in completeTransaction, so this expects authorization to have run first.
                String saleTag = cardNumber + '|' + pin + '|' + uniqueTg;

                doSale(channel, transactionMode, saleTag);
            }
        });


        // A non-empty pump name held in Constants overrides pumpName for this screen.
        if (!Constants.PUMPNAME.isEmpty())
            pumpName = Constants.PUMPNAME;
    }


    @Override
    public void onResume() {
        super.onResume();

        // Foreground dispatch hands NFC tag intents to this activity while it is in front; it is
        // paired with the disable call in onPause.
        if (mNfcAdapter != null)
            mNfcAdapter.enableForegroundDispatch(this, pendingIntent, filters, techList);

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mNfcAdapter != null) {
            // Android requires foreground dispatch to be turned off before the activity leaves the
            // foreground, hence the call here in onPause.
            mNfcAdapter.disableForegroundDispatch(this);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case GA_NFC_REQUEST_CODE:

                // Only RESULT_OK and RESULT_CANCELED are handled; any other result code leaves the
                // screen as it is.
                if (resultCode == RESULT_OK) {
                    String status = data.getStringExtra("status");
                    String resData = data.getStringExtra("data");

                    // "00" is the reader's success status; any other status puts the amount field
                    // back so the user can try again.
                    if (status.equalsIgnoreCase("00")) {

                        // The reply's data extra is JSON; only its uid is kept, as the card number
                        // sent for authorization.
                        GA_NFC_Response response = new Gson().fromJson(resData, new TypeToken<GA_NFC_Response>() { }.getType());

                        cardNumber = response.getUid();

                        ShowPinInput();


                    } else {
                        rlAmountSold.setVisibility(View.VISIBLE);
                        Toast.makeText(ctx, "Unable to read from card", Toast.LENGTH_SHORT).show();
                    }

                } else if (resultCode == RESULT_CANCELED) {
                    rlAmountSold.setVisibility(View.VISIBLE);
                    Toast.makeText(ctx, "No result", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    /**
     * Reads the card record straight from the tag carried by mIntent and, after a PIN dialog,
     * either debits a finished card sale from the stored balance or checks a new amount against
     * it. nfc_utils.valid must be 0 for the dialog to open; otherwise nothing happens.
     */
    void processIntent() {

        myTag = mIntent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        nfc_utils = new NFC_Utils(ctx, mIntent, myTag);

        if (nfc_utils.valid == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setTitle("Enter PIN");
            final EditText input = new EditText(ctx);
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            input.setTextSize(24f);
            builder.setView(input);

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String pin = input.getText().toString();

                    // The field keeps the padded PIN for the sale tag, while the raw entry in the
                    // local pin is what reads and rewrites the tag.
                    CardActivity.this.pin = Hash.padPassword(pin);

                    String data = readUserRecord("dt", pin);

                    userCard = gson.fromJson(data, CardModel.class);

                    if (userCard != null) {
                        if (userCard.getError().isEmpty()) {
                            cardNumber = userCard.getUniqueId();

                            // A debit happens only while a card sale is pending and the tag is
                            // that same card; for example a 5000 balance with cardSoldValue 2000
                            // is written back as 3000.
                            if (CardActivity.this.cardTransaction && CardActivity.this.cardId.equalsIgnoreCase(CardActivity.this.cardNumber)) {
                                userCard.setAmount(userCard.getAmount() - cardSoldValue);

                                String toStore = gson.toJson(userCard);

                                // The pending-sale state is cleared only when the tag write
                                // succeeds, so a failed write leaves it set for another tap.
                                if (nfc_utils.updateRecord(myTag, toStore, pin)) {
                                    CardActivity.this.cardTransaction = false;
                                    CardActivity.this.cardId = "";
                                    cardSoldValue = 0d;

                                    if (progressFragment != null && progressFragment.txtTransStatus != null) {
                                        // mChannel "c" marks a card sale, so its status text also
                                        // reports the card update.
                                        String transStatus = mChannel.equalsIgnoreCase("c")?"Transaction Completed\nCard successfully updated.    ":"Transaction Completed";
                                        progressFragment.txtTransStatus.setText(transStatus);
                                    }
                                }
                            } else {
                                maxAmount = userCard.getAmount();

                                // Example: a 6000 amount against a 5000 balance is refused and the
                                // amount screen comes back; 5000 or less moves on to the odometer
                                // step with channel "c".
                                if (amount > maxAmount) {
                                    Util.alert("Insufficient Fund!!!", "Specified amount is greater than the amount on card.", ctx);
                                    rlAmountSold.setVisibility(View.VISIBLE);
                                    rlDisplay.setVisibility(View.GONE);
                                    if (rlOdometer != null) rlOdometer.setVisibility(View.GONE);
                                    btnSubmit.setEnabled(true);
                                } else {
                                    channel = "c";

                                    rlAmountSold.setVisibility(View.GONE);
                                    rlDisplay.setVisibility(View.GONE);
                                    if (rlOdometer != null) rlOdometer.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        else
                            Util.alert("NFC", userCard.getError(), ctx);
                    }
                    else
                        Util.alert("NFC", "Invalid card", ctx);

                    Log.i("NFC_UTIL", "onClick: card record processed");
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

    /**
     * Reads the record of the given type from the current tag with the PIN through nfc_utils, so
     * nfc_utils must be built first.
     */
    String readUserRecord(String type, String pin) {
        return nfc_utils.readFromTag(type, pin);
    }

    /**
     * Asks for the card PIN once the reader has returned a uid; an empty PIN or Cancel puts the
     * amount screen back, while a non-empty one is padded, switches to the odometer step with
     * channel "c" and starts authorization.
     */
    void ShowPinInput() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle("Enter PIN");
        final EditText input = new EditText(ctx);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        input.setTextSize(24f);
        builder.setView(input);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String pinStr = input.getText().toString();

                if (!pinStr.isEmpty()) {
                    pin = pinStr;
                    pin = Hash.padPassword(pin);

                    rlAmountSold.setVisibility(View.GONE);
                    if (rlOdometer != null) rlOdometer.setVisibility(View.VISIBLE);
                    channel = "c";

                    completeTransaction();
                }
                else {
                    rlAmountSold.setVisibility(View.VISIBLE);
                    Toast.makeText(ctx, "Pin is required", Toast.LENGTH_SHORT).show();
                }

                // The dialog is closed on both branches.
                dialog.cancel();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                rlAmountSold.setVisibility(View.VISIBLE);
                Toast.makeText(ctx, "Pin is required", Toast.LENGTH_SHORT).show();
            }
        });

        builder.show();
    }

    /**
     * Starts card authorization: shows a progress dialog, makes a random transaction id and a
     * timestamp, disables Submit so a second request can't be sent, and sends amount, pump,
     * product and the card|pin credential. branchId and product must be non-null, as both are
     * dereferenced here.
     */
    void completeTransaction() {

        progress = new ProgressDialog(ctx);
        progress.setMessage("Processing transaction...");
        progress.show();

        transactionId = (new RandomGenerator(8, new SecureRandom())).nextString();
        dt = new Date();

        btnSubmit.setEnabled(false);

        // uniqueTg keeps the transaction id for the sale tag built when Complete is pressed.
        uniqueTg = transactionId;

        // CONN_TAG is a static in Constants shared with other activities; here it holds the card
        // uid, while DriverOverrideActivity stores "driver" the same way.
        Constants.CONN_TAG = cardNumber;

        // Only channel "c" sets the mode; otherwise transactionMode keeps its earlier value.
        if (channel.equalsIgnoreCase("c")) transactionMode = "Card";

        authorizeCardRequest(new AuthorizeCardRequest(branchId.toString(), getPumpDeviceId(), amount, transactionId,
                cardNumber+'|'+pin, dt, product.toLowerCase()));

    }

    /**
     * Checks NFC on the device: no adapter gives a snackbar, a disabled one a dialog that opens
     * the NFC settings screen, and an enabled one nothing. The adapter is held in a local
     * variable, so the mNfcAdapter field is not changed.
     */
    void turnNFCOn() {
        NfcAdapter mNfcAdapter  = NfcAdapter.getDefaultAdapter(ctx);
        if (mNfcAdapter == null) {
            Snackbar.make(btnSubmit, "Device not capable of NFC communication", Snackbar.LENGTH_LONG).show();
        } else if (!mNfcAdapter.isEnabled()) {

            AlertDialog.Builder alertbox = new AlertDialog.Builder(ctx);
            alertbox.setTitle("Info");

            alertbox.setMessage("Turn on NFC");
            alertbox.setPositiveButton("Turn On", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    Intent mIntent = new Intent(Settings.ACTION_NFC_SETTINGS);
                    startActivity(mIntent);
                }
            });
            alertbox.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });
            alertbox.show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
