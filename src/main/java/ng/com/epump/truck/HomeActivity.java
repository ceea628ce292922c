/*
 * Serves as the home screen that routes the operator to voucher, card, terminal-override,
 * card-activation, binding, reprint and settings flows. The manager, override and settings paths
 * are guarded by a password whose MD5 digest is compared with a stored one. The chosen flow is
 * passed on through the static Constants.ACTION and Constants.METHOD, which later callbacks such
 * as onActivityResult and the manual-pump snackbar read back. onCreate wires the buttons and
 * resends queued payment notifications. onResume reloads terminal preferences, starts the
 * key-exchange then parameter-request chain, and, when a branch is stored, fetches the server key,
 * POS charge and pump list into the credentialFile preferences.
 */
package ng.com.epump.truck;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import ng.com.epump.truck.Branch.BranchPresenter;
import ng.com.epump.truck.EpumpUtil.Hash;
import ng.com.epump.truck.data.Callbacks;
import ng.com.epump.truck.model.Constants;
import ng.com.epump.truck.model.Payload;
import ng.com.epump.truck.model.PayloadBuilder;
import ng.com.epump.truck.model.PaymentNotification;
import ng.com.epump.truck.model.Pump;
import ng.com.epump.truck.model.Util;

import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity {

    /**
     * Shared by every dialog this class opens; each Util.alert assignment overwrites it, so any
     * dismiss or cancel handler acts on whichever dialog was stored last, not necessarily the one
     * it belongs to.
     */
    Activity activity;
    Dialog alertDialog;
    Context ctx;
    RelativeLayout layActivateCard;
    RelativeLayout layCard;
    RelativeLayout layClose;
    RelativeLayout layCloseOptions;
    RelativeLayout layEOD;
    RelativeLayout layHome;
    RelativeLayout layManager;
    RelativeLayout layMore;
    RelativeLayout layOthers;
    RelativeLayout layPOS;
    RelativeLayout layPrint;
    RelativeLayout layReprint;
    RelativeLayout laySelfServiceBind;
    RelativeLayout laySettings;
    RelativeLayout layVoucher;
    ImageButton signOut;
    PayloadBuilder builder;
    Payload reqPayload;
    RelativeLayout showOptions;
    /**
     * settings is the private "credentialFile" store (token, branch, password hash, pumps, server
     * key, saved transactions); preferences is the default store (connection, authorization,
     * serial number, terminal ID), which sign-out clears completely.
     */
    SharedPreferences settings;
    SharedPreferences preferences;
    private static final String GET_PARAMETER = "com.globalaccelerex.utility";
    /**
     * These four are filled only in onResume, which runs before any click can be handled, so the
     * POS handler never sees them null.
     */
    String conn_pref;
    String auth_pref;
    String terminalId;
    String serialNumber;
    SharedPreferences.Editor editor;
    String savedTransString;
    /**
     * Payment notifications restored from SAVED_TRANS; pushSavedTransactions removes each one as
     * the server acknowledges it and rewrites the stored JSON.
     */
    private List<PaymentNotification> savedTrans;

    BranchPresenter branchPresenter;
    /**
     * Stays null when no BRANCH_ID is stored, in which case onResume skips requestPumpAndCode.
     */
    UUID branchId;

    /**
     * Request codes that let onActivityResult tell results apart; the barcode scan uses code 0,
     * which is not among them and is checked first.
     */
    private static final int KEY_EXCHANGE_REQUEST_CODE = 43;
    private static final int PARAMETER_REQUEST_CODE = 63;
    private static final int REPRINT_REQUEST_CODE = 46;
    private static final int SETTINGS_REQUEST_CODE = 56;
    /**
     * These actions, like GET_PARAMETER, are implicit intents resolved by another installed app;
     * if none matches, starting them throws ActivityNotFoundException.
     */
    private static final String KEY_EXCHANGE = "com.globalaccelerex.keyexchange";
    private static final String REPRINT = "com.globalaccelerex.reprint";
    private static final String SETTINGS = "com.globalaccelerex.settings";

    ProgressDialog progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        activity = this;
        ctx = this;

        // Called with false here and with true in onResume when the connection preference is wifi.
        Util.wifiManager(false, activity);

        preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        preferences.getString("authorization_preference", "");
        settings = ctx.getSharedPreferences("credentialFile", Context.MODE_PRIVATE);
        editor = settings.edit();
        // The "[]" default makes Gson return an empty list on first run, so pushSavedTransactions
        // then sends nothing.
        savedTransString = settings.getString("SAVED_TRANS", "[]");
        savedTrans = new Gson().fromJson(savedTransString, new TypeToken<ArrayList<PaymentNotification>>() {}.getType());
        String selectedBranch = settings.getString("BRANCH_ID","");
        // BRANCH_ID is read only here, so branchId keeps its value for the life of this instance
        // even if the preference changes later.
        if(!selectedBranch.equals("")) branchId = UUID.fromString(selectedBranch);
        branchPresenter = new BranchPresenter(activity);

        layVoucher = findViewById(R.id.layVoucher);
        layPOS = findViewById(R.id.layPOS);
        layCard = findViewById(R.id.layCard);
        layManager = findViewById(R.id.layManager);
        layMore = findViewById(R.id.layMore);
        showOptions = findViewById(R.id.showOptions);
        layActivateCard = findViewById(R.id.layActivateCard);
        layOthers = findViewById(R.id.layOthers);
        layEOD = findViewById(R.id.layEOD);
        layReprint = findViewById(R.id.layReprint);
        layHome = findViewById(R.id.layHome);
        laySettings = findViewById(R.id.laySettings);
        layPrint = findViewById(R.id.layPrint);
        laySelfServiceBind = findViewById(R.id.laySelfServiceBind);
        layClose = findViewById(R.id.layClose);
        layCloseOptions = findViewById(R.id.layCloseOptions);
        signOut = findViewById(R.id.signOut);

        layPrint.setVisibility(View.GONE);

        layVoucher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static ACTION and METHOD are set before launch and also sent as extras;
                // CLEAR_TOP brings an existing SalesPumpActivity in the task to the front instead
                // of stacking a new one.
                Constants.ACTION = "sales";
                Constants.METHOD = "voucher";
                Intent intent = new Intent(ctx, SalesPumpActivity.class);
                intent.putExtra("action", Constants.ACTION);
                intent.putExtra("method", Constants.METHOD);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        layPOS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The override flow needs both the serial number and the terminal ID; if either is
                // empty the operator is offered the password-guarded settings screen instead.
                if(serialNumber.isEmpty() || terminalId.isEmpty()) {
                    alertDialog = Util.alert("Terminal Not Setup", "Terminal ID not setup. Click OK to set it up.", activity, "OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            gotoSettings();
                        }
                    }, "CANCEL", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });

                    return;
                }

                // With no stored hash the tap does nothing and shows no dialog.
                String passHash = settings.getString("PASSWORD_HASH","");
                if(passHash.isEmpty())
                    return;

                LayoutInflater factory = getLayoutInflater();
                final View passwordView = factory.inflate(R.layout.edit_text_layout,null);
                EditText editPassword = passwordView.findViewById(R.id.editText);
                editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                editPassword.setHint("Input password to continue to settings");

                alertDialog = Util.alert("Password Confirmation", "", activity, passwordView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String password = editPassword.getText().toString();
                        if(password.isEmpty()){
                            Util.alert("Invalid Password", "Password cannot be empty", ctx);
                        }
                        else {

                            // The stored hash is read in the form Arrays.toString produces: "[1,
                            // -2, 3]" loses its brackets to "1, -2, 3", splits on ", " and parses
                            // to bytes {1, -2, 3}. Text in another form makes Byte.parseByte throw
                            // NumberFormatException, which the catch below does not cover.
                            String str[] = passHash.substring(1,passHash.length()-1).split(", ");
                            byte[] password_hash_bytes = new byte[str.length];
                            for (int i = 0; i < password_hash_bytes.length; i++) {
                                password_hash_bytes[i] = Byte.parseByte(str[i]);
                            }

                            try {

                                byte[] MD5_password_bytes = Hash.getHashMD5(password);

                                // Arrays.equals checks length and every byte, so the digest from
                                // Hash.getHashMD5 must match the stored bytes exactly.
                                if(!Arrays.equals(MD5_password_bytes, password_hash_bytes)){
                                    Util.alert("Invalid Password", "Password mismatch. Try again with a different password.", ctx);
                                }
                                else {
                                    // The password dialog is dismissed before alertDialog is
                                    // reassigned to the hotspot dialog, because after that it can
                                    // no longer be reached through the field.
                                    alertDialog.dismiss();
                                    // 12 / 13: mobile hotspot enabling / enabled
                                    if(Util.checkApWifiState(ctx) == 12
                                            || Util.checkApWifiState(ctx) == 13){
                                        alertDialog = Util.alert("Switch Off Hotspot",
                                                "For this feature, you are required to turn off your Mobile Hotspot.",
                                                activity,
                                                null,
                                                "Turn Off",
                                                "Cancel",
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        // Opens the system tethering screen by explicit
                                                        // component and closes the dialog; the override flow
                                                        // is not started, so the operator must tap POS again
                                                        // once the hotspot is off.
                                                        Intent tetherSettings = new Intent(Intent.ACTION_MAIN, null);
                                                        tetherSettings.addCategory(Intent.CATEGORY_LAUNCHER);
                                                        ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.TetherSettings");
                                                        tetherSettings.setComponent(cn);
                                                        tetherSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        ctx.startActivity(tetherSettings);

                                                        if(alertDialog != null && alertDialog.isShowing()) alertDialog.dismiss();
                                                    }
                                                },
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        if(alertDialog != null && alertDialog.isShowing()) alertDialog.dismiss();
                                                    }
                                                });
                                    }
                                    else {
                                        Constants.ACTION = "sales";
                                        // Constants.METHOD becomes "terminal_override" while the
                                        // "method" extra is "override", so code reading the static
                                        // and code reading the extra see different strings.
                                        Constants.METHOD = "terminal_override";
                                        Intent intent = new Intent(ctx, SalesPumpActivity.class);
                                        intent.putExtra("action", Constants.ACTION);
                                        intent.putExtra("method", "override");
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }
                                }
                            } catch (NoSuchAlgorithmException e) {
                                e.printStackTrace();
                                Util.alert("Invalid Password", "Password not valid", ctx);
                            }
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel also hides the layOthers panel, not just the dialog.
                        alertDialog.dismiss();
                        layOthers.setVisibility(View.GONE);
                    }
                });


            }
        });

        layCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Constants.ACTION = "sales";
                Constants.METHOD = "card";
                Intent intent = new Intent(ctx, SalesPumpActivity.class);
                intent.putExtra("action", Constants.ACTION);
                intent.putExtra("method", Constants.METHOD);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // Long presses set the same ACTION and METHOD but go through the barcode scanner; METHOD
        // then picks the destination screen in onActivityResult.
        layVoucher.setOnLongClickListener(v -> { Constants.ACTION = "sales"; Constants.METHOD = "voucher"; startBarcodeActivity(); return true; });
        layCard.setOnLongClickListener(v -> { Constants.ACTION = "sales"; Constants.METHOD = "card"; startBarcodeActivity(); return true; });

        layMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptions.setVisibility(View.VISIBLE);
            }
        });

        layActivateCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts card activation and hides both the options overlay and the manager panel
                // so the home screen is plain on return.
                Intent intent = new Intent(ctx, FuelCardActivationActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                layOthers.setVisibility(View.GONE);
                showOptions.setVisibility(View.GONE);
            }
        });

        layManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same password check as the POS path; on success the options overlay is swapped
                // for the manager panel layOthers.
                String passHash = settings.getString("PASSWORD_HASH","");
                if(passHash.isEmpty())
                    return;

                LayoutInflater factory = getLayoutInflater();
                final View passwordView = factory.inflate(R.layout.edit_text_layout,null);
                EditText editPassword = passwordView.findViewById(R.id.editText);
                editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                editPassword.setHint("Input password to continue to settings");

                alertDialog = Util.alert("Password Confirmation", "", activity, passwordView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String password = editPassword.getText().toString();
                        if(password.isEmpty()){
                            Util.alert("Invalid Password", "Password cannot be empty", ctx);
                        }
                        else {

                            String str[] = passHash.substring(1,passHash.length()-1).split(", ");
                            byte[] password_hash_bytes = new byte[str.length];
                            for (int i = 0; i < password_hash_bytes.length; i++) {
                                password_hash_bytes[i] = Byte.parseByte(str[i]);
                            }

                            try {

                                byte[] MD5_password_bytes = Hash.getHashMD5(password);

                                if(!Arrays.equals(MD5_password_bytes, password_hash_bytes)){
                                    Util.alert("Invalid Password", "Password mismatch. Try again with a different password.", ctx);
                                }
                                else {
                                    alertDialog.dismiss();
                                    showOptions.setVisibility(View.GONE);
                                    layOthers.setVisibility(View.VISIBLE);
                                }
                            } catch (NoSuchAlgorithmException e) {
                                e.printStackTrace();
                                Util.alert("Invalid Password", "Password not valid", ctx);
                            }
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        layOthers.setVisibility(View.GONE);
                    }
                });
            }
        });

        layClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layOthers.setVisibility(View.GONE);
            }
        });

        layCloseOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layOthers.setVisibility(View.GONE);
                showOptions.setVisibility(View.GONE);
            }
        });

        laySelfServiceBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctx, SelfServiceBindingActivity.class);
                intent.putExtra("action", "binding");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                layOthers.setVisibility(View.GONE);
            }
        });

        layPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ctx, SalesPumpActivity.class);
                intent.putExtra("action", "console");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                layOthers.setVisibility(View.GONE);
            }
        });

        layEOD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                layOthers.setVisibility(View.GONE);
            }
        });

        layReprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reprint result comes back through the generic branch of onActivityResult,
                // which acts only on the key-exchange and parameter codes, so it only reaches the
                // superclass.
                Intent reprint = new Intent(REPRINT);
                startActivityForResult(reprint, REPRINT_REQUEST_CODE);

                layOthers.setVisibility(View.GONE);

            }
        });

        laySettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchSettings();
            }
        });

        signOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog = Util.alert("Logout", "Are you sure you want to logout?", activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        // Only ACCESS_TOKEN and AUTHORIZED leave credentialFile; branch, password
                        // hash, pumps and saved transactions stay. The default store is then
                        // cleared entirely, so terminal ID, serial number and connection
                        // preference are gone and the next session starts without terminal setup.
                        editor.remove("ACCESS_TOKEN");
                        editor.remove("AUTHORIZED");
                        editor.commit();
                        editor.apply();

                        preferences.edit().clear().commit();
                        Util.deleteCache(ctx);

                        Intent signOut = new Intent(ctx, LoginActivity.class);
                        signOut.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(signOut);
                        // finish removes this screen, so Back from the login screen does not
                        // return here.
                        finish();

                    }
                }, new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       alertDialog.dismiss();
                   }
                });

            }
        });


        // Queued notifications are resent once per creation, not on every resume.
        pushSavedTransactions(savedTrans);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        }

        // Read again on every resume so changes made in SettingsActivity take effect on return;
        // the defaults are "GPRS" and "Disconnected".
        conn_pref = preferences.getString("connection_preference", "GPRS");
        auth_pref = preferences.getString("authorization_preference", "Disconnected");
        serialNumber = preferences.getString("serial_number", "");
        terminalId = preferences.getString("terminal_id", "");
        Constants.TERMINAL_ID = terminalId;
        // KeyLoaded is static and set true only after a "00" key-exchange status, so a failed or
        // cancelled exchange is retried on the next resume, while a loaded key is not requested
        // again in the same process.
        if (!terminalId.isEmpty() && !Constants.KeyLoaded) doKeyExchange();
        if(this.conn_pref.equalsIgnoreCase("wifi")) {
            Util.wifiManager(true, activity);
            ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(connManager != null){
                connManager.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
            }
        }
        else {
            // Outside wifi mode, on API 21 and later, the process is unbound from any specific
            // network so traffic follows the system default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                NetworkRequest.Builder request = new NetworkRequest.Builder();
                request.addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
                ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

                ConnectivityManager.setProcessDefaultNetwork(null);
            }
        }

        // The branch data refresh runs on every resume while a branch is known.
        if(branchId!=null) requestPumpAndCode();

        Util.deleteCache(getApplicationContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a RESULT_CANCELED scan result is handled; a scan returning any other result code
        // with request code 0 falls through with no action.
        if(requestCode == 0) {

            if(resultCode == RESULT_CANCELED) {

                if(data != null) {

                    // The barcode is split on a literal "|" (escaped because split takes a regex):
                    // "P1|42" gives two parts and continues to the METHOD dispatch, while "P1"
                    // gives one part and only reverts the network preference to mobile. The parts
                    // themselves are not passed on. A missing extra makes getStringExtra return
                    // null and the split throw.
                    String[] arr = data.getStringExtra("barCode").split("\\|");

                    if(arr.length < 2) {
                        ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                        if(connManager != null){
                            connManager.setNetworkPreference(ConnectivityManager.TYPE_MOBILE);
                        }
                    }
                    else if (Constants.METHOD.equalsIgnoreCase("voucher")) {
                        Intent activityIntent = new Intent(ctx, VoucherActivity.class);
                        activityIntent.putExtra("action", 1);
                        startActivity(activityIntent);
                    }
                    else if (Constants.METHOD.equalsIgnoreCase("card")) {
                        Intent activityIntent = new Intent(ctx, CardActivity.class);
                        activityIntent.putExtra("action", 2);
                        startActivity(activityIntent);
                    }
                    else if (Constants.METHOD.equalsIgnoreCase("phone")) {
                        Intent activityIntent = new Intent(ctx, QuickFuelActivity.class);
                        activityIntent.putExtra("action", 3);
                        startActivity(activityIntent);
                    }
                }
                else {
                    // No data means the scanner closed without a code: a snackbar offers manual
                    // pump selection with the stored ACTION and METHOD, and the network preference
                    // returns to mobile whatever the answer.
                    Snackbar.make(layVoucher, "Would you like to select pump manually?", Snackbar.LENGTH_LONG)
                    .setAction("Yes", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Intent activityIntent = new Intent(ctx, SalesPumpActivity.class);
                            activityIntent.putExtra("action", Constants.ACTION);
                            activityIntent.putExtra("method", Constants.METHOD);
                            activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            ctx.startActivity(activityIntent);

                        }
                    }).setActionTextColor(getResources().getColor(R.color.colorWhite)).show();


                    ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if(connManager != null){
                        connManager.setNetworkPreference(ConnectivityManager.TYPE_MOBILE);
                    }
                }
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
            if(resultCode == Activity.RESULT_OK){
                if(requestCode == KEY_EXCHANGE_REQUEST_CODE){
                    String responseMsg = data.getStringExtra("status");
                    // "00" is the success status; only then is the key marked loaded and the
                    // parameter request sent, so parameters are always requested after keys.
                    if(responseMsg.equals("00")){
                        Constants.KeyLoaded = true;
                        getParameters();
                    }
                }
                else if(requestCode == PARAMETER_REQUEST_CODE){
                    String responseMsg = data.getStringExtra("status");
                    if(responseMsg.equals("00")){
                        String respData = data.getStringExtra("data");
                        Log.i("TAG", "onActivityResult: ");
                    }
                }
            }
        }
    }

    /**
     * Sends three independent asynchronous requests with no ordering between their callbacks; the
     * onError bodies are empty, so a failed request leaves the previously stored value in place.
     */
    public void requestPumpAndCode() {

        branchPresenter.getCode(new Callbacks.OnStringRequestComplete() {
            @Override
            public void onSuccess(String code) {
                if (code == null) return;

                // The code is split after 16 characters and its halves swapped for D_K:
                // "0123456789ABCDEFWXYZ" gives left "0123456789ABCDEF", right "WXYZ", stored
                // "WXYZ0123456789ABCDEF", while SERVER_KEY keeps the unswapped code. A code
                // shorter than 16 characters makes substring throw
                // StringIndexOutOfBoundsException.
                String left = code.substring(0, 16);
                String right = code.substring(16);

                editor.putString("D_K", right + left);
                editor.commit();

                Constants.SERVER_KEY = code;
            }

            @Override
            public void onError(String message, String details) {

            }
        });

        branchPresenter.getPOSCharge(new Callbacks.OnStringRequestComplete() {
            @Override
            public void onSuccess(String purchaseTag) {
                if(purchaseTag == null) return;
                // Unwraps a JSON object that arrived as an escaped string: "{\"fee\":5}" loses its
                // backslashes to "{"fee":5}", then "\"{" becomes "{" and "}\"" becomes "}",
                // leaving {"fee":5}. Memory holds the cleaned form, but the preference gets the
                // raw tag.
                Constants.POS_CASHBACK_CHARGE = purchaseTag.replace("\\","").replace("\"{","{").replace("}\"","}");
                editor.putString("POS_CASHBACK_CHARGE", purchaseTag);
                editor.apply();
            }

            @Override
            public void onError(String message, String details) {

            }
        });

        // branchId is non-null here because onResume calls this method only after checking it.
        branchPresenter.pumps(branchId.toString(), new Callbacks.OnPumpsComplete() {
            @Override
            public void onSuccess(List<Pump> pumps, String response) {
                // A null list means the server refused the request; its "Message" field is logged,
                // or the parse exception's message if the body is not that JSON.
                if (pumps == null) {
                    try {
                        JSONObject json = new JSONObject(response);
                        Log.d("ERROR", json.getString("Message"));
                    } catch (Exception e) {
                        Log.d("ERROR", e.getMessage());
                    }
                } else {
                    // Pumps are cached as a JSON array under PUMPS, replacing any earlier list.
                    String pumpsString = new Gson().toJson(pumps);
                    editor.putString("PUMPS", pumpsString);
                    editor.commit();
                }
            }

            @Override
            public void onError(String message, String details) {

            }
        });
    }

    /**
     * Callers set Constants.METHOD first, since the scan result is dispatched on it. An active
     * hotspot blocks the scan; otherwise wifi becomes the preferred network and the scanner starts
     * with request code 0, which onActivityResult matches.
     */
    void startBarcodeActivity() {

        // 12 / 13: mobile hotspot enabling / enabled
        if(Util.checkApWifiState(ctx) == 12
                || Util.checkApWifiState(ctx) == 13){

            alertDialog = Util.alert("Switch Off Hotspot",
                    "For this feature, you are required to turn off your Mobile Hotspot.",
                    activity,
                    null,
                    "Turn Off",
                    "Cancel",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent tetherSettings = new Intent(Intent.ACTION_MAIN, null);
                            tetherSettings.addCategory(Intent.CATEGORY_LAUNCHER);
                            ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.TetherSettings");
                            tetherSettings.setComponent(cn);
                            tetherSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(tetherSettings);

                            // Only the tethering screen opens; the scanner is not launched, so the
                            // operator must long-press again.
                            alertDialog.cancel();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.cancel();
                        }
                    });
            // Display the alert dialog on interface
            alertDialog.show();
            return;
        }

        // Preferring wifi before the scan is undone in onActivityResult on the paths that open no
        // follow-up screen.
        ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connManager != null){
            connManager.setNetworkPreference(ConnectivityManager.TYPE_WIFI);
        }

        Intent scanCode = new Intent(ctx, BarCodeActivity.class);
        startActivityForResult(scanCode, 0);
    }

    private void doKeyExchange(){
        Intent intent = new Intent(KEY_EXCHANGE);
        startActivityForResult(intent, KEY_EXCHANGE_REQUEST_CODE);
    }

    private void getParameters(){
        Intent intent = new Intent(GET_PARAMETER);
        // A fixed request body asking the handling app for its parameters; the reply arrives under
        // PARAMETER_REQUEST_CODE.
        intent.putExtra("requestData", "{\"action\":\"PARAMETER\"}");
        startActivityForResult(intent, PARAMETER_REQUEST_CODE);
    }

    /**
     * Unlike gotoSettings, this opens settings without a password prompt.
     */
    void launchSettings() {
        Intent settings = new Intent(ctx, SettingsActivity.class);
        settings.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(settings);
        layOthers.setVisibility(View.GONE);
    }

    /**
     * Reached from the POS "Terminal Not Setup" dialog; it uses the same hash parsing and MD5
     * comparison as the manager check, and with no stored hash it returns without opening
     * settings.
     */
    void gotoSettings() {
        String passHash = settings.getString("PASSWORD_HASH","");
        if(passHash.isEmpty())
            return;

        LayoutInflater factory = getLayoutInflater();
        final View passwordView = factory.inflate(R.layout.edit_text_layout,null);
        EditText editPassword = passwordView.findViewById(R.id.editText);
        editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editPassword.setHint("Input password to continue to settings");

        alertDialog = Util.alert("Password Confirmation", "", activity, passwordView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = editPassword.getText().toString();
                if(password.isEmpty()){
                    Util.alert("Invalid Password", "Password cannot be empty", ctx);
                }
                else {

                    String str[] = passHash.substring(1,passHash.length()-1).split(", ");
                    byte[] password_hash_bytes = new byte[str.length];
                    for (int i = 0; i < password_hash_bytes.length; i++) {
                        password_hash_bytes[i] = Byte.parseByte(str[i]);
                    }

                    try {

                        byte[] MD5_password_bytes = Hash.getHashMD5(password);

                        if(!Arrays.equals(MD5_password_bytes, password_hash_bytes)){
                            Util.alert("Invalid Password", "Password mismatch. Try again with a different password.", ctx);
                        }
                        else {
                            alertDialog.dismiss();
                            Intent settings = new Intent(ctx, SettingsActivity.class);
                            settings.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(settings);
                            layOthers.setVisibility(View.GONE);
                        }
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                        Util.alert("Invalid Password", "Password not valid", ctx);
                    }
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                layOthers.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Each entry is sent on its own. A success callback removes that entry from the field list
     * (the same list onCreate passes in) and rewrites SAVED_TRANS, so only unacknowledged entries
     * remain stored. remove returns false if the entry is already gone, and then nothing is
     * written. Failed sends stay queued for the next onCreate.
     */
    private void pushSavedTransactions(List<PaymentNotification> savedTrans) {

        for(PaymentNotification paymentNotification : savedTrans) {

            branchPresenter.notifyPayment(paymentNotification, new Callbacks.OnNotifyPaymentComplete() {
                @Override
                public void onSuccess(PaymentNotification notification, String response) {
                    if(HomeActivity.this.savedTrans.remove(paymentNotification)){
                        savedTransString = new Gson().toJson(HomeActivity.this.savedTrans);
                        editor.putString("SAVED_TRANS", savedTransString);
                        editor.commit();
                        editor.apply();
                    }
                }

                @Override
                public void onError(String message, String details) {

                }
            });
        }
    }
}
