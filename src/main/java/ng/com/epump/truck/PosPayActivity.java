/*
 * Takes a card payment for a fuel sale by handing the amount to an external payment activity, then
 * records the result and prints a receipt through an external printer activity. The submit button
 * has two roles, chosen by `paid`. Before payment it starts the GA_TRANSACTION intent with the
 * entered amount plus any cashback charge. After an approved payment it checks the amount against
 * maxAmount and calls doSale with the card's retrieval reference. onActivityResult parses each
 * payment reply, appends it to the SAVED_TRANS JSON list, and then either closes (cashback) or
 * connects to the pump on a separate thread. continues lays out the receipt and starts the print
 * activity, whose reply comes back to onActivityResult so a merchant copy is offered once.
 */
package ng.com.epump.truck;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import ng.com.epump.truck.Branch.BranchPresenter;
import ng.com.epump.truck.model.Constants;
import ng.com.epump.truck.model.GAPrint;
import ng.com.epump.truck.model.GATransactionResponse;
import ng.com.epump.truck.model.GA_Transaction_Request;
import ng.com.epump.truck.model.POSCashbackCharge;
import ng.com.epump.truck.model.PaymentNotification;
import ng.com.epump.truck.model.PaymentNotification.OtherInfo;
import ng.com.epump.truck.model.Util;

/**
 * Fields such as settings, editor, amount, maxAmount, cashBack, pumpName, product, stationName and
 * terminal_info are not declared here and are inherited from TransactionCoreActivity.
 */
public class PosPayActivity extends TransactionCoreActivity{
    private Dialog loader;
    private AlertDialog alertDialog;
    //GA variables
    private final static int GA_TRANSACTION_PRINT_CODE = 19;
    /**
     * Request codes that let onActivityResult tell payment replies (4282) apart from print replies
     * (GA_TRANSACTION_PRINT_CODE, 19).
     */
    private static final int GA_TRANSACTION_REQUEST_CODE = 4282;
    /**
     * Action of the external payment activity. The request JSON goes in the "requestData" extra,
     * and the reply carries "status" and "data" extras.
     */
    private final static String GA_TRANSACTION = "com.globalaccelerex.transaction";
    /**
     * Status code of the last payment reply. It is kept as a field because the print reply handler
     * checks it again; the code treats "00" as approved and "03"/"07" as cancelled.
     */
    private String transactionStatus;
    /**
     * Last parsed or synthesized payment response. continues and the error dialog both read it,
     * and continues overwrites its message.
     */
    private GATransactionResponse response;
    /**
     * serialNumber and terminalId come from default preferences (empty when unset) and are stamped
     * on every saved record. savedTransString is the JSON form of savedTrans as stored under
     * SAVED_TRANS.
     */
    private String serialNumber, terminalId, savedTransString;
    /**
     * List of every payment reply that parsed. It grows by one per reply and is rewritten to
     * preferences in full each time.
     */
    private List<PaymentNotification> savedTrans;
    //cashback
    private TextView txtAmountWithCharge;
    /**
     * Shows "Card Successfully Debited" after approval and is cleared when a new payment starts or
     * a print error is shown.
     */
    private TextView txtPaymentNotification;
    /**
     * Switches the submit button from starting a payment to dispensing. It is set true only after
     * status "00" when not in cashback mode, and nothing here sets it back.
     */
    private boolean paid = false;
    /**
     * RRN of the approved payment, passed to doSale as the payment reference.
     */
    private String paymentRef = "";

    /**
     * False until the first print reply for the current payment. That reply flips it and offers a
     * second print, and the receipt header then reads "Merchant Copy" instead of "Customer Copy".
     */
    private boolean printed = false;
    /**
     * Cashback fee from the text watcher. It is added to the amount sent for payment and
     * subtracted from the recorded amount. Only the watcher changes it, so it stays 0 when
     * cashBack is false.
     */
    private double posCharge = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pos_pay);

        // Device identifiers come from the app's default preferences, not from the inherited
        // settings object; a missing key gives an empty string.
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        serialNumber = defaultPrefs.getString("serial_number", "");
        terminalId = defaultPrefs.getString("terminal_id", "");

        // The inherited view fields are assigned here, before onCreateCore is called with the same
        // bundle.
        txtConnectionStatus = findViewById(R.id.txtConnectionStatus);
        rlAmountSold = findViewById(R.id.rlAmountSold);
        rlAmount = findViewById(R.id.rlAmount);
        txtAmountSold = findViewById(R.id.txtAmountSold);
        txtAmountWithCharge = findViewById(R.id.txtAmountWithCharge);
        txtAmount = findViewById(R.id.txtAmount);
        txtPaymentNotification = findViewById(R.id.txtPaymentNotification);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnCancel = findViewById(R.id.btnCancel);
        super.onCreateCore(savedInstanceState);

        // The "[]" default makes a first run deserialize to an empty list rather than null, so add
        // in onActivityResult has a list to append to.
        savedTransString = settings.getString("SAVED_TRANS", "[]");
        // A TypeToken keeps the generic element type, so Gson builds PaymentNotification objects
        // for each entry instead of plain maps.
        Type transList = new TypeToken<ArrayList<PaymentNotification>>(){}.getType();
        savedTrans = new Gson().fromJson(savedTransString, transList);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Second role of the button, after an approved non-cashback payment: validate the
                // amount and dispense.
                if(paid){
                    try {
                        String amountSold = txtAmountSold.getText().toString();
                        if(amountSold.isEmpty()){
                            Util.alert("Not Allowed!!!", "Invalid amount.", ctx);
                            return;
                        }
                        // Commas are stripped because the field is filled with Util.decThousand
                        // output after payment, e.g. "12,500.00" parses to 12500.0. Any parse
                        // failure is caught below and only printed.
                        amount = Double.parseDouble(amountSold.replaceAll(",", ""));
                        // maxAmount was set to the paid amount in onActivityResult, so the amount
                        // can be lowered but not raised above what the card paid.
                        if(amount > maxAmount){
                            Util.alert("Not Allowed!!!","Specified amount is greater than the amount on voucher.", ctx);
                            return;
                        }
                        // Hands the sale to the inherited doSale, with the payment's RRN as the
                        // reference.
                        doSale("q", "pos", paymentRef);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
                else {
                    // Reset so that the first print reply for this new payment again counts as the
                    // customer copy.
                    printed = false;
                    //start the intent
                    String am = txtAmountSold.getText().toString();
                    double amountWithCharge;
                    try {
                        // An empty field counts as 0, and unparsable text also falls to 0 so it
                        // hits the error below. Example: "5,000" with posCharge 100 gives 5100.0.
                        amountWithCharge = Double.parseDouble((am.isEmpty() ? "0" : am).replaceAll(",", "")) + posCharge;
                    } catch (NumberFormatException e) {
                        amountWithCharge = 0;
                    }
                    if(amountWithCharge > 0) {
                        txtPaymentNotification.setText("");
                        // The amount is sent as String.valueOf of a double, so 5100.0 becomes
                        // "5100.0".
                        GA_Transaction_Request req = new GA_Transaction_Request("PURCHASE", String.valueOf(amountWithCharge), "false");
                        Intent GA_Transaction_Intent = new Intent(GA_TRANSACTION);
                        GA_Transaction_Intent.putExtra("requestData", new Gson().toJson(req));
                        // The reply returns to onActivityResult under GA_TRANSACTION_REQUEST_CODE.
                        startActivityForResult(GA_Transaction_Intent, GA_TRANSACTION_REQUEST_CODE);
                    } else {
                        txtAmountSold.setError("Amount must be greater than zero");
                    }
                }
            }
        });

        //textchanged
        if(cashBack) {
            // The charge watcher is attached only in cashback mode. The result of onCreate
            // otherwise leaves posCharge at 0.
            txtAmountSold.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // The charge config is loaded lazily into the static Constants field. Once it
                    // is non-empty, later keystrokes skip the preferences read.
                    if (Constants.POS_CASHBACK_CHARGE == null || Constants.POS_CASHBACK_CHARGE.isEmpty())
                        Constants.POS_CASHBACK_CHARGE = settings.getString("POS_CASHBACK_CHARGE", "");

                    // With no config, posCharge keeps its previous value and the total label is
                    // not updated.
                    if (Constants.POS_CASHBACK_CHARGE == null || Constants.POS_CASHBACK_CHARGE.isEmpty())
                        return;
                    Type type = new TypeToken<POSCashbackCharge>() {
                    }.getType();
                    // The config JSON is parsed again on every keystroke; a null result leaves
                    // posCharge unchanged.
                    POSCashbackCharge posCashback = new Gson().fromJson(Constants.POS_CASHBACK_CHARGE, type);
                    if (posCashback == null) return;
                    String amountText = txtAmountSold.getText().toString();
                    double amount;
                    try {
                        // The field text is read directly, not charSequence. Unparsable text
                        // returns early and keeps the last computed charge.
                        amount = Double.parseDouble((amountText.isEmpty() ? "0" : amountText).replaceAll(",", ""));
                    } catch (NumberFormatException e) {
                        return;
                    }
                    double minAmount = posCashback.getMinAmount();
                    double multipleOfValue = posCashback.getMultiplesOf();
                    double minCharge = posCashback.getMinFee();
                    double multipleOfCharge = posCashback.getMultiplesOfFee();
                    double charge = 0;
                    // Amounts up to and including minAmount pay the flat minimum fee; larger
                    // amounts pay per started block. Example: minAmount 1000, minFee 100,
                    // multiplesOf 1000, fee per multiple 100. Then 800 gives 100, 1000 gives 100,
                    // and 2500 gives ceil(2.5) = 3 blocks, i.e. 300.
                    if (amount <= minAmount) {
                        charge = minCharge;
                    } else {
                        double multiples = (int) Math.ceil(amount / multipleOfValue);
                        charge = multiples * multipleOfCharge;
                    }
                    // The computed fee is stored for the submit click and for recording the
                    // payment.
                    posCharge = charge;

                    // The label shows entered amount plus fee, e.g. 2500 + 300 as "Total Amount: "
                    // followed by the decThousand form of 2800.
                    txtAmountWithCharge.setText(String.format("Total Amount: %s", Util.decThousand(amount + charge)));
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Replies with no data or a result other than RESULT_OK are ignored entirely; this covers
        // print replies too.
        if (data != null)
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case GA_TRANSACTION_REQUEST_CODE:
                        // The status is read before the data is parsed, so it is available even
                        // when the "data" JSON gives no response.
                        transactionStatus = data.getStringExtra("status");
                        String responseData = data.getStringExtra("data");
                        Type t = new TypeToken<GATransactionResponse>() {}.getType();
                        GATransactionResponse res = new Gson().fromJson(responseData, t);
                        response = res;
                        if(res != null) {
                            //save the response to shared prefs
                            Constants.VALUE_CONFIRMED = false;
                            PaymentNotification tr = new PaymentNotification();
                            // The reply amount is the total charged including the fee, so the
                            // record keeps the net amount. Example: charged 5100 with posCharge
                            // 100 records 5000.
                            if(cashBack) //reduce cashback charge and display actual amount
                                tr.setAmount(Double.parseDouble(res.getAmount()) - posCharge);
                            else {
                                // In normal mode the paid amount becomes the dispensing cap and is
                                // shown in the amount field, which the submit branch later
                                // re-parses.
                                maxAmount = Double.parseDouble(res.getAmount()); //set the max amount returned
                                //show the amount and make it not editable
                                txtAmountSold.setText(Util.decThousand(maxAmount));
                                tr.setAmount(Double.parseDouble(res.getAmount())); //set the amount returned
                            }
                            tr.setCardExpiry(res.getCardExpireDate());
                            tr.setCurrency("NGN");
                            tr.setCustomerName(res.getCardHolderName());
                            tr.setMaskedPan(res.getMaskedPan());
                            tr.setRetrievalReferenceNumber(res.getRrn());
                            tr.setStan(res.getStan());
                            tr.setStatusCode(res.getStatuscode());
                            tr.setStatusDescription(res.getMessage());
                            tr.setType("Purchase");
                            // Keeps only the text before the first space of the transaction time
                            // as the payment date.
                            tr.setPaymentDate(res.getTransactionTime().split(" ")[0]);
                            tr.setCardScheme(res.getAppLabel());
                            tr.setMerchantId(res.getMerchantId());
                            // The reference joins RRN and STAN with "|", e.g. RRN "123" and STAN
                            // "456" give "123|456".
                            tr.setTransactionReference(res.getRrn() + "|" + res.getStan());

                            // Name/value pairs stored with the record: pump and product always,
                            // plus cashback flag and fee in cashback mode.
                            List<OtherInfo> informationList = new ArrayList<>();

                            OtherInfo pumpInfo = new OtherInfo();
                            pumpInfo.setName("PumpName");
                            pumpInfo.setValue(pumpName);
                            informationList.add(pumpInfo);

                            OtherInfo productInfo = new OtherInfo();
                            productInfo.setName("ProductName");
                            productInfo.setValue(product);
                            informationList.add(productInfo);

                            if(cashBack) {
                                OtherInfo cashbackInfo = new OtherInfo();
                                cashbackInfo.setName("Cashback");
                                cashbackInfo.setValue(String.valueOf(cashBack));
                                informationList.add(cashbackInfo);
                                OtherInfo feeCashbackInfo = new OtherInfo();
                                feeCashbackInfo.setName("Cashback Charge");
                                feeCashbackInfo.setValue(String.valueOf(posCharge));
                                informationList.add(feeCashbackInfo);
                            }

                            tr.setAdditionalInformation(informationList);

                            new BranchPresenter(activity);
                            tr.setTerminalId(terminalId);
                            tr.setSerialNumber(serialNumber);

                            // The record is appended and the whole list rewritten before the
                            // status is checked, so declined and cancelled replies are saved as
                            // well.
                            savedTrans.add(tr);
                            savedTransString = new Gson().toJson(savedTrans);

                            editor.putString("SAVED_TRANS", savedTransString);
                            editor.commit();
                            editor.apply();

                            // For cancelled statuses the record stays saved but no receipt is
                            // printed and the screen is left as it was.
                            if (transactionStatus.equalsIgnoreCase("03") || transactionStatus.equalsIgnoreCase("07")) {
                                return;
                            }
                            if (transactionStatus.equalsIgnoreCase("00")) {
                                Constants.VALUE_CONFIRMED = true;
                                // Cashback payments stop here: the dialog's OK leaves the screen
                                // without any pump step. The receipt is still printed below.
                                if(cashBack) { //if cashback, do not proceed with pump shit
                                    alertDialog = Util.alert("Transaction Successful", res.getMessage(), activity, null, "OK", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alertDialog.dismiss();
                                            PosPayActivity.this.onBackPressed();
                                        }
                                    });
                                } else {
                                    //set rrn
                                    paymentRef = res.getRrn();
                                    // The RRN also becomes the inherited transactionId and the
                                    // static CONN_TAG.
                                    transactionId = paymentRef;
                                    Constants.CONN_TAG = transactionId;
                                    //connect to pump
                                    new Thread(new Runnable() {
                                        // Wi-Fi, service binding and access-point connection run
                                        // on a new thread rather than the UI thread, using the
                                        // static pump settings in Constants.
                                        public void run() {
                                            Util.wifiManager(true, activity);
                                            PosPayActivity.this.bind();
                                            Util.connectAP(Constants.SSID, Constants.PASSWORD, false, activity, Constants.IP_ADDRESS, Constants.PUMPNAME);
                                        }
                                    }).start();
                                    //set texts
                                    txtPaymentNotification.setText("Card Successfully Debited");
                                    txtAmountSold.setEnabled(false);
                                    // From now on the submit button takes the dispensing branch.
                                    paid = true;
                                    if (txtConnectionStatus != null) {
                                        txtConnectionStatus.setVisibility(View.VISIBLE);
                                        txtConnectionStatus.setText("Connecting to pump...");
                                    }
                                    // performClick runs the submit listener at once. With paid now
                                    // true it takes the doSale branch, using the amount shown
                                    // above and the RRN.
                                    btnSubmit.setText("Proceed");
                                    btnSubmit.setEnabled(false);
                                    btnSubmit.performClick();
                                    btnCancel.setVisibility(View.GONE);
                                }
                            }
                            //print receipt
                            continues(transactionStatus, response);
                        } else {
                            // The reply had no parsable data, so a response is built from the
                            // status alone. It carries only code and message, giving the receipt
                            // and error dialog something to show; no record is saved on this path.
                            res = new GATransactionResponse();
                            response = res;
                            res.setStatuscode(transactionStatus);
                            // Maps status codes to messages, and any other code to an empty
                            // message.
                            switch (transactionStatus) {
                                case "00":
                                    res.setMessage("Transaction Successful");
                                    break;
                                case "02":
                                    res.setMessage("Transaction Failed");
                                    break;
                                case "03":
                                    res.setMessage("Transaction Cancelled");
                                    break;
                                case "04":
                                    res.setMessage("Invalid Format");
                                    break;
                                case "05":
                                    res.setMessage("Wrong Parameter");
                                    break;
                                case "06":
                                    res.setMessage("Transaction Timed Out");
                                    break;
                                case "07":
                                    res.setMessage("Activity Cancelled");
                                    break;
                                default:
                                    res.setMessage("");
                                    break;
                            }
                            // Cancelled statuses end here with no receipt.
                            if(transactionStatus.equalsIgnoreCase("03") || transactionStatus.equalsIgnoreCase("07")) {
                                return;
                            }
                            continues(transactionStatus, res);
                        }
                        break;
                    case GA_TRANSACTION_PRINT_CODE:
                        // First print reply for this payment: the customer copy has been handled.
                        if (!printed) {
                            printed = true;
                            if (transactionStatus.equalsIgnoreCase("03") || transactionStatus.equalsIgnoreCase("07")) {
                                return;
                            }
                            // OK prints again; printed is now true, so the header reads "Merchant
                            // Copy". That second print reply falls into the else branch below.
                            alertDialog = Util.alert("Print Receipt", "Click OK to print merchant's copy", activity, null, "OK", "CANCEL", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PosPayActivity.this.continues(transactionStatus, response);
                                    alertDialog.dismiss();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                }
                            });
                        } else {
                            // Later print replies: for any status other than "00", show the error
                            // message. "Try again" only closes the dialog, while "Cancel" also
                            // leaves the screen.
                            if (!transactionStatus.equals("00")) {
                                txtPaymentNotification.setText("");
                                alertDialog = Util.alert("Transaction Error", response.getMessage(), activity, null, "Try again", "Cancel", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.dismiss();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        alertDialog.dismiss();
                                        PosPayActivity.this.onBackPressed();
                                    }
                                });
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
    }

    //builds the receipt from the GA response and sends it to the GA printer
    private void continues(String status, GATransactionResponse response){
        // One PrintField collects the receipt rows in print order. Each row is a StringField with
        // a header and a body TextField.
        GAPrint.PrintField printField = new GAPrint.PrintField();
        printField.letterSpacing = 3;
        printField.String = new ArrayList<>();

        /**Station name**/
        GAPrint.StringField stationNameField = new GAPrint.StringField();
        // Single centred lines use the header for the text and an empty body.
        stationNameField.isMultiline = true;

        GAPrint.TextField stationNameHeader = new GAPrint.TextField();
        stationNameHeader.align = "center";
        stationNameHeader.isBold = false;
        stationNameHeader.size = "normal";
        stationNameHeader.text = stationName;

        stationNameField.header = stationNameHeader;

        GAPrint.TextField stationNameBody = new GAPrint.TextField();
        stationNameBody.align = "center";
        stationNameBody.isBold = true;
        stationNameBody.size = "normal";
        stationNameBody.text = "";
        stationNameField.body = stationNameBody;

        printField.String.add(stationNameField);

        /**Station address**/
        GAPrint.StringField stationAddressField = new GAPrint.StringField();
        stationAddressField.isMultiline = true;

        GAPrint.TextField stationAddressHeader = new GAPrint.TextField();
        stationAddressHeader.align = "center";
        stationAddressHeader.isBold = false;
        stationAddressHeader.size = "normal";
        stationAddressHeader.text = stationAdd;

        stationAddressField.header = stationAddressHeader;

        GAPrint.TextField stationAddressBody = new GAPrint.TextField();
        stationAddressBody.text = "";
        stationAddressBody.align = "center";
        stationAddressBody.isBold = true;
        stationAddressBody.size = "normal";
        stationAddressField.body = stationAddressBody;


        printField.String.add(stationAddressField);

        /**Terminal ID**/
        GAPrint.StringField terminalIdField = new GAPrint.StringField();
        // Label/value rows put the label in a left-aligned header and the value in a right-aligned
        // bold body, with isMultiline false.
        terminalIdField.isMultiline = false;

        GAPrint.TextField terminalIdHeader = new GAPrint.TextField();
        terminalIdHeader.align = "left";
        terminalIdHeader.isBold = false;
        terminalIdHeader.size = "normal";
        terminalIdHeader.text = "Terminal ID";

        terminalIdField.header = terminalIdHeader;

        GAPrint.TextField terminalIdBody = new GAPrint.TextField();
        terminalIdBody.text = response.getTerminalID();
        terminalIdBody.align = "right";
        terminalIdBody.isBold = true;
        terminalIdBody.size = "normal";
        terminalIdField.body = terminalIdBody;


        printField.String.add(terminalIdField);

        /**A line of shit**/
        GAPrint.StringField lineField = new GAPrint.StringField();
        // Separator row made of dashes in the header, with an empty body.
        lineField.isMultiline = true;

        GAPrint.TextField line = new GAPrint.TextField();
        line.align = "center";
        line.isBold = true;
        line.size = "normal";
        line.text = "------------------------";
        lineField.header = line;

        GAPrint.TextField line1 = new GAPrint.TextField();
        line1.text = "";
        line1.align = "center";
        line1.isBold = true;
        line1.size = "normal";
        lineField.body = line1;


        printField.String.add(lineField);

        //transaction type
        GAPrint.StringField transactionType = new GAPrint.StringField();
        transactionType.isMultiline = true;

        GAPrint.TextField transactionTypeHeader = new GAPrint.TextField();
        transactionTypeHeader.align = "center";
        transactionTypeHeader.isBold = true;
        transactionTypeHeader.size = "large";
        transactionTypeHeader.text = "PURCHASE";

        transactionType.header = transactionTypeHeader;

        GAPrint.TextField transactionTypeBody = new GAPrint.TextField();
        transactionTypeBody.text = "";
        transactionTypeBody.align = "center";
        transactionTypeBody.isBold = true;
        transactionTypeBody.size = "normal";
        transactionType.body = transactionTypeBody;


        printField.String.add(transactionType);

        /**STAN**/
        GAPrint.StringField stanField = new GAPrint.StringField();
        stanField.isMultiline = false;

        GAPrint.TextField stanHeader = new GAPrint.TextField();
        stanHeader.align = "left";
        stanHeader.isBold = false;
        stanHeader.size = "normal";
        stanHeader.text = "STAN";

        stanField.header = stanHeader;

        GAPrint.TextField stanBody = new GAPrint.TextField();
        stanBody.text = response.getStan();
        stanBody.align = "right";
        stanBody.isBold = true;
        stanBody.size = "normal";
        stanField.body = stanBody;


        printField.String.add(stanField);

        /**Date and turpid time**/
        GAPrint.StringField dateTimeField = new GAPrint.StringField();
        dateTimeField.isMultiline = false;

        GAPrint.TextField dateTimeHeader = new GAPrint.TextField();
        dateTimeHeader.align = "left";
        dateTimeHeader.isBold = false;
        dateTimeHeader.size = "normal";
        dateTimeHeader.text = "DATE/TIME";

        dateTimeField.header = dateTimeHeader;

        GAPrint.TextField dateTimeBody = new GAPrint.TextField();
        // A transaction time of "N/A" falls back to getDatetime. A null transaction time, as in a
        // synthesized response, would throw here.
        if(response.getTransactionTime().equalsIgnoreCase("N/A")) {
            dateTimeBody.text = response.getDatetime();
        }else {
            dateTimeBody.text = response.getTransactionTime();
        }
        dateTimeBody.align = "right";
        dateTimeBody.isBold = true;
        dateTimeBody.size = "normal";
        dateTimeField.body = dateTimeBody;


        printField.String.add(dateTimeField);

        /**A line of shit**/
        GAPrint.StringField lineField1 = new GAPrint.StringField();
        lineField1.isMultiline = true;

        GAPrint.TextField line2 = new GAPrint.TextField();
        line2.align = "center";
        line2.isBold = true;
        line2.size = "normal";
        line2.text = "------------------------";
        lineField1.header = line2;

        GAPrint.TextField line3 = new GAPrint.TextField();
        line3.text = "";
        line3.align = "center";
        line3.isBold = true;
        line3.size = "normal";
        lineField1.body = line3;


        printField.String.add(lineField1);

        /**Amount**/
        GAPrint.StringField amountField = new GAPrint.StringField();
        amountField.isMultiline = false;

        GAPrint.TextField amountHeader = new GAPrint.TextField();
        amountHeader.align = "left";
        amountHeader.isBold = true;
        amountHeader.size = "normal";
        amountHeader.text = "Amount";

        amountField.header = amountHeader;

        GAPrint.TextField amountBody = new GAPrint.TextField();
        // The amount string is parsed and reformatted with thousand separators. In cashback mode
        // it is the total charged, fee included. Non-numeric text throws NumberFormatException out
        // of continues.
        amountBody.text = String.format("NGN %s", Util.decThousand(Double.parseDouble(response.getAmount())));
        amountBody.align = "right";
        amountBody.isBold = true;
        amountBody.size = "normal";
        amountField.body = amountBody;


        printField.String.add(amountField);

        /**Pump**/
        GAPrint.StringField pumpField = new GAPrint.StringField();
        pumpField.isMultiline = false;

        GAPrint.TextField pumpHeader = new GAPrint.TextField();
        pumpHeader.align = "left";
        pumpHeader.isBold = false;
        pumpHeader.size = "normal";
        pumpHeader.text = "Pump";

        pumpField.header = pumpHeader;

        GAPrint.TextField pumpBody = new GAPrint.TextField();
        // pumpName must be non-null here; it is printed in upper case.
        pumpBody.text = pumpName.toUpperCase();
        pumpBody.align = "right";
        pumpBody.isBold = true;
        pumpBody.size = "normal";
        pumpField.body = pumpBody;

        printField.String.add(pumpField);

        /**A line of shit**/
        GAPrint.StringField line4Field = new GAPrint.StringField();
        line4Field.isMultiline = true;

        GAPrint.TextField line4 = new GAPrint.TextField();
        line4.align = "center";
        line4.isBold = true;
        line4.size = "normal";
        line4.text = "------------------------";
        line4Field.header = line4;

        GAPrint.TextField line5 = new GAPrint.TextField();
        line5.text = "";
        line5.align = "center";
        line5.isBold = true;
        line5.size = "normal";
        line4Field.body = line5;


        printField.String.add(line4Field);

        /**Card Type**/
        GAPrint.StringField cardTypeField = new GAPrint.StringField();
        cardTypeField.isMultiline = false;

        GAPrint.TextField cardTypeHeader = new GAPrint.TextField();
        cardTypeHeader.align = "left";
        cardTypeHeader.isBold = false;
        cardTypeHeader.size = "normal";
        cardTypeHeader.text = "Card Type";

        cardTypeField.header = cardTypeHeader;

        GAPrint.TextField cardTypeBody = new GAPrint.TextField();
        cardTypeBody.text = response.getAppLabel();
        cardTypeBody.align = "right";
        cardTypeBody.isBold = true;
        cardTypeBody.size = "normal";
        cardTypeField.body = cardTypeBody;

        printField.String.add(cardTypeField);

        /**PAN**/
        GAPrint.StringField panField = new GAPrint.StringField();
        panField.isMultiline = false;

        GAPrint.TextField panHeader = new GAPrint.TextField();
        panHeader.align = "left";
        panHeader.isBold = true;
        panHeader.size = "normal";
        panHeader.text = "Masked PAN";

        panField.header = panHeader;

        GAPrint.TextField panBody = new GAPrint.TextField();
        panBody.text = response.getMaskedPan();
        panBody.align = "right";
        panBody.isBold = true;
        panBody.size = "normal";
        panField.body = panBody;

        printField.String.add(panField);

        /**Card Holder**/
        GAPrint.StringField cardHolderField = new GAPrint.StringField();
        cardHolderField.isMultiline = false;

        GAPrint.TextField cardHolderHeader = new GAPrint.TextField();
        cardHolderHeader.align = "left";
        cardHolderHeader.isBold = false;
        cardHolderHeader.size = "normal";
        cardHolderHeader.text = "Card Holder Name";

        cardHolderField.header = cardHolderHeader;

        GAPrint.TextField cardHolderBody = new GAPrint.TextField();
        cardHolderBody.text = response.getCardHolderName();
        cardHolderBody.align = "right";
        cardHolderBody.isBold = true;
        cardHolderBody.size = "normal";
        cardHolderField.body = cardHolderBody;

        printField.String.add(cardHolderField);

        /**Card Expiry Date**/
        GAPrint.StringField cardExpiryField = new GAPrint.StringField();
        cardExpiryField.isMultiline = false;

        GAPrint.TextField cardExpiryHeader = new GAPrint.TextField();
        cardExpiryHeader.align = "left";
        cardExpiryHeader.isBold = false;
        cardExpiryHeader.size = "normal";
        cardExpiryHeader.text = "Card Expiry Date";

        cardExpiryField.header = cardExpiryHeader;

        GAPrint.TextField cardExpiryBody = new GAPrint.TextField();
        cardExpiryBody.text = response.getCardExpireDate();
        cardExpiryBody.align = "right";
        cardExpiryBody.isBold = true;
        cardExpiryBody.size = "normal";
        cardExpiryField.body = cardExpiryBody;

        printField.String.add(cardExpiryField);

        /**Auth Code**/
        GAPrint.StringField authCodeField = new GAPrint.StringField();
        authCodeField.isMultiline = false;

        GAPrint.TextField authCodeHeader = new GAPrint.TextField();
        authCodeHeader.align = "left";
        authCodeHeader.isBold = false;
        authCodeHeader.size = "normal";
        authCodeHeader.text = "Auth Code";

        authCodeField.header = authCodeHeader;

        GAPrint.TextField authCodeBody = new GAPrint.TextField();
        authCodeBody.text = response.getAuthcode();
        authCodeBody.align = "right";
        authCodeBody.isBold = true;
        authCodeBody.size = "normal";
        authCodeField.body = authCodeBody;

        printField.String.add(authCodeField);

        /**A line of shit**/
        GAPrint.StringField line5Field = new GAPrint.StringField();
        line5Field.isMultiline = true;

        GAPrint.TextField line6 = new GAPrint.TextField();
        line6.align = "center";
        line6.isBold = true;
        line6.size = "normal";
        line6.text = "------------------------";
        line5Field.header = line6;

        GAPrint.TextField line7 = new GAPrint.TextField();
        line7.text = "";
        line7.align = "center";
        line7.isBold = true;
        line7.size = "normal";
        line5Field.body = line7;


        printField.String.add(line5Field);

        /**Transaction Status**/
        GAPrint.StringField statusField = new GAPrint.StringField();
        statusField.isMultiline = true;

        GAPrint.TextField statusHeader = new GAPrint.TextField();
        statusHeader.align = "center";
        statusHeader.isBold = true;
        statusHeader.size = "large";
        // The status code decides the printed message, replacing the one from the reply on the
        // shared response object. The later error dialog therefore shows this text; e.g. "00"
        // prints as "TRANSACTION APPROVED".
        switch (status) {
            case "00":
                response.setMessage("Transaction Approved");
                break;
            case "02":
                response.setMessage("Transaction Failed");
                break;
            case "03":
                response.setMessage("Transaction Cancelled");
                break;
            case "04":
                response.setMessage("Invalid Format");
                break;
            case "05":
                response.setMessage("Wrong Parameter");
                break;
            case "06":
                response.setMessage("Transaction Timed Out");
                break;
            case "07":
                response.setMessage("Activity Cancelled");
                break;
            default:
                response.setMessage("");
                break;
        }
        statusHeader.text = response.getMessage().toUpperCase();

        statusField.header = statusHeader;

        GAPrint.TextField statusBody = new GAPrint.TextField();
        statusBody.text = "";
        statusBody.align = "center";
        statusBody.isBold = false;
        statusBody.size = "large";
        statusField.body = statusBody;


        printField.String.add(statusField);

        /**Response Code**/
        GAPrint.StringField responseCodeField = new GAPrint.StringField();
        responseCodeField.isMultiline = false;

        GAPrint.TextField responseCodeHeader = new GAPrint.TextField();
        responseCodeHeader.align = "left";
        responseCodeHeader.isBold = false;
        responseCodeHeader.size = "normal";
        responseCodeHeader.text = "Response Code";

        responseCodeField.header = responseCodeHeader;

        GAPrint.TextField responseCodeBody = new GAPrint.TextField();
        responseCodeBody.text = response.getStatuscode();
        responseCodeBody.align = "right";
        responseCodeBody.isBold = true;
        responseCodeBody.size = "normal";
        responseCodeField.body = responseCodeBody;

        printField.String.add(responseCodeField);

        /**AID**/
        GAPrint.StringField aidField = new GAPrint.StringField();
        aidField.isMultiline = false;

        GAPrint.TextField aidHeader = new GAPrint.TextField();
        aidHeader.align = "left";
        aidHeader.isBold = false;
        aidHeader.size = "normal";
        aidHeader.text = "AID";

        aidField.header = aidHeader;

        GAPrint.TextField aidBody = new GAPrint.TextField();
        aidBody.text = response.getAid();
        aidBody.align = "right";
        aidBody.isBold = true;
        aidBody.size = "normal";
        aidField.body = aidBody;


        printField.String.add(aidField);

        /**RRN**/
        GAPrint.StringField rrnField = new GAPrint.StringField();
        rrnField.isMultiline = false;

        GAPrint.TextField rrnHeader = new GAPrint.TextField();
        rrnHeader.align = "left";
        rrnHeader.isBold = false;
        rrnHeader.size = "normal";
        rrnHeader.text = "RRN";

        rrnField.header = rrnHeader;

        GAPrint.TextField rrnBody = new GAPrint.TextField();
        rrnBody.text = response.getRrn();
        rrnBody.align = "right";
        rrnBody.isBold = true;
        rrnBody.size = "normal";
        rrnField.body = rrnBody;

        printField.String.add(rrnField);

        /**PTSP**/
        GAPrint.StringField ptspField = new GAPrint.StringField();
        ptspField.isMultiline = false;

        GAPrint.TextField ptspHeader = new GAPrint.TextField();
        ptspHeader.align = "left";
        ptspHeader.isBold = false;
        ptspHeader.size = "normal";
        ptspHeader.text = "PTSP";

        ptspField.header = ptspHeader;

        GAPrint.TextField ptspBody = new GAPrint.TextField();
        ptspBody.text = response.getPtsp();
        ptspBody.align = "right";
        ptspBody.isBold = true;
        ptspBody.size = "normal";
        ptspField.body = ptspBody;

        printField.String.add(ptspField);

        /**App Label**/
        try {
            // Package lookups are wrapped so that any failure drops only the App row and the rest
            // of the receipt still prints.
            ApplicationInfo applicationInfo = ctx.getPackageManager().getApplicationInfo(getPackageName(), 0);
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(getPackageName(), 0);
            final String appName = (String) ctx.getPackageManager().getApplicationLabel(applicationInfo);
            // Row text is "<base app version>-<app label> <versionName>".
            final String version = String.format("%s-%s %s", response.getBaseAppVersion(), appName, packageInfo.versionName);

            GAPrint.StringField appVersionField = new GAPrint.StringField();
            appVersionField.isMultiline = false;

            GAPrint.TextField appVersionHeader = new GAPrint.TextField();
            appVersionHeader.align = "left";
            appVersionHeader.isBold = false;
            appVersionHeader.size = "normal";
            appVersionHeader.text = "App";

            appVersionField.header = appVersionHeader;

            GAPrint.TextField appVersionBody = new GAPrint.TextField();
            appVersionBody.text = version;
            appVersionBody.align = "right";
            appVersionBody.isBold = true;
            appVersionBody.size = "normal";
            appVersionField.body = appVersionBody;

            printField.String.add(appVersionField);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        /**Merchant Copy**/
        GAPrint.StringField merchantField = new GAPrint.StringField();
        merchantField.isMultiline = true;

        GAPrint.TextField merchantHeader = new GAPrint.TextField();
        merchantHeader.align = "center";
        merchantHeader.isBold = true;
        merchantHeader.size = "normal";
        // Chosen from printed: false on the first print of a payment gives "Customer Copy", true
        // on the reprint gives "Merchant Copy".
        merchantHeader.text = printed ? "Merchant Copy" : "Customer Copy";

        merchantField.header = merchantHeader;

        GAPrint.TextField merchantBody = new GAPrint.TextField();
        merchantBody.text = "";
        merchantBody.align = "center";
        merchantBody.isBold = false;
        merchantBody.size = "normal";
        merchantField.body = merchantBody;



        printField.String.add(merchantField);

        //Check for the slipFooter
        if(terminal_info != null && !terminal_info.getSlipFooter().isEmpty()) {
            GAPrint.StringField plStation = new GAPrint.StringField();
            plStation.isMultiline = true;

            GAPrint.TextField plStationHeader = new GAPrint.TextField();
            plStationHeader.align = "center";
            plStationHeader.isBold = true;
            plStationHeader.size = "normal";
            plStationHeader.text = terminal_info.getSlipFooter();
            plStation.header = plStationHeader;

            GAPrint.TextField plStationBody = new GAPrint.TextField();
            plStationBody.text = "";
            plStationBody.align = "center";
            plStationBody.isBold = false;
            plStationBody.size = "normal";
            plStation.body = plStationBody;


            printField.String.add(plStation);
        }

        // The single PrintField is wrapped in the Receipt list of a GAPrint and serialized to JSON
        // for the "jsonData" extra.
        GAPrint gaPrint = new GAPrint();
        gaPrint.Receipt = new ArrayList<>();
        gaPrint.Receipt.add(printField);

        String jsonData = new Gson().toJson(gaPrint);

        Intent GA_PRINT_INTENT = new Intent("com.globalaccelerex.printer");
        GA_PRINT_INTENT.putExtra("jsonData", jsonData);
        // The print activity's reply returns to onActivityResult under GA_TRANSACTION_PRINT_CODE,
        // which drives the merchant copy prompt.
        startActivityForResult(GA_PRINT_INTENT, GA_TRANSACTION_PRINT_CODE);
    }
}
