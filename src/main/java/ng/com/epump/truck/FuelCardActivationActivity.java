/*
 * Runs card activation in two steps. The typed cardholder details are checked on submit and sent
 * through presenter.activateCard. The pin reference and card number that come back are stored in
 * fields, and a PIN dialog opens. A valid, confirmed four-digit PIN is passed through
 * Hash.padPassword and sent with presenter.setupPin. On success an alert clears the stored values,
 * opens HomeActivity and finishes this screen. Because the stored values outlive a failed or
 * cancelled PIN step, a later submit skips activation and reopens the dialog.
 */
package ng.com.epump.truck;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ng.com.epump.truck.Branch.BranchPresenter;
import ng.com.epump.truck.EpumpUtil.Hash;
import ng.com.epump.truck.data.Callbacks;
import ng.com.epump.truck.model.CardActivationModel;
import ng.com.epump.truck.model.CardActivationResponse;
import ng.com.epump.truck.model.PinSetupRequest;
import ng.com.epump.truck.model.Util;

public class FuelCardActivationActivity extends AppCompatActivity {

    Context context;
    Activity activity;

    TextView txtFirstName;
    TextView txtLastName;
    TextView txtCardNumber;
    TextView txtEmail;
    TextView txtPhone;
    Button btnSubmit;

    BranchPresenter presenter;
    ProgressDialog progress;

    /**
     * An empty value means activation has not succeeded yet. Both fields are filled from the
     * server response and are cleared only after the PIN setup succeeds.
     */
    String cardNumber = "";
    String pinReference = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuel_card_activation);

        this.activity =this;
        this.context =this;
        txtFirstName = findViewById(R.id.txtFirstName);
        txtLastName = findViewById(R.id.txtLastName);
        txtCardNumber = findViewById(R.id.txtCardNumber);
        txtEmail = findViewById(R.id.txtEmail);
        txtPhone = findViewById(R.id.txtPhone);
        btnSubmit = findViewById(R.id.btnSubmit);

        presenter = new BranchPresenter(activity);
        // One progress dialog serves both network calls. It is shown before each request and
        // dismissed in every success and error callback.
        progress = new ProgressDialog(context);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each check sets its error on its own, so every bad field is flagged in one click
                // rather than only the first one.
                if(txtFirstName.getText().toString().isEmpty()){
                    txtFirstName.setError("Field cannot be empty");
                }

                if(txtLastName.getText().toString().isEmpty()){
                    txtLastName.setError("Field cannot be empty");
                }

                if(txtPhone.getText().toString().isEmpty()){
                    txtPhone.setError("Field cannot be empty");
                }

                if(txtCardNumber.getText().toString().isEmpty()){
                    txtCardNumber.setError("Field cannot be empty");
                }

                // This also fires for an empty card number, replacing the empty-field error with
                // this message. For example, "12345" has length 5 and gets this error.
                if(txtCardNumber.getText().toString().length()!=10){
                    txtCardNumber.setError("Card Number must be ten (10) digits");
                }
                // Phone is flagged above but is not part of this gate, so an empty phone still
                // reaches the request. Email is not checked at all.
                if(txtFirstName.getText().toString().isEmpty()
                        || txtLastName.getText().toString().isEmpty()
                        || txtCardNumber.getText().toString().isEmpty()|| txtCardNumber.getText().toString().length()!=10){

                }else {
                    // Activation runs only while a stored value is missing. Otherwise the earlier
                    // response is reused and the user goes straight to the PIN dialog.
                    if (cardNumber.isEmpty() || pinReference.isEmpty()) {
                        progress.show();
                        CardActivationModel model =new CardActivationModel(txtFirstName.getText().toString(), txtLastName.getText().toString(),  txtEmail.getText().toString(), txtPhone.getText().toString(),  txtCardNumber.getText().toString());
                        presenter.activateCard(model,  new Callbacks.OnCardActivationComplete() {
                            @Override
                            public void onSuccess(CardActivationResponse response,  String tag) {
                                progress.dismiss();
                                // These must be stored before ShowPinInput, because the dialog's
                                // OK handler reads them when it builds the PIN request.
                                pinReference=response.getPinReference();
                                cardNumber=response.getCardNumber();
                                ShowPinInput();
                                Log.i("TAG", "onSuccess: set up pin");
                            }

                            @Override
                            public void onError(String reason,  String tag) {
                                progress.dismiss();
                                // The stored fields stay empty here, so the next submit tries
                                // activation again.
                                Toast.makeText(context,reason,Toast.LENGTH_LONG).show();
                            }

                        });
                    }else {
                        ShowPinInput();
                    }
                }
            }
        });
    }

    /**
     * Builds a non-cancelable dialog with two numeric password fields. Both fields share one
     * filter array.
     */
    void ShowPinInput(){ AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Setup Card PIN");

        // Set up the input
        LinearLayout layout = new LinearLayout(context);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setPadding(20, 20, 20, 20);
        layout.setOrientation(LinearLayout.VERTICAL);
        InputFilter[] filterArray = new InputFilter[1];
        // The filter caps input at four characters, but shorter input is still possible, so the OK
        // handler checks the length again.
        filterArray[0] = new InputFilter.LengthFilter(4);
        final EditText pinInput = new EditText(context);
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        pinInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        pinInput.setHint("Input PIN");
        pinInput.setFilters(filterArray);
        layout.addView(pinInput);
        final EditText confirmPinInput = new EditText(context);
        confirmPinInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        confirmPinInput.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        confirmPinInput.setHint("Confirm PIN");
        confirmPinInput.setFilters(filterArray);
        layout.addView(confirmPinInput);
        builder.setView(layout);
        // The back key and outside touches cannot close the dialog. Only Cancel or a valid PIN
        // closes it.
        builder.setCancelable(false);

        // This listener is left empty. A builder button closes the dialog on click, so the real
        // handler is attached to the button after show, which keeps the dialog open when
        // validation fails.
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling keeps cardNumber and pinReference, so the next submit reopens this
                // dialog without activating again.
                dialog.cancel();
                Toast.makeText(context,"Pin is required",Toast.LENGTH_SHORT).show();
            }
        });

        final AlertDialog dialog = builder.create();

        dialog.show();
        // getButton is called only after show, because the dialog's buttons are created when it is
        // shown.
        Button posButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        posButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pin=pinInput.getText().toString();
                String confPin=confirmPinInput.getText().toString();
                // For example, pin "12" and confirmation "12" give only the length error, and no
                // request is sent. Pin "1234" with "1243" gives only the mismatch error.
                if(pin.isEmpty()){
                    pinInput.setError("Pin is required");
                }
                if(!pin.isEmpty()){
                    if(pin.length() !=4){
                        pinInput.setError("Pin must be 4 digits");

                    }
                }
                if(!pin.isEmpty()){
                    if(!pin.equals(confPin)){
                        confirmPinInput.setError("Pin mismatch");

                    }
                }
                // Only an exact match of four characters gets through, for example "1234" and
                // "1234". The dialog closes before the request starts.
                if(pin.length() ==4 && pin.equals(confPin)){
                    dialog.cancel();
                    PinSetupRequest pinRequest =new PinSetupRequest(pinReference, Hash.padPassword(pin));
                    progress.show();
                    // The card number sent here is the one from the activation response, not the
                    // text typed in the form.
                    presenter.setupPin(cardNumber, pinRequest, new Callbacks.OnRequestComplete() {
                        @Override
                        public void onSuccess() {
                            progress.dismiss();
                            Util.alert("Activation Complete", "Card successfully activated",activity, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The stored values are cleared before leaving, so a reused
                                    // instance would start activation again.
                                    cardNumber="";
                                    pinReference="";
                                    Intent intent = new Intent(context, HomeActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }, true);
                        }

                        @Override
                        public void onError(String reason, String tag) {
                            progress.dismiss();
                            // The PIN dialog is already closed at this point. The stored values
                            // are kept, so pressing submit again reopens it for another try.
                            Toast.makeText(context,reason,Toast.LENGTH_LONG).show();
                        }
                    });
                }

            }
        });
    }
}
